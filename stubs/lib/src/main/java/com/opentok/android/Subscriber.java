// Stand-in for the OpenTok video-call SDK's Subscriber.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit
{
	public Subscriber(Context context, Stream stream)
	{
		super(context, stream);
	}
}
