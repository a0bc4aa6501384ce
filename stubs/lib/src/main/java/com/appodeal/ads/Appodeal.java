// Stand-in for the Appodeal ad SDK: nothing is shown; ads behave as ads that did not load.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal
{
	public static final int SKIPPABLE_VIDEO = 2;
	public static final int BANNER = 4;
	public static final int BANNER_BOTTOM = 8;

	private static SkippableVideoCallbacks skippableVideoCallbacks;

	public static void initialize(Activity activity, String appKey, int adTypes)
	{
		if ((adTypes & SKIPPABLE_VIDEO) != 0)
		{
			// The video ad starts loading and fails.
			new Handler(Looper.getMainLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					if (skippableVideoCallbacks != null)
					{
						skippableVideoCallbacks.onSkippableVideoFailedToLoad();
					}
				}
			});
		}
	}

	public static boolean show(Activity activity, int adTypes)
	{
		// No ad is loaded, so none is shown.
		return false;
	}

	public static void hide(Activity activity, int adTypes)
	{
	}

	public static void setSkippableVideoCallbacks(SkippableVideoCallbacks callbacks)
	{
		skippableVideoCallbacks = callbacks;
	}
}
