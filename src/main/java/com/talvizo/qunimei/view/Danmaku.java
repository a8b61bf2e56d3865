/*
 * Draws scrolling comment labels on a transparent surface stacked above the window. addDanmaku
 * queues each comment with a delay in milliseconds. On every timer frame, updateFrame counts those
 * delays down, moves due comments into a waiting queue, places them onto rows, advances every item
 * by its speed and repaints. Rows are fixed horizontal tracks stacked from the top, and each
 * item's x is how far it has travelled in from the right edge. start, pause, resume, clear and
 * release drive a FrameTimer on its own thread; clear and release share this view's lock with
 * updateFrame.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class Danmaku extends SurfaceView implements SurfaceHolder.Callback {

	private static final int DEFAULT_TRACK_COUNT = 3;

	public enum DanmakuColor {

		WHITE(Color.BLACK, Color.WHITE),

		BLACK(Color.WHITE, Color.BLACK);

		/**
		 * The constructor takes the shadow colour first, so WHITE is white text on a black shadow;
		 * only textColor is read when drawing.
		 */
		int textColor, shadowColor;

		DanmakuColor(int shadowColor, int textColor) {
			this.shadowColor = shadowColor;
			this.textColor = textColor;
		}

		final int getTextColor() {
			return textColor;
		}
	}

	/**
	 * Produces frame ticks on a dedicated HandlerThread: each control method only posts a message,
	 * and all timing state is read and written on that thread inside TimerHandler.
	 */
	static final class FrameTimer {

		private HandlerThread thread;
		private TimerHandler handler;
		private FrameListener listener;

		/**
		 * Target frame length in milliseconds; a frame that finishes early sleeps out the rest.
		 */
		private long interval;

		public static interface FrameListener {
			void onFrame(long elapsed, long elapsedPerFrame);
		}

		public static class NoOpFrameListener implements FrameListener {
			@Override
			public void onFrame(long elapsed, long elapsedPerFrame) {
				// not implemented
			}
		}

		/**
		 * START falls through RESET into RESUME.
		 */
		private final class TimerHandler extends Handler {

			/**
			 * lastTick is the wall-clock time of the last frame or resume; elapsed sums frame gaps
			 * since the last start or reset, with paused time left out because resume restarts
			 * lastTick.
			 */
			private long lastTick;
			private long elapsed;

			public TimerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public final void handleMessage(Message msg) {

				switch (msg.what) {
				case MESSAGE_START:
					removeMessages(MESSAGE_START);
					// falls through to reset and resume
				case MESSAGE_RESET:
					removeMessages(MESSAGE_RESET);
					elapsed = 0;
					// falls through to resume
				case MESSAGE_RESUME:
					removeMessages(MESSAGE_RESUME);
					lastTick = System.currentTimeMillis();
					sendEmptyMessage(MESSAGE_NEXT_FRAME);
					break;
				case MESSAGE_STOP:
					// Quitting the looper ends the thread, and any messages still queued are
					// dropped.
					getLooper().quit();
					break;
				case MESSAGE_PAUSE:
					// Dropping the queued frame halts the loop, and the partial frame up to now is
					// added to elapsed so no time is lost.
					removeMessages(MESSAGE_NEXT_FRAME);
					removeMessages(MESSAGE_PAUSE);
					long sinceLastTick = System.currentTimeMillis() - lastTick;
					lastTick = System.currentTimeMillis();
					elapsed += sinceLastTick;
					break;
				case MESSAGE_NEXT_FRAME:
					// Delta since the previous frame; a frame that fires 12 ms after the last one
					// passes elapsedPerFrame 12.
					long elapsedPerFrame = System.currentTimeMillis()
							- lastTick;
					lastTick = System.currentTimeMillis();
					elapsed = elapsed + elapsedPerFrame;
					listener.onFrame(elapsed, elapsedPerFrame);

					int executionTime = (int) (System.currentTimeMillis() - lastTick);
					// Removing before sending keeps at most one frame queued, so a frame posted by
					// RESUME while the loop is running does not start a second loop.
					removeMessages(MESSAGE_NEXT_FRAME);
					sendEmptyMessage(MESSAGE_NEXT_FRAME);

					// The sleep blocks the timer thread, not the caller: with interval 10 and a 4
					// ms frame it sleeps 6 ms before the already posted frame can run.
					if (executionTime < interval) {
						SystemClock.sleep(interval - executionTime);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}

		FrameTimer(FrameListener listener) {
			this.listener = listener;
			this.interval = 10;
		}

		/**
		 * A timer has only one thread at a time; a second start is reported and ignored.
		 */
		final void start() {
			if (thread != null) {
				AssertLogger.fail();
				return;
			}

			thread = new HandlerThread("danmaku-timer");
			thread.start();

			handler = new TimerHandler(thread.getLooper());
			handler.sendEmptyMessage(MESSAGE_START);
		}

		final void stop() {
			if (thread == null) {
				AssertLogger.fail();
				return;
			}

			// STOP is only posted, so work already queued may still run on the timer thread after
			// this returns; nulling the fields lets start build a fresh thread.
			handler.sendEmptyMessage(MESSAGE_STOP);

			handler = null;
			thread = null;
		}

		final void pause() {
			if (thread == null) {
				AssertLogger.fail();
				return;
			}

			handler.sendEmptyMessage(MESSAGE_PAUSE);
		}

		final void resume() {
			if (thread == null) {
				AssertLogger.fail();
				return;
			}

			handler.sendEmptyMessage(MESSAGE_RESUME);
		}

		final void reset() {
			if (thread == null || handler == null) {
				AssertLogger.fail();
				return;
			}

			handler.sendEmptyMessage(MESSAGE_RESET);
		}
	}

	/**
	 * One label on a track. Its width adds padding, label dot, gap and text, for example 10 + 2 *
	 * 6 + 4 + 80 + 10 = 116.
	 */
	private final class Item {
		RectF bounds;
		Comment2 comment;
		float x;
		float width;

		public Item(Comment2 comment) {
			super();
			this.comment = comment;
			this.x = 0;
			this.width = Danmaku.this.paddingLeft + Danmaku.this.labelRadius * 2
					+ Danmaku.this.labelMarginRight
					+ measureText(comment.text) + Danmaku.this.paddingRight;
		}
	}

	/**
	 * One row at height y; items are only appended, so the last item is the most recently added.
	 */
	private final class Track {

		private LinkedList<Item> items = new LinkedList<Item>();
		float y;

		Track(float y) {
			super();
			this.y = y;
		}

		/**
		 * Gap between the newest item's right edge and the view's right edge (x - width). An empty
		 * track reports the full view width, so it is preferred over any track whose newest item
		 * is still on screen.
		 */
		final float getTailX() {
			float pos;
			if (items.isEmpty()) {
				pos = Danmaku.this.getWidth();
			} else {
				Item lastItem = items.getLast();
				pos = lastItem.x - lastItem.width;
			}
			return pos;
		}

		final boolean tryAddComment(Comment2 comment) {
			Item item = new Item(comment);

			if (!items.isEmpty()) {
				Item lastItem = items.getLast();
				// Rejects while the newest item has not yet cleared the right edge by a random gap
				// of up to maxDistance.
				if (lastItem.x < lastItem.width + randomDistance()) {
					return false;
				}

				// timeToHit holds a distance. The newest item's remaining travel (view width - x +
				// width) divided by its speed gives the seconds until it leaves; multiplied by the
				// speed difference, that gives how far the newcomer closes in. For example, with
				// width 1000, x 300, width 100 and speeds 100 and 150, the result is 800 / 100 *
				// 50 = 400.
				float timeToHit = (Danmaku.this.getWidth() - lastItem.x + lastItem.width)
						/ lastItem.comment.speed
						* (item.comment.speed - lastItem.comment.speed);
				// The closing distance allowed is the current gap minus minDistance; with
				// minDistance 20 above it is 180, so 400 rejects. A newcomer no faster than the
				// newest item passes whenever the gap exceeds minDistance.
				float hitDistance = lastItem.x - lastItem.width
						- Danmaku.this.minDistance;
				if (timeToHit >= hitDistance) {
					return false;
				}
			}

			items.add(item);
			return true;
		}

		final void advance(long elapsedPerFrame) {
			Iterator<Item> iterator = items.iterator();
			while (iterator.hasNext()) {
				Item item = iterator.next();
				// Speeds are per second and frame deltas are in milliseconds: 16 ms at speed 200
				// moves an item 3.2.
				item.x += elapsedPerFrame * item.comment.speed / 1000.0f;

				boolean removed = false;
				// An item is dropped once its right edge, drawn at view width - x + width, reaches
				// the left edge.
				if (getWidth() - item.x + item.width <= 0) {
					removed = true;
				}
				if (removed) {
					iterator.remove();
				}
			}
		}

		final void drawItems(Canvas canvas) {
			Iterator<Item> iterator = items.iterator();
			while (iterator.hasNext()) {
				Item item = iterator.next();
				DanmakuColor color = item.comment.color;

				// The on-screen left edge is view width - x; bounds is allocated once per item and
				// then updated each frame.
				float x = getWidth() - item.x;
				float y = this.y;
				if (item.bounds == null) {
					item.bounds = new RectF();
				}
				item.bounds.left = x;
				item.bounds.top = y;
				item.bounds.right = item.bounds.left + item.width;
				item.bounds.bottom = item.bounds.top + getLineHeight();
				// A corner radius of half the height gives a pill shape; the dot and the text
				// follow at the same offsets that make up Item.width.
				canvas.drawRoundRect(item.bounds, item.bounds.height() / 2,
						item.bounds.height() / 2, backgroundPaint);

				canvas.drawCircle(item.bounds.left + paddingLeft + labelRadius,
						item.bounds.top + item.bounds.height() / 2,
						labelRadius, labelPaint);

				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setColor(color.getTextColor());
				textPaint.setUnderlineText(item.comment.underlined);
				canvas.drawText(item.comment.text, item.bounds.left
						+ paddingLeft + labelRadius * 2 + labelMarginRight,
						item.bounds.top + getTextBaseline(), textPaint);
			}
		}

		final void clear() {
			items.clear();
		}

		public final boolean isEmpty() {
			return items.isEmpty();
		}
	}

	private static final class Comment2 {
		float speed;
		String text;
		DanmakuColor color;
		boolean underlined;

		Comment2(float speed, String text, DanmakuColor color) {
			super();
			this.speed = speed;
			this.text = text;
			this.color = color;
			this.underlined = false;
		}
	}

	private static final int MESSAGE_START = 0;
	private static final int MESSAGE_STOP = 1;
	private static final int MESSAGE_PAUSE = 2;
	private static final int MESSAGE_RESUME = 3;
	private static final int MESSAGE_NEXT_FRAME = 4;
	private static final int MESSAGE_RESET = 5;

	private TextPaint textPaint;
	private Paint backgroundPaint;
	private Paint labelPaint;

	private FrameTimer timer;

	private float textSize;
	private float baselineOffset = -1;

	private float cachedValue = -1;

	private float minDistance;
	private float maxDistance;
	private float minSpeed;
	private float maxSpeed;
	private float paddingLeft;
	private float paddingRight;
	private float paddingTop;
	private float height;
	private float labelRadius;
	private float labelMarginRight;
	private float slotDivider;

	private int trackCount;
	private int defaultTrackCount = DEFAULT_TRACK_COUNT;
	ArrayList<Track> tracks;

	private Random random = new Random(System.currentTimeMillis());

	volatile boolean ready;
	volatile boolean surfaceAlive;

	LinkedList<Comment2> waiting;
	/**
	 * Comments still counting down; updateFrame and addDanmaku synchronize on this list itself.
	 */
	LinkedList<PendingComment> pending;

	private static final class PendingComment {
		/**
		 * Milliseconds left before the comment may be placed, reduced by each frame's delta.
		 */
		long delay;
		Comment2 comment;

		PendingComment(int delay, Comment2 comment) {
			super();
			this.delay = delay;
			this.comment = comment;
		}
	}

	/**
	 * Moves all tracks forward, hands due comments to the tracks and redraws
	 * the surface. Runs on the timer thread; clear and release wait for it, as stop is only
	 * posted and the lists are shared.
	 */
	final synchronized void updateFrame(long elapsedPerFrame) {
		for (Track track : tracks) {
			track.advance(elapsedPerFrame);
		}
		synchronized (pending) {
			Iterator<PendingComment> iterator = pending.iterator();
			while (iterator.hasNext()) {
				PendingComment pendingComment = iterator.next();
				// Delays must start at zero or more; entries leave as soon as they drop below
				// zero.
				if (pendingComment.delay < 0) {
					throw new RuntimeException();
				}
				// For example, a delay of 25 with 10 ms frames goes 15, 5, then -5 on the third
				// frame, when it moves to waiting; a delay of 0 moves on the first frame.
				pendingComment.delay -= elapsedPerFrame;
				if (pendingComment.delay < 0) {
					waiting.add(pendingComment.comment);
					iterator.remove();
				}
			}
		}
		// Placement is first in, first out: the loop stops at the first comment no track accepts,
		// and later comments wait behind it.
		while (!waiting.isEmpty() && dispatchComment(waiting.get(0))) {
			waiting.remove(0);
		}

		Canvas canvas = null;
		try {
			// lockCanvas returns null while no surface exists; such frames skip drawing but still
			// move items.
			canvas = getHolder().lockCanvas();
			if (canvas != null) {
				drawFrame(canvas);
			}
		} catch (Exception e) {
			AssertLogger.reportException(new RuntimeException(e));
		} finally {
			if (canvas != null) {
				try {
					// A posting failure is reported rather than thrown, so updateFrame still
					// returns normally.
					getHolder().unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					AssertLogger.reportException(new RuntimeException(e));
				}
			}
		}
	}

	/**
	 * Cached distance from the row top to a baseline that centres the font: -ascent plus half the
	 * spare height. For example, with ascent -30, descent 8 and height 50, it is 30 + (50 - 38) /
	 * 2 = 36.
	 */
	final float getTextBaseline() {
		if (baselineOffset < 0) {
			final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float baseline = -fontMetrics.ascent;
			float fontHeight = fontMetrics.descent - fontMetrics.ascent;
			float gap = height - fontHeight;
			baselineOffset = baseline + gap / 2;
		}
		return baselineOffset;
	}

	final float measureText(String text) {
		return textPaint.measureText(text);
	}

	final float getLineHeight() {
		return height;
	}

	private void loadStyle(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.danmakuAttrs);
		// Index 0 is the text size, which is 0 when unset and then replaced by the default in
		// initialize; index 1 is the track count, defaulting to 3.
		textSize = ta.getDimension(0, 0);
		trackCount = ta.getInteger(1, defaultTrackCount);
		ta.recycle();
	}

	/**
	 * A size of 0 or less falls back to the default text size in initialize, and a track count of
	 * 0 or less falls back to 3.
	 */
	public Danmaku(Context context, float size, int trackCount) {
		super(context);
		textSize = size;
		if (trackCount <= 0) {
			trackCount = defaultTrackCount;
		}
		this.trackCount = trackCount;
		initialize();
	}

	public Danmaku(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadStyle(context, attrs);
		initialize();
	}

	public Danmaku(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadStyle(context, attrs);
		initialize();
	}

	/**
	 * The timer is created only when absent, so repeated calls do nothing until release.
	 */
	public final void start() {
		if (timer == null) {
			timer = new FrameTimer(new DanmakuTickListener(Danmaku.this));
			timer.start();
		}
	}

	/**
	 * Holding this view's lock keeps the lists from being cleared mid-frame; RESET is only posted
	 * and zeroes elapsed later on the timer thread.
	 */
	public final synchronized void clear() {
		if (timer == null) {
			return;
		}
		timer.reset();
		waiting.clear();
		pending.clear();
		for (Track track : tracks) {
			track.clear();
		}
	}

	/**
	 * True from start until release, including while paused.
	 */
	public final boolean isRunning() {
		return timer != null;
	}

	public final void pause() {
		if (timer != null) {
			timer.pause();
		}
	}

	public final void resume() {
		if (timer != null) {
			timer.resume();
		}
	}

	/**
	 * Only posts STOP, so the timer thread may still finish queued work; afterwards start can run
	 * again.
	 */
	public final synchronized void release() {
		if (timer != null) {
			timer.stop();
			timer = null;

			waiting.clear();
			pending.clear();
			for (Track track : tracks) {
				track.clear();
			}
		}
	}

	/**
	 * True only when nothing is pending, nothing is waiting and every track is empty.
	 */
	final boolean isIdle() {
		if (waiting.isEmpty() && pending.isEmpty()) {
			for (Track track : tracks) {
				if (!track.isEmpty()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Offers the comment only to the track with the largest getTailX, keeping the earlier track on
	 * ties; false leaves it in waiting.
	 */
	private boolean dispatchComment(Comment2 comment) {
		Track slowestTrack = null;
		for (Track track : tracks) {
			if (slowestTrack == null) {
				slowestTrack = track;
			} else {
				slowestTrack = slowestTrack.getTailX() < track.getTailX() ? track
						: slowestTrack;
			}
		}
		return slowestTrack.tryAddComment(comment);
	}

	private void drawFrame(Canvas canvas) {
		canvas.save();
		// CLEAR mode resets the last frame's pixels to fully transparent before redrawing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Track track : tracks) {
			track.drawItems(canvas);
		}
		canvas.restore();
	}

	private void initialize() {
		final SurfaceHolder holder = getHolder();

		// Drawing on top with a translucent format lets views beneath show through the unpainted
		// areas.
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		this.setBackgroundColor(Color.TRANSPARENT);

		Resources res = getContext().getResources();
		minDistance = res.getDimension(R.dimen.danmu_min_distance);
		maxDistance = res.getDimension(R.dimen.danmu_max_distance);
		minSpeed = res.getDimension(R.dimen.danmu_min_speed);
		maxSpeed = res.getDimension(R.dimen.danmu_max_speed);
		paddingLeft = res.getDimension(R.dimen.danmu_padding_left);
		paddingRight = res.getDimension(R.dimen.danmu_padding_right);
		paddingTop = res.getDimension(R.dimen.danmu_padding_top);
		height = res.getDimension(R.dimen.danmu_height);
		labelRadius = res.getDimension(R.dimen.danmu_label_radius);
		labelMarginRight = res.getDimension(R.dimen.danmu_label_margin_right);
		slotDivider = res.getDimension(R.dimen.danmu_slot_divider);

		if (textSize <= 0) {
			textSize = res
					.getDimensionPixelSize(R.dimen.danmu_default_text_size);
		}
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		backgroundPaint = new Paint();
		backgroundPaint.setColor(0x66000000);
		labelPaint = new Paint();
		labelPaint.setColor(res.getColor(R.color.top_bar_bg_color));
		pending = new LinkedList<PendingComment>();
		waiting = new LinkedList<Comment2>();

		// Must follow reading height and slotDivider, which space the rows.
		createTracks();
		getHolder().addCallback(Danmaku.this);
	}

	private void createTracks() {
		tracks = new ArrayList<Track>(trackCount);
		float offset = 0;
		// Row i starts at y = i * (slotDivider + height); height 40 and divider 8 give 0, 48 and
		// 96.
		for (int i = 0; i < trackCount; i++) {
			Track track = new Track(offset);
			offset += slotDivider + height;
			tracks.add(track);
		}

		ready = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceAlive = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceAlive = false;
	}

	public final float randomDistance() {
		// Uniform in [0, maxDistance); used as the extra gap a track needs before it accepts a new
		// item.
		return random.nextFloat() * maxDistance;
	}

	public final void addDanmaku(String text, int delay) {
		// nextFloat is in [0, 1), so speed lies between minSpeed and maxSpeed; the clamps keep it
		// in that range.
		float speed = random.nextFloat() * (maxSpeed - minSpeed) + minSpeed;
		if (speed < minSpeed) {
			speed = minSpeed;
		}
		if (speed > maxSpeed) {
			speed = maxSpeed;
		}

		// Idle is checked before adding, so only a comment that arrives to an empty view sends
		// RESUME, which restarts lastTick and posts a frame.
		final boolean idle = isIdle();

		final Comment2 comment = new Comment2(speed, text, DanmakuColor.WHITE);
		final PendingComment pendingComment = new PendingComment(delay, comment);
		// Locks the list rather than the view, so adding waits only while a frame counts down
		// delays, not while it draws.
		synchronized (pending) {
			pending.add(pendingComment);
		}

		if (idle && isRunning()) {
			resume();
		}
	}
}
