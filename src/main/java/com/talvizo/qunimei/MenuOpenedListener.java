/*
 * Registered on the SlidingMenu by SettingMenuHandler.setUpMenu; a() forwards to the handler's
 * MenuListener.onMenuOpened.
 */
package com.talvizo.qunimei;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuOpenedListener implements SlidingMenu.d {
	final SettingMenuHandler owner;
	MenuOpenedListener(SettingMenuHandler owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		owner.listener.onMenuOpened();
	}
}
