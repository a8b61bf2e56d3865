/*
 * Per-frame callback that advances the Danmaku by the per-frame time only while it is ready and
 * its surface is alive, and pauses it once it reports idle.
 */
package com.talvizo.qunimei.view;

final class DanmakuTickListener implements Danmaku.FrameTimer.FrameListener {

	final Danmaku danmaku;
	long firstTime;
	int frameCount;

	DanmakuTickListener(Danmaku danmaku) {
		this.danmaku = danmaku;
	}

	@Override
	public final void onFrame(long elapsed, long elapsedPerFrame) {
		if (danmaku.ready && danmaku.surfaceAlive) {
			if (firstTime != 0L) {
				frameCount++;
			} else {
				firstTime = elapsed;
			}
			danmaku.updateFrame(elapsedPerFrame);
			if (danmaku.isIdle()) {
				danmaku.pause();
			}
		}
	}
}
