// Stand-in for the TagView library's tag click listener; position is the tag's index in getTags().
package com.cunoraz.tagview;

public interface OnTagClickListener
{
	void onTagClick(Tag tag, int position);
}
