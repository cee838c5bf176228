/*
 * Draws the picker's rows as text directly on the canvas. Its position is currentItem plus offset,
 * a pixel shift of all rows. doScroll keeps offset within one item height by carrying whole
 * heights into currentItem. Drags call doScroll directly, while flings and the settling run the
 * Scroller through step, which reposts itself every 16 ms and feeds each change in position to
 * doScroll. setAdapter must come before any touch or setCurrentItem, since those read the item
 * count.
 */
package com.pelrinor.funrun.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pelrinor.funrun.adapter.StrericWheelAdapter;

/**
 * A vertical picker wheel over the items of a StrericWheelAdapter. The current item sits in the
 * middle band, larger and in the primary text colour. Dragging or flinging turns the wheel; when
 * it stops it settles on the item nearest the middle.
 */
public class WheelView extends View {

	/**
	 * onMeasure asks for five rows of height; onDraw draws more rows if the view is taller.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Gives about 60 frames per second.
	 */
	private static final int FRAME_MS = 16;
	private static final int JUSTIFY_MS = 400;

	private StrericWheelAdapter adapter;
	private int currentItem;
	/**
	 * false until setCyclic is called.
	 */
	private boolean cyclic;
	/** Pixels the items are moved down from their rest places, less than one item height. */
	private int offset;
	/**
	 * Row height, 2.2 times the normal text size: 18 sp at density 2 is 36 px, which gives 79 px.
	 */
	private int itemHeight;
	/** True while the scroller settles the wheel rather than flings it. */
	private boolean justifying;
	/**
	 * The scroller's Y at the previous frame. step passes only the difference to doScroll, so this
	 * must be reset to 0 whenever a new scroll starts.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		// The theme's primary and secondary text colours, with black and gray as fallbacks.
		TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
		currentPaint.setColor(colors.getColor(0, Color.BLACK));
		itemPaint.setColor(colors.getColor(1, Color.GRAY));
		colors.recycle();
		// The current row is drawn 20% larger than the others.
		currentPaint.setTextSize(textSize * 1.2f);
		itemPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2.2f);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops the wheel where it is.
				scroller.forceFinished(true);
				removeCallbacks(step);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the finger's upward movement since the last event, so its negation
				// moves the rows with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Without cycling the fling ends at the first or the last item.
				int n = adapter.getItemsCount();
				// min and max are in the scroller's Y, which equals pixels of downward movement.
				// max lets the wheel travel until item 0 reaches the middle, and min until the
				// last item does. For example, with 10 items, current 3, offset 0 and height 80,
				// min is -480 and max is 240.
				int min = cyclic ? -Integer.MAX_VALUE : -((n - 1 - currentItem) * itemHeight + offset);
				int max = cyclic ? Integer.MAX_VALUE : currentItem * itemHeight - offset;
				justifying = false;
				lastScrollY = 0;
				// The fling starts at 0 and moves only vertically, at the finger's speed.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
				runScroller();
				return true;
			}
		});
	}

	public void setAdapter(StrericWheelAdapter adapter) {
		this.adapter = adapter;
		// The new adapter starts at its first item with no shift.
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	/** Moves straight to the item; an index out of range goes to the nearest end. */
	public void setCurrentItem(int index) {
		// Stops any fling or settle so that it cannot move the wheel away again.
		scroller.forceFinished(true);
		removeCallbacks(step);
		// For example, 12 with 10 items gives 9, and -1 gives 0; an empty adapter gives 0.
		currentItem = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Whether the last item is followed by the first again. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** The interpolator of the settling movement after a drag or a fling. */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The new Scroller replaces the old one, so a movement in progress is stopped first.
		scroller = new Scroller(getContext(), interpolator);
	}

	/** Moves the items down by delta pixels, passing on to other items by whole item heights. */
	private void doScroll(int delta) {
		int n = adapter.getItemsCount();
		offset += delta;
		// Integer division truncates toward zero. With height 80, offset 130 gives count 1: the
		// previous item becomes current and offset drops to 50. Offset -170 gives count -2, the
		// item two ahead, and offset -10.
		int count = offset / itemHeight;
		int pos = currentItem - count;
		if (cyclic) {
			// Wraps into 0..n-1 for negative values too; for example, -1 with 10 items gives 9.
			pos = (pos % n + n) % n;
		} else {
			pos = Math.max(0, Math.min(pos, n - 1));
			// Clamping recomputes count so that only the moves actually made are taken out of
			// offset; the rest stays as a pull past the end.
			count = currentItem - pos;
		}
		offset -= count * itemHeight;
		// Without cycling the wheel is pulled at most a third of an item past either end.
		if (!cyclic && (pos == 0 && offset > 0 || pos == n - 1 && offset < 0)) {
			// With height 80, offset is held within plus or minus 26 at the ends.
			offset = Math.max(-itemHeight / 3, Math.min(offset, itemHeight / 3));
		}
		currentItem = pos;
		invalidate();
	}

	/** Settles on the item nearest the middle. */
	private void justify() {
		// By default the wheel returns to offset 0. Past half an item it moves on to the
		// neighbouring slot: with height 80 and offset 50, d is 30, which doScroll turns into the
		// previous item at offset 0.
		int d = -offset;
		if (offset > itemHeight / 2) {
			d = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			d = -itemHeight - offset;
		}
		if (d != 0) {
			justifying = true;
			lastScrollY = 0;
			// The scroller moves y from 0 to d over 400 ms, and step turns that into doScroll
			// calls.
			scroller.startScroll(0, 0, 0, d, JUSTIFY_MS);
			runScroller();
		}
	}

	private void runScroller() {
		// Removing first keeps at most one step chain running.
		removeCallbacks(step);
		post(step);
	}

	/** One frame of the scroller's movement; a fling that ends is followed by the settling. */
	private Runnable step = new Runnable() {
		@Override
		public void run() {
			// Advances the scroller to the current time so that getCurrY gives the position for
			// this frame.
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				postDelayed(this, FRAME_MS);
			} else if (justifying) {
				justifying = false;
				// Clears any rounding leftover so the current item rests exactly in the middle
				// band.
				offset = 0;
				invalidate();
			} else {
				// A finished fling is followed by a settle; if justify finds offset already 0, the
				// chain simply stops.
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector runs first, so an ACTION_UP that starts a fling leaves the scroller running
		// and the settle below is skipped.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A drag that ends without a fling settles at once.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		// The width fits the widest item measured with the larger current-row paint, plus one item
		// height as margin.
		for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
			width = Math.max(width, currentPaint.measureText(adapter.getItem(i)));
		}
		setMeasuredDimension(resolveSize((int) width + itemHeight + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int n = adapter.getItemsCount();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Lines above and below the middle band.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, itemPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, itemPaint);
		// Rows drawn on each side of the middle: half the rows that fit, plus one for a row
		// shifted in by offset. With height 400 and item height 80, 400/80/2+1 is 3, so rows -3 to
		// 3 are drawn.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			// Row i sits i item heights from the middle, shifted down by offset.
			float y = centerY + i * itemHeight + offset;
			// The item nearest the middle is the highlighted one.
			Paint paint = Math.abs(y - centerY) < itemHeight / 2f ? currentPaint : itemPaint;
			// ascent is negative and descent positive, so subtracting half their sum centres the
			// glyphs vertically on y.
			canvas.drawText(adapter.getItem(index), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
