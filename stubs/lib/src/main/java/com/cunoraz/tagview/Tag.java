// Stand-in for the TagView library's Tag: one tag's text, id and colours, as public fields.
package com.cunoraz.tagview;

import android.graphics.Color;

public class Tag
{
	public int id;
	public String text;
	public int tagTextColor = Color.WHITE;
	public int layoutColor = Color.GRAY;
	public int layoutColorPress = Color.DKGRAY;
	public int layoutBorderColor = Color.WHITE;
	public float layoutBorderSize = 0f;
	public float radius = 0f;

	public Tag(String text)
	{
		this.text = text;
	}
}
