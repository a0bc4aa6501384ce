// Stand-in for the SwipeMenuListView library's SwipeMenu: the items shown behind one row.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu
{
	final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu()
	{
	}

	public void addMenuItem(SwipeMenuItem item)
	{
		menuItems.add(item);
	}
}
