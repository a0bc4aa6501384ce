// Stand-in for the SwipeMenuListView library: a ListView whose rows, dragged to the left, show their
// menu buttons behind them; a click on a menu button reports (position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView
{
	public interface OnMenuItemClickListener
	{
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private MenuRow openRow;
	private MenuRow touchRow;
	private MotionEvent heldDown;
	private float downX, downY, startOffset;
	private boolean swiping, closingTouch;

	public SwipeMenuListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator)
	{
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener)
	{
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		openRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/**
	 * Moves the open row back in one step through slideTo, without the animation that the
	 * library's smoothCloseMenu plays.
	 */
	public void smoothCloseMenu()
	{
		if (openRow != null)
		{
			openRow.slideTo(0);
			openRow = null;
		}
	}

	/**
	 * A touch reaches the list and the row's views only once it is known not to be a sideways drag:
	 * the DOWN is held back until the finger moves up or down, or lifts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				swiping = false;
				closingTouch = false;
				downX = event.getX();
				downY = event.getY();
				touchRow = rowAt(event.getX(), event.getY());
				if (openRow != null && !(touchRow == openRow && openRow.isOnMenu(event.getX())))
				{
					// A touch outside the open menu only closes it.
					smoothCloseMenu();
					closingTouch = true;
					return true;
				}
				heldDown = MotionEvent.obtain(event);
				return true;

			case MotionEvent.ACTION_MOVE:
				if (closingTouch)
				{
					return true;
				}
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (heldDown != null)
				{
					if (touchRow != null && touchRow.menuWidth() > 0 && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy))
					{
						swiping = true;
						startOffset = touchRow.content.getTranslationX();
						dropHeldDown();
					}
					else if (Math.hypot(dx, dy) > touchSlop)
					{
						releaseHeldDown();
					}
					else
					{
						return true;
					}
				}
				if (swiping)
				{
					touchRow.slideTo(startOffset + dx);
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (closingTouch)
				{
					return true;
				}
				if (swiping)
				{
					swiping = false;
					if (event.getActionMasked() == MotionEvent.ACTION_UP
							&& touchRow.content.getTranslationX() < -touchRow.menuWidth() / 2f)
					{
						touchRow.slideTo(-touchRow.menuWidth());
						openRow = touchRow;
					}
					else
					{
						touchRow.slideTo(0);
						if (openRow == touchRow)
						{
							openRow = null;
						}
					}
					return true;
				}
				if (heldDown != null)
				{
					releaseHeldDown();
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void releaseHeldDown()
	{
		super.dispatchTouchEvent(heldDown);
		dropHeldDown();
	}

	private void dropHeldDown()
	{
		heldDown.recycle();
		heldDown = null;
	}

	private MenuRow rowAt(float x, float y)
	{
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION)
		{
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void onMenuItemClick(MenuRow row, int index)
	{
		// Returning true keeps the menu open.
		if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index))
		{
			row.slideTo(0);
			if (openRow == row)
			{
				openRow = null;
			}
		}
	}

	/**
	 * One list row: the menu buttons at the right end, covered by the adapter's view until the row
	 * is slid to the left.
	 */
	private class MenuRow extends FrameLayout
	{
		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		int position;

		MenuRow(View content, SwipeMenu menu)
		{
			super(SwipeMenuListView.this.getContext());
			this.menu = menu;
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.menuItems.size(); i++)
			{
				final int index = i;
				SwipeMenuItem item = menu.menuItems.get(i);
				ImageView button = new ImageView(getContext());
				button.setImageDrawable(item.icon);
				button.setBackground(item.background);
				button.setScaleType(ImageView.ScaleType.CENTER);
				button.setFocusable(false);
				button.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onMenuItemClick(MenuRow.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			menuView.setVisibility(INVISIBLE);
			addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
			setContent(content);
		}

		void setContent(View content)
		{
			if (this.content != null)
			{
				removeView(this.content);
			}
			this.content = content;
			addView(content);
		}

		int menuWidth()
		{
			int width = 0;
			for (SwipeMenuItem item : menu.menuItems)
			{
				width += item.width;
			}
			return width;
		}

		boolean isOnMenu(float x)
		{
			return content.getTranslationX() < 0 && x - getLeft() >= getWidth() - menuWidth();
		}

		void slideTo(float offset)
		{
			offset = Math.max(-menuWidth(), Math.min(0, offset));
			content.setTranslationX(offset);
			menuView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}
	}

	/**
	 * Wraps the app's adapter so each of its views sits in a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter
	{
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter)
		{
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			MenuRow row;
			if (convertView instanceof MenuRow)
			{
				row = (MenuRow) convertView;
				row.slideTo(0);
				if (openRow == row)
				{
					openRow = null;
				}
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content)
				{
					row.setContent(content);
				}
			}
			else
			{
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null)
				{
					menuCreator.create(menu);
				}
				row = new MenuRow(adapter.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter()
		{
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled()
		{
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position)
		{
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount()
		{
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position)
		{
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds()
		{
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position)
		{
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount()
		{
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty()
		{
			return adapter.isEmpty();
		}
	}
}
