package com.selrovio.volley;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrovio.luvtuch.MyApplication;
import com.selrovio.luvtuch.R;
import com.selrovio.view.MyProgressDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * This Class is Used for JSON Map Request
 *
 */

public class VolleyJsonMapRequest
{
	
	/**
	 * Shared by every call. Each execute overwrites it and nothing resets it to null.
	 */
	private static VolleyJsonMapRequestHelper jsonObjectRequest;
	/**
	 * Replaced by each call that shows a progress bar. Its callbacks dismiss the dialog that call
	 * showed, so overlapping calls each close their own.
	 */
	private static MyProgressDialog pDialog;

	/**
	 * Creates and executes a VolleyJsonMapRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonMapRequest will be made.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param params
	 *            Map of parameter data that need to sent to server
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, boolean isShowProgressbar,
			Map<String, Object> params, final VolleyResponseListener listener)
	{
		// Empty text selects the default Loading message.
		execute(activity, api_path, isShowProgressbar, "", params, listener);
	}

	/**
	 * Creates and executes a VolleyJsonMapRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonMapRequest will be made.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param progressbarText
	 *            The progress bar text to show if isShowProgressbar is true
	 * @param params
	 *            Map of parameter data that need to sent to server
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, final boolean isShowProgressbar, String progressbarText,
				Map<String, Object> params, final VolleyResponseListener listener)
	{
		if(isShowProgressbar)
		{
			// If dialog setup throws, the request is still built and queued, and then the failure
			// is rethrown. The code after this block is skipped, so the request is queued once.
			try
			{
				String mProgressbarText = activity.getResources().getString(R.string.Loading___);
				if(progressbarText != null && ! progressbarText.equals(""))
					mProgressbarText = progressbarText;

				pDialog = new MyProgressDialog(activity);
				pDialog.setMessage(mProgressbarText);
				pDialog.setCancelable(false);

				activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								pDialog.show();
							}
						});
			}
			catch(Throwable e)
			{	
				final MyProgressDialog dialog = pDialog;
				jsonObjectRequest = new VolleyJsonMapRequestHelper(Request.Method.POST, api_path, params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response)
						{
							try
							{
								if(isShowProgressbar)
								{
									activity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											if(isShowProgressbar)
												dialog.dismiss();
										}
									});
								}
							}
							finally
							{
								listener.onResponse(response);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error)
						{
							try
							{
								if(isShowProgressbar)
								{
									activity.runOnUiThread(new Runnable()
									{
										public void run()
										{
											dialog.dismiss();
										}
									});
								}
							}
							finally
							{
								listener.onErrorResponse(VolleyStandards.volleyErrorHandler(activity, error));
							}
						}
					});

				jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyStandards.DEFAULT_TIMEOUT_MS, VolleyStandards.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, api_path);
				
				throw e;
			}
		}

		// Tagged with api_path when queued; cancelRequest needs that same string.
		final MyProgressDialog dialog = pDialog;
		jsonObjectRequest = new VolleyJsonMapRequestHelper(Request.Method.POST, api_path, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response)
					{
						try
						{
							if(isShowProgressbar)
							{
								activity.runOnUiThread(new Runnable() 
								{
									public void run()
									{
										if(isShowProgressbar)
											dialog.dismiss();
									}
								});
							}
						}
						finally
						{
							listener.onResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error)
					{
						try
						{
							if(isShowProgressbar)
							{
								activity.runOnUiThread(new Runnable()
								{
									public void run()
									{
										dialog.dismiss();
									}
								});
							}
						}
						finally
						{
							listener.onErrorResponse(VolleyStandards.volleyErrorHandler(activity, error));
						}
					}
				});

		// 100000 ms timeout and 0 retries: a single attempt waiting up to 100 s.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyStandards.DEFAULT_TIMEOUT_MS, VolleyStandards.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, api_path);
	}

	/**
	 * Use for cancel/stop Volley json Request if already running.
	 *
	 * @param TAG
	 *            Your URL to which the VolleyJsonMapRequest will be stopped.
	 */
	public static void cancelRequest(final String TAG)
	{
		// Dismisses on the calling thread rather than through runOnUiThread, since no Activity is
		// passed.
		if(jsonObjectRequest != null)
		{
			if(pDialog != null)
				pDialog.dismiss();
			MyApplication.getInstance().cancelPendingRequests(TAG);
		}
	}
}
