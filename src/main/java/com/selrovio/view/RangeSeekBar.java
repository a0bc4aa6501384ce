/*
 * Draws a track with two round thumbs and keeps an integer pair where selected min is at most
 * selected max, both inside the absolute range, starting with the full range selected. On
 * ACTION_DOWN, onTouchEvent picks the thumb nearer the touch, then passes each x to drag. drag
 * converts x with xToValue, stops the thumb at the other one, redraws, and notifies the listener
 * only when a value changed. valueToX and xToValue use the same inset geometry, so what is drawn
 * and what is touched agree.
 */
package com.selrovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select an integer range. The absolute range comes from the plain
 * (namespace-free) XML attributes absoluteMinValue / absoluteMaxValue, or the defaults.
 */
public class RangeSeekBar extends View
{
	private static final int DEFAULT_MINIMUM = 0;
	private static final int DEFAULT_MAXIMUM = 100;
	private static final int TRACK_COLOR = Color.LTGRAY;
	private static final int RANGE_COLOR = Color.parseColor("#FD2366");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Ten density-independent pixels; it is also the inset at each end of the track, so thumbs at
	 * the extremes are drawn in full.
	 */
	private final float thumbRadius;
	private final int absoluteMinValue;
	private final int absoluteMaxValue;
	private int selectedMinValue;
	private int selectedMaxValue;
	/**
	 * Set once per gesture on ACTION_DOWN, so every MOVE keeps moving that same thumb even if it
	 * meets the other.
	 */
	private boolean draggingMin;
	/**
	 * May stay null; drag checks it before calling, and the two setters never notify it.
	 */
	private OnRangeSeekBarChangeListener listener;

	public interface OnRangeSeekBarChangeListener
	{
		// The values are Integers.
		void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue);
	}

	public RangeSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		absoluteMinValue = attrs.getAttributeIntValue(null, "absoluteMinValue", DEFAULT_MINIMUM);
		absoluteMaxValue = attrs.getAttributeIntValue(null, "absoluteMaxValue", DEFAULT_MAXIMUM);
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;

		float density = getResources().getDisplayMetrics().density;
		thumbRadius = 10 * density;
		paint.setStrokeWidth(3 * density);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener)
	{
		this.listener = listener;
	}

	public Integer getSelectedMinValue()
	{
		return selectedMinValue;
	}

	public Integer getSelectedMaxValue()
	{
		return selectedMaxValue;
	}

	public void setSelectedMinValue(int value)
	{
		// Clamped between absoluteMinValue and the current max. With range 0..100 and max 40, 70
		// stores 40 and -5 stores 0. To move from 0..10 to 50..60, set the max first, or the min
		// stops at 10.
		selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue));
		invalidate();
	}

	public void setSelectedMaxValue(int value)
	{
		// Clamped between the current min and absoluteMaxValue. With min 30, 10 stores 30 and 150
		// stores 100.
		selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height fits the thumb diameter plus vertical padding, and resolveSize honours exact or
		// at-most limits. Width takes whatever the parent offers.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		float centerY = getHeight() / 2f;
		float minX = valueToX(selectedMinValue);
		float maxX = valueToX(selectedMaxValue);

		paint.setColor(TRACK_COLOR);
		// The track spans the whole absolute range. The selected segment and both thumbs are then
		// painted over it in the range colour, using the stroke width and round cap set in the
		// constructor.
		canvas.drawLine(valueToX(absoluteMinValue), centerY, valueToX(absoluteMaxValue), centerY, paint);

		paint.setColor(RANGE_COLOR);
		canvas.drawLine(minX, centerY, maxX, centerY, paint);
		canvas.drawCircle(minX, centerY, thumbRadius, paint);
		canvas.drawCircle(maxX, centerY, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;

		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// The thumb nearer to the touch is dragged.
				draggingMin = event.getX() < (valueToX(selectedMinValue) + valueToX(selectedMaxValue)) / 2;
				setPressed(true);
				// Stops a scrolling parent from taking over the drag; the request is released
				// again on UP or CANCEL.
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
				// The chosen thumb jumps to the touch point at once, not only on the first move.
				drag(event.getX());
				break;

			case MotionEvent.ACTION_MOVE:
				drag(event.getX());
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		// Returning true for every action, including ones not handled, keeps the rest of the
		// gesture routed to this view.
		return true;
	}

	private void drag(float x)
	{
		int value = xToValue(x);
		int oldMin = selectedMinValue;
		int oldMax = selectedMaxValue;

		// Only the dragged thumb moves, and it stops at the other, so dragging min past max leaves
		// both equal.
		if (draggingMin)
			selectedMinValue = Math.min(value, selectedMaxValue);
		else
			selectedMaxValue = Math.max(value, selectedMinValue);

		// A move that stays within one value step changes nothing, so no redraw happens and no
		// callback is sent.
		if (oldMin != selectedMinValue || oldMax != selectedMaxValue)
		{
			invalidate();
			if (listener != null)
				listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
		}
	}

	private float valueToX(int value)
	{
		// The usable track is the width minus horizontal padding and one thumb radius at each end.
		float left = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
		int range = absoluteMaxValue - absoluteMinValue;
		// Example: width 220 px, no padding, radius 10 gives left 10 and usable width 200. With
		// range 0..100, value 25 maps to 10 + 200*25/100 = 60. A zero or negative range puts every
		// value at left.
		return range <= 0 ? left : left + width * (value - absoluteMinValue) / range;
	}

	private int xToValue(float x)
	{
		float left = getPaddingLeft() + thumbRadius;
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
		// The fraction is clamped to 0..1, so touches past either end select the extreme value.
		// Before layout the width is not positive and the fraction is 0.
		float fraction = width <= 0 ? 0 : Math.max(0f, Math.min(1f, (x - left) / width));
		// Example with the same geometry: x 111 gives (111-10)/200 = 0.505, so 50.5 rounds to 51.
		return Math.round(absoluteMinValue + fraction * (absoluteMaxValue - absoluteMinValue));
	}
}
