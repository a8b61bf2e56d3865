/*
 * Runnable that calls openMainActivity on its StartActivity when it runs.
 */
package com.talvizo.qunimei;

final class StartActivityRunnable implements Runnable {
	final StartActivity owner;

	StartActivityRunnable(StartActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.openMainActivity();
	}
}
