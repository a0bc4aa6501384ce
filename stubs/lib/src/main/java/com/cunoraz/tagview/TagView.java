// Stand-in for the TagView library's TagView: lays its tags out in rows, left to right.
// getTags() is the live list; removeAll() removes the tag views only and keeps that list.
package com.cunoraz.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TagView extends ViewGroup
{
	private final int tagMargin, lineMargin, textPaddingHorizontal, textPaddingVertical;
	private List<Tag> mTags = new ArrayList<Tag>();
	private OnTagClickListener mClickListener;

	public TagView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Spacing is fixed at these dp values and attrs is not read, unlike the library, whose
		// TagView takes tag margin, line margin and text padding from XML attributes.
		tagMargin = dp(5);
		lineMargin = dp(5);
		textPaddingHorizontal = dp(8);
		textPaddingVertical = dp(5);
	}

	public void setOnTagClickListener(OnTagClickListener clickListener)
	{
		mClickListener = clickListener;
	}

	public List<Tag> getTags()
	{
		return mTags;
	}

	/**
	 * Replaces the tag list with a new list holding these tags and draws them.
	 */
	public void addTags(List<Tag> tags)
	{
		mTags = new ArrayList<Tag>();
		for (Tag tag : tags)
		{
			mTags.add(tag);
		}
		drawTags();
	}

	public void removeAll()
	{
		// Unlike the library, whose removeAll also clears the tag list, this stub removes only the
		// views.
		removeAllViews();
	}

	private void drawTags()
	{
		removeAllViews();
		for (int i = 0; i < mTags.size(); i++)
		{
			final Tag tag = mTags.get(i);
			final int position = i;
			TextView tagView = new TextView(getContext());
			tagView.setText(tag.text);
			tagView.setTextColor(tag.tagTextColor);
			tagView.setGravity(Gravity.CENTER);
			tagView.setPadding(textPaddingHorizontal, textPaddingVertical, textPaddingHorizontal, textPaddingVertical);
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[]{android.R.attr.state_pressed}, shape(tag, tag.layoutColorPress));
			background.addState(new int[]{}, shape(tag, tag.layoutColor));
			tagView.setBackground(background);
			tagView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (mClickListener != null)
					{
						mClickListener.onTagClick(tag, position);
					}
				}
			});
			addView(tagView);
		}
	}

	private GradientDrawable shape(Tag tag, int color)
	{
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(color);
		shape.setCornerRadius(tag.radius);
		if (tag.layoutBorderSize > 0)
		{
			shape.setStroke(Math.max(1, Math.round(tag.layoutBorderSize)), tag.layoutBorderColor);
		}
		return shape;
	}

	private int dp(float value)
	{
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		int height = placeChildren(width, false) + getPaddingBottom();
		int usedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widestRow() : width;
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		placeChildren(r - l, true);
	}

	/**
	 * Flows the children into rows within this width, laying them out when layout is true; returns
	 * the bottom of the last row.
	 */
	private int placeChildren(int width, boolean layout)
	{
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + childWidth > width - getPaddingRight())
			{
				x = getPaddingLeft();
				y += rowHeight + lineMargin;
				rowHeight = 0;
			}
			if (layout)
			{
				child.layout(x, y, x + childWidth, y + childHeight);
			}
			x += childWidth + tagMargin;
			rowHeight = Math.max(rowHeight, childHeight);
		}
		return y + rowHeight;
	}

	private int widestRow()
	{
		int width = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++)
		{
			width += getChildAt(i).getMeasuredWidth() + (i > 0 ? tagMargin : 0);
		}
		return width;
	}
}
