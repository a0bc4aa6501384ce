// Stand-in for the OpenTok video-call SDK's SubscriberKit: plays a stream of another session; its view is a plain View.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/**
 * Never calls its VideoListener and shows a blank View, where the OpenTok SDK reports video events
 * and renders incoming video.
 */
public class SubscriberKit
{
	public interface SubscriberListener
	{
		void onConnected(SubscriberKit subscriberKit);

		void onDisconnected(SubscriberKit subscriberKit);

		void onError(SubscriberKit subscriberKit, OpentokError opentokError);
	}

	public interface VideoListener
	{
		void onVideoDataReceived(SubscriberKit subscriberKit);

		void onVideoDisabled(SubscriberKit subscriberKit, String reason);

		void onVideoEnabled(SubscriberKit subscriberKit, String reason);

		void onVideoDisableWarning(SubscriberKit subscriberKit);

		void onVideoDisableWarningLifted(SubscriberKit subscriberKit);
	}

	final Stream stream;
	VideoListener videoListener;
	private final View view;
	private boolean subscribeToAudio = true;

	SubscriberKit(Context context, Stream stream)
	{
		this.stream = stream;
		view = new View(context);
	}

	public void setVideoListener(VideoListener videoListener)
	{
		this.videoListener = videoListener;
	}

	public View getView()
	{
		return view;
	}

	public boolean getSubscribeToAudio()
	{
		return subscribeToAudio;
	}

	public void setSubscribeToAudio(boolean subscribeToAudio)
	{
		this.subscribeToAudio = subscribeToAudio;
	}
}
