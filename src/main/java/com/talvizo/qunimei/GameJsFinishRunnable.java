/*
 * Runnable that finishes the activity held by the given GameJsExt when run.
 */
package com.talvizo.qunimei;

final class GameJsFinishRunnable implements Runnable {
    final GameJsExt ext;

    GameJsFinishRunnable(GameJsExt e) {
        ext = e;
    }

    @Override
    public final void run() {
        ext.mActivity.finish();
    }
}
