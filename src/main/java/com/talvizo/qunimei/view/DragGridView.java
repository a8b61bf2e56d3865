/*
 * Lets the user reorder grid cells by dragging a floating copy of one cell. A down touch in
 * onInterceptTouchEvent records its coordinates and hands the event to a new
 * DragLongClickListener. startDrag adds a scaled ImageView to the WindowManager as the floating
 * copy; doExpansion must run only after that. While the copy exists, onTouchEvent moves it with
 * the finger and slides the cells between the drag and target positions with translate animations.
 * Release or cancel removes the copy and makes the ChannelAdapter rebind.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvizo.qunimei.util.CommonUtils;

public class DragGridView extends GridView {
	public int lastX;
	public int lastY;
	public int startX;
	public int startY;
	int screenOffsetY;
	int screenOffsetX;
	public int dragPosition;
	int startPosition;
	int targetPosition;
	private int animPosition;
	int itemWidth;
	int itemHeight;

	Vibrator vibrator;

	private View dragView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	private int columnCount = 4;
	/**
	 * Subtracted from raw screen coordinates to place the floating copy's top-left corner relative
	 * to the finger.
	 */
	int offsetX;
	int offsetY;
	/**
	 * When true the floating copy still follows the finger, but no cells are animated.
	 */
	boolean dragDisabled = false;
	private double dragScale = 1.2;
	String lastAnimation;
	private int gapX = 15;
	private int gapY = 15;

	private void init(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		gapX = CommonUtils.dpToPx(context, gapX);
		gapY = CommonUtils.dpToPx(context, gapY);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGridView(Context context) {
		super(context);
		init(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each new gesture installs a fresh long-click listener built from its own down event, so
		// the listener gets the coordinates of the current press.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) ev.getX();
			startY = (int) ev.getY();
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			setOnItemLongClickListener(new DragLongClickListener(this, ev));
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView != null && dragPosition != INVALID_POSITION) {
			super.onTouchEvent(ev);

			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) ev.getX();
					lastX = (int) ev.getX();
					startY = (int) ev.getY();
					lastY = (int) ev.getY();
					break;
				case MotionEvent.ACTION_MOVE: {
					// Raw coordinates place the floating window in screen space, while x and y
					// stay in grid space for pointToPosition.
					int currentX = (int) ev.getRawX();
					int currentY = (int) ev.getRawY();
					if (dragView != null) {
						windowParams.alpha = 0.6f;
						windowParams.x = currentX - offsetX;
						windowParams.y = currentY - offsetY;
						windowManager.updateViewLayout(dragView, windowParams);
					}
					if (!dragDisabled) {
						int position = pointToPosition(x, y);
						if (position != INVALID_POSITION) {
							if (position != dragPosition) {
								targetPosition = position;
								// Shifts are measured from the original cell, so each move onto a
								// new cell animates the whole run again from there.
								if (dragPosition != startPosition) {
									dragPosition = startPosition;
								}
								int xDirection = 0;
								if (dragPosition == startPosition || dragPosition != targetPosition) {
									xDirection = targetPosition - dragPosition;
								}
								if (xDirection != 0) {
									int absX = Math.abs(xDirection);
									if (position != dragPosition) {
										ViewGroup moveView = (ViewGroup) getChildAt(dragPosition);
										moveView.setVisibility(View.INVISIBLE);
										// One cell plus its gap, in units of the cell's own size:
										// with itemWidth 200 px and gapX 45 px, xShift is 1.225.
										float xShift = 1 + ((float) gapX) / itemWidth;
										float yShift = 1 + ((float) gapY) / itemHeight;
										for (int i = 0; i < absX; i++) {
											float fromX = 0f;
											float fromY = 0f;
											// Moving forward, each cell from dragPosition + 1 to
											// the target steps back one slot. With 4 columns,
											// dragging 2 to 5: cell 3 moves left, cell 4 (first
											// column) moves 3 cells right and one row up into
											// column 3 of row 0, and cell 5 moves left.
											if (xDirection > 0) {
												animPosition = dragPosition + i + 1;
												if (dragPosition / columnCount == animPosition / columnCount) { // in the same row
													fromX = -1f * xShift;
													fromY = 0f;
												} else if (animPosition % columnCount == 0) {
													// first column
													fromX = 3f * xShift;
													fromY = -1f * yShift;
												} else {
													fromX = -1f * xShift;
													fromY = 0f;
												}
											} else {
												// Moving backward, cells from dragPosition - 1 down
												// to the target step forward one slot; one in the
												// last column of an earlier row wraps 3 cells left
												// and one row down, 3 being columnCount - 1 for the
												// default of 4.
												animPosition = dragPosition - i - 1;
												if (dragPosition / columnCount != animPosition / columnCount
														&& ((animPosition + 1) % columnCount == 0)) {
													// last column
													fromX = -3f * xShift;
													fromY = 1f * yShift;
												} else {
													fromX = 1f * xShift;
													fromY = 0f;
												}
											}
											ViewGroup animatedView = (ViewGroup) getChildAt(animPosition);
											// Each animation starts at offset 0, so the values
											// named fromX and fromY are the end offsets, in
											// multiples of the cell's size.
											TranslateAnimation animation = new TranslateAnimation(
													TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
													TranslateAnimation.RELATIVE_TO_SELF, fromX,
													TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
													TranslateAnimation.RELATIVE_TO_SELF, fromY);
											// Fill-after keeps each cell drawn at its shifted
											// place once the 300 ms animation ends, since its
											// layout does not move.
											animation.setFillAfter(true);
											animation.setDuration(300);
											animatedView.startAnimation(animation);
											if (animPosition == targetPosition) {
												lastAnimation = animation.toString();
											}
											animation.setAnimationListener(new DragAnimationListener(DragGridView.this));
										}
									}
								}
							}
						}
					}
				}
					break;
				// On release or cancel the floating copy is removed, and the target is taken from
				// the final point. Parents may then intercept touches again.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					removeDragView();

					targetPosition = pointToPosition(x, y);

					ChannelAdapter adapter = (ChannelAdapter) getAdapter();
					adapter.setSuppressSelection(true);
					adapter.notifyDataSetChanged();
					requestDisallowInterceptTouchEvent(false);
				}
					break;
				default:
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public final void startDrag(Bitmap dragBitmap, int x, int y) {
		removeDragView();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - offsetX;
		windowParams.y = y - offsetY;
		windowParams.width = (int) (dragBitmap.getWidth() * dragScale);
		windowParams.height = (int) (dragBitmap.getHeight() * dragScale);
		// Not touchable, so touches pass through the copy and keep reaching the grid that moves
		// it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(dragBitmap);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		dragView = imageView;
	}

	/**
	 * The floating copy grows from the item's size to its drag size.
	 */
	final void doExpansion() {
		// Starts at 1/dragScale, about 0.83, so the copy first appears at cell size and grows to
		// 1.2 times it about its center in 100 ms; dragView must already exist.
		ScaleAnimation animation = new ScaleAnimation((float) (1 / dragScale), 1.0f, (float) (1 / dragScale), 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		dragView.startAnimation(animation);
	}

	private void removeDragView() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so with AT_MOST the
		// grid takes the full height of all its rows, letting getChildAt(position) reach any cell.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
