// Stand-in for the cardstack library's SwipeDeck: a stack of cards from an Adapter. The top card is
// dragged by a finger (past a quarter of the deck's width it is swiped away) or tapped (a click on
// the card view); swipeTopCardLeft/Right swipe it at once.
package com.daprlabs.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeDeck extends FrameLayout
{
	public interface SwipeEventCallback
	{
		void cardSwipedLeft(int position);

		void cardSwipedRight(int position);

		void cardsDepleted();

		void cardActionDown();

		void cardActionUp();
	}

	private static final int VISIBLE_CARDS = 3;

	private final int touchSlop;
	// Adapter positions of the cards shown, in child order (the top card is the last child).
	private final List<Integer> cardPositions = new ArrayList<Integer>();
	private Adapter adapter;
	private int nextAdapterIndex;
	private SwipeEventCallback eventCallback;

	public SwipeDeck(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHardwareAccelerationEnabled(Boolean accelerate)
	{
		// Cards are not animated here, so there is nothing to accelerate.
	}

	public void setEventCallback(SwipeEventCallback eventCallback)
	{
		this.eventCallback = eventCallback;
	}

	public void setAdapter(Adapter adapter)
	{
		this.adapter = adapter;
		removeAllViews();
		cardPositions.clear();
		nextAdapterIndex = 0;
		fillDeck();
	}

	public void swipeTopCardLeft(int duration)
	{
		if (getChildCount() > 0)
		{
			removeTopCard(false);
		}
	}

	public void swipeTopCardRight(int duration)
	{
		if (getChildCount() > 0)
		{
			removeTopCard(true);
		}
	}

	private void fillDeck()
	{
		while (getChildCount() < VISIBLE_CARDS && nextAdapterIndex < adapter.getCount())
		{
			View card = adapter.getView(nextAdapterIndex, null, this);
			addView(card, 0);
			cardPositions.add(0, nextAdapterIndex);
			nextAdapterIndex++;
		}
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setOnTouchListener(i == getChildCount() - 1 ? new CardTouchListener() : null);
		}
	}

	private void removeTopCard(boolean right)
	{
		int top = getChildCount() - 1;
		removeViewAt(top);
		int position = cardPositions.remove(top);
		if (right)
		{
			eventCallback.cardSwipedRight(position);
		}
		else
		{
			eventCallback.cardSwipedLeft(position);
		}
		fillDeck();
		if (getChildCount() == 0)
		{
			eventCallback.cardsDepleted();
		}
	}

	private class CardTouchListener implements OnTouchListener
	{
		private float downX, downY;
		private boolean dragging;

		@Override
		public boolean onTouch(final View card, MotionEvent event)
		{
			float dx = event.getRawX() - downX;
			float dy = event.getRawY() - downY;
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					downX = event.getRawX();
					downY = event.getRawY();
					dragging = false;
					eventCallback.cardActionDown();
					return true;

				case MotionEvent.ACTION_MOVE:
					if (!dragging && Math.hypot(dx, dy) > touchSlop)
					{
						dragging = true;
					}
					if (dragging)
					{
						card.setTranslationX(dx);
						card.setTranslationY(dy);
					}
					return true;

				case MotionEvent.ACTION_UP:
					eventCallback.cardActionUp();
					float threshold = Math.max(getWidth() / 4f, touchSlop);
					if (dragging && Math.abs(dx) > threshold)
					{
						final boolean right = dx > 0;
						// Removed after this touch has been dispatched.
						post(new Runnable()
						{
							@Override
							public void run()
							{
								if (getChildCount() > 0 && getChildAt(getChildCount() - 1) == card)
								{
									removeTopCard(right);
								}
							}
						});
					}
					else
					{
						card.setTranslationX(0);
						card.setTranslationY(0);
						if (!dragging)
						{
							card.performClick();
						}
					}
					return true;

				case MotionEvent.ACTION_CANCEL:
					card.setTranslationX(0);
					card.setTranslationY(0);
					return true;
			}
			return false;
		}
	}
}
