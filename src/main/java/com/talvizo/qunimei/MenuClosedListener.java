/*
 * Registered on the SlidingMenu by SettingMenuHandler.setUpMenu; a() forwards to the handler's
 * MenuListener.onMenuClosed.
 */
package com.talvizo.qunimei;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

final class MenuClosedListener implements SlidingMenu.b {
	final SettingMenuHandler owner;
	MenuClosedListener(SettingMenuHandler owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		owner.listener.onMenuClosed();
	}
}
