/*
 * Holds process-wide setup and shared networking. onCreate records the single application instance
 * and starts Fresco with a Java-only image pipeline. A lazily created Volley queue takes tagged
 * requests, which can later be cancelled by tag.
 */
package com.selrovio.luvtuch;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class MyApplication extends Application
{
	private static MyApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first, so getInstance works from the first activity on; before onCreate it returns
		// null.
		instance = this;

		// Java-only image pipeline: no native memory chunks or transcoder.
		ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.experiment().setNativeCodeDisabled(true)
				.build();
		Fresco.initialize(this, config);
	}

	public static MyApplication getInstance()
	{
		return instance;
	}

	/**
	 * Built on first use with the application context, so the queue outlives any single activity.
	 */
	private RequestQueue getRequestQueue()
	{
		if (requestQueue == null)
		{
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Queues the request under the given tag (the api_path), which cancelPendingRequests matches.
	 */
	public <T> void addToRequestQueue(Request<T> request, String tag)
	{
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public void cancelPendingRequests(String tag)
	{
		// A null queue means nothing has been queued yet, so there is nothing to cancel.
		if (requestQueue != null)
		{
			requestQueue.cancelAll(tag);
		}
	}
}
