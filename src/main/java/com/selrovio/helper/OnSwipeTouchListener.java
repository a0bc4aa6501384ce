/*
 * Feeds every touch on the view to a GestureDetector and turns qualifying flings into calls to
 * onSwipeLeft or onSwipeRight. Both are empty here, so a subclass overrides the ones it needs. A
 * fling counts only when it moves more sideways than vertically, covers over 100 px horizontally
 * and is faster than 100 px/s horizontally.
 */
package com.selrovio.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports horizontal flings on a view as onSwipeLeft / onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
	private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context)
	{
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				// Consumed, or the fling that follows is never seen.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				// With no recorded down event there is no start point to measure from, so the
				// fling is ignored.
				if (e1 == null)
					return false;
				float distanceX = e2.getX() - e1.getX();
				float distanceY = e2.getY() - e1.getY();
				if (Math.abs(distanceX) > Math.abs(distanceY)
						&& Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD
						&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
				{
					// A positive distance means the finger moved toward larger x: going from x=50
					// to x=250 gives 200, which is a right swipe.
					if (distanceX > 0)
						onSwipeRight();
					else
						onSwipeLeft();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		// Passes on the detector's answer, so the view consumes the down event and a fling that
		// does not qualify reports false.
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight()
	{
	}

	public void onSwipeLeft()
	{
	}
}
