// Stand-in for the OpenTok video-call SDK's PublisherKit: the local camera/microphone; its view is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit
{
	public interface PublisherListener
	{
		void onStreamCreated(PublisherKit publisherKit, Stream stream);

		void onStreamDestroyed(PublisherKit publisherKit, Stream stream);

		void onError(PublisherKit publisherKit, OpentokError opentokError);
	}

	PublisherListener publisherListener;
	private final View view;
	private boolean publishAudio = true;

	PublisherKit(Context context)
	{
		view = new View(context);
	}

	public void setPublisherListener(PublisherListener publisherListener)
	{
		this.publisherListener = publisherListener;
	}

	public View getView()
	{
		return view;
	}

	public boolean getPublishAudio()
	{
		return publishAudio;
	}

	public void setPublishAudio(boolean publishAudio)
	{
		// Only the flag changes here; no audio is captured or sent.
		this.publishAudio = publishAudio;
	}
}
