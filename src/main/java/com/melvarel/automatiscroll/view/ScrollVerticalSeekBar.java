/*
 * A SeekBar that runs vertically, with its maximum at the top. Measuring swaps the width and
 * height specs, drawing rotates the canvas, and touch handling maps the finger's Y position to
 * progress itself. The listener is kept in a field as well as given to the base class, so touch
 * code can send start, stop and progress callbacks directly. Is_Dragging records whether a start
 * was sent without a matching stop.
 */
package com.melvarel.automatiscroll.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class ScrollVerticalSeekBar extends SeekBar {

	public OnSeekBarChangeListener OnSeekBarChangeListener;

	public boolean Is_Dragging;

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		super.setOnSeekBarChangeListener(onSeekBarChangeListener);
		this.OnSeekBarChangeListener = onSeekBarChangeListener;
	}

	public ScrollVerticalSeekBar(Context context) {
		super(context);
	}
	public ScrollVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ScrollVerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onDraw(Canvas canvas) {
		// Rotating -90 and shifting by the height puts the base class's horizontal track along the
		// vertical axis, with its start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);

		super.onDraw(canvas);
	}

	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with swapped specs sizes a horizontal bar whose length comes from the height
		// constraint, and the result is then swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(h, w, oldH, oldW);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar consumes no events, so they pass to other views.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				StartTrackingTouch();
				break;

			case MotionEvent.ACTION_MOVE:

				// A move with no down before it starts tracking once.
				if (!Is_Dragging) {
					StartTrackingTouch();
				}

				// Only a Y inside [0, height) updates the bar, so dragging past either end leaves
				// the last value in place.
				if (event.getY() < getHeight() && event.getY() >= 0) {
					// Example: with max 100 and height 400, y=100 gives 100-25=75, and y=0 gives
					// 100.
					setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
					// Re-running the swapped size pass makes the base class reposition the thumb
					// for the new progress.
					onSizeChanged(getWidth(), getHeight(), 0, 0);

					onProgressChanged(this, getMax() - (int) (getMax() * event.getY() / getHeight()), true);
				}

				break;

			case MotionEvent.ACTION_UP:
				StopTrackingTouch();
				break;
			case MotionEvent.ACTION_CANCEL:

				// A cancel sends a stop only if a start was sent first.
				if (Is_Dragging) {
					StopTrackingTouch();
				}

				break;
			default:
				break;
		}
		// Every event is consumed while the bar is enabled, so the later move and up events keep
		// arriving here.
		return true;
	}

	private void StartTrackingTouch() {
		Is_Dragging = true;
		if (OnSeekBarChangeListener != null) {
			OnSeekBarChangeListener.onStartTrackingTouch(this);
		}
	}

	private void StopTrackingTouch() {
		Is_Dragging = false;
		if (OnSeekBarChangeListener != null) {
			OnSeekBarChangeListener.onStopTrackingTouch(this);
		}
	}

	private void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (OnSeekBarChangeListener != null) {
			OnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
		}
	}

}
