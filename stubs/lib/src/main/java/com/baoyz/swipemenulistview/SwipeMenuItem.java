// Stand-in for the SwipeMenuListView library's SwipeMenuItem: one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem
{
	private final Context context;
	Drawable background;
	Drawable icon;
	int width;

	public SwipeMenuItem(Context context)
	{
		this.context = context;
	}

	public void setBackground(int resId)
	{
		background = context.getDrawable(resId);
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public void setIcon(int resId)
	{
		icon = context.getDrawable(resId);
	}
}
