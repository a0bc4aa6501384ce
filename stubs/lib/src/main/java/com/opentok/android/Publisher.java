// Stand-in for the OpenTok video-call SDK's Publisher (camera publisher).
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit
{
	public Publisher(Context context)
	{
		super(context);
	}

	public void cycleCamera()
	{
		// No camera here: the view stays the same.
	}
}
