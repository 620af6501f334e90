/*
 * Draws a vertical picker that shows the adapter item at currentItem in black and its neighbours
 * in grey, and changes the selection by dragging. Touch moves add up in offset, and each whole
 * itemHeight of travel goes to setCurrentItem, which wraps or clamps the index and tells changing
 * listeners. On release an animator eases the leftover offset back to zero.
 */
package org.valleLor.client.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及其上下相邻项，上下拖动切换当前项
 */
public class WheelView extends View {
	/**
	 * Measured height is this many rows. onDraw also paints one row past each end, so rows sliding
	 * in during a drag are visible.
	 */
	private static final int VISIBLE_ITEMS = 3;
	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private Interpolator interpolator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private float lastY;
	/** 拖动中尚未换算成整项的偏移 */
	private float offset;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (30 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * 设置当前项；超出范围时循环模式下绕回，否则停在边界
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The second modulo keeps negative indexes in range: with 5 items, -1 becomes ((-1 %
			// 5) + 5) % 5 = 4, and 7 becomes 2.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners hear only real changes, after currentItem is updated, so a clamped move at an
		// end notifies nobody.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public String getCurrentItemValue() {
		return adapter.getItem(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits the adapter's longest item plus two characters, each as wide as "0".
		// Without an adapter the width is one row height.
		int width = adapter == null ? itemHeight : (int) paint.measureText("0") * (adapter.getMaximumLength() + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		float centerY = getHeight() / 2f - offset;
		// With three visible rows, i runs from -2 to 2. In non-cyclic mode the index may leave the
		// list, and rows whose getItem is null are skipped.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero: with itemHeight 60, offset 130 moves 2 items and
			// keeps 10, while offset -70 moves 1 back and keeps -10.
			int steps = (int) (offset / itemHeight);
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				offset -= steps * itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the drawing settles here: the leftover fraction of a row animates to zero with
			// the set interpolator, and currentItem stays where the drag left it.
			ValueAnimator settle = ValueAnimator.ofFloat(offset, 0);
			settle.setInterpolator(interpolator);
			settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					offset = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			settle.start();
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}
}
