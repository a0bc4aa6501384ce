package com.selrovio.volley;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.selrovio.luvtuch.MyApplication;
import com.selrovio.luvtuch.R;
import com.selrovio.view.MyProgressDialog;

import org.json.JSONObject;

/**
 * This Class is Used for JSON Body Request
 *
 */

public class VolleyJsonBodyRequest
{
	/**
	 * Shared by every call in the process. Each execute overwrites it and nothing resets it to
	 * null, so cancelRequest only checks that some request was ever built.
	 */
	private static VolleyJsonBodyRequestHelper jsonObjectRequest;
	/**
	 * Also shared. Each call with a progress bar replaces it; its callbacks dismiss the dialog
	 * that call showed, so overlapping calls each close their own.
	 */
	private static MyProgressDialog pDialog;

	/**
	 * Creates and executes a VolleyJsonBodyRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonBodyRequest will be made.
	 * @param jsonRequestBody
	 *            A JSONObject which will provide the request body to the server.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param progressbarText
	 *            The progress bar text to show if isShowProgressbar is true
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, JSONObject jsonRequestBody, boolean isShowProgressbar, String progressbarText, final VolleyResponseListener listener)
	{
		// A null JSONObject throws NullPointerException here, before any dialog is shown or any
		// request is queued.
		execute(activity, api_path, jsonRequestBody.toString(), isShowProgressbar, progressbarText, listener);
	}

	/**
	 * Creates and executes a VolleyJsonBodyRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonBodyRequest will be made.
	 * @param jsonRequestBody
	 *            A JSONObject which will provide the request body to the server.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, JSONObject jsonRequestBody, boolean isShowProgressbar, final VolleyResponseListener listener)
	{
		execute(activity, api_path, jsonRequestBody.toString(), isShowProgressbar, "", listener);
	}

	/**
	 * Creates and executes a VolleyJsonBodyRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonBodyRequest will be made.
	 * @param jsonRequestBody
	 *            A string which will provide the request body to the server.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, String jsonRequestBody, boolean isShowProgressbar, final VolleyResponseListener listener)
	{
		execute(activity, api_path, jsonRequestBody, isShowProgressbar, "", listener);
	}

	/**
	 * Creates and executes a VolleyJsonBodyRequest for the given parameters.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param api_path
	 *            Your URL to which the VolleyJsonBodyRequest will be made.
	 * @param jsonRequestBody
	 *            A string which will provide the request body to the server.
	 * @param isShowProgressbar
	 *            Whether to show a progress bar or not.
	 * @param progressbarText
	 *            The progress bar text to show if isShowProgressbar is true
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Activity activity, String api_path, String jsonRequestBody, final boolean isShowProgressbar, String progressbarText, final VolleyResponseListener listener)
	{
		if(isShowProgressbar)
		{
			// If building or posting the dialog throws, the catch below still sends the request
			// and then rethrows. The caller sees the exception even though the request may already
			// be queued, and the normal path further down is not reached.
			try
			{
				// Null or empty text falls back to the Loading string resource.
				String mProgressbarText = activity.getResources().getString(R.string.Loading___);
				if(progressbarText != null && ! progressbarText.equals(""))
					mProgressbarText = progressbarText;

				pDialog = new MyProgressDialog(activity);
				pDialog.setMessage(mProgressbarText);
				pDialog.setCancelable(false);

				// show is posted to the UI thread because execute may be called from another
				// thread. On the UI thread, runOnUiThread runs it at once.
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
				try
				{
					// Same request as the normal path below; the same parsing and error rules
					// apply.
					final MyProgressDialog dialog = pDialog;
					JSONObject jsonObjectBody = new JSONObject(jsonRequestBody);
					jsonObjectRequest = new VolleyJsonBodyRequestHelper(Request.Method.POST, api_path, jsonObjectBody.toString(),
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
									// In finally so the listener still receives the response even
									// if posting the dismissal throws.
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
						}) {

						@Override
						public String getBodyContentType()
						{
							return "application/json; charset=utf-8";
						}
					};

					jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyStandards.DEFAULT_TIMEOUT_MS, VolleyStandards.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

					// Adding request to request queue
					MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, api_path);
				}
				catch(Exception e1)
				{
					if(isShowProgressbar)
					{
						try
						{
							activity.runOnUiThread(new Runnable()
							{
								public void run()
								{
									pDialog.dismiss();
								}
							});
						}
						catch(Throwable e2)
						{
							VolleyResponseError error = new VolleyResponseError();
							error.setTitle(activity.getResources().getString(R.string.Request_Format_Error));
							error.setMessage(activity.getResources().getString(R.string.The_Request_format_is_incorrect));
							error.setDetails(e1.getMessage());
							listener.onErrorResponse(error);
							throw e2;
						}
					}
					VolleyResponseError error = new VolleyResponseError();
					error.setTitle(activity.getResources().getString(R.string.Request_Format_Error));
					error.setMessage(activity.getResources().getString(R.string.The_Request_format_is_incorrect));
					error.setDetails(e1.getMessage());
					listener.onErrorResponse(error);
				}
				// Rethrows the dialog failure after the request has been queued or its format
				// error reported.
				throw e;
			}
		}

		try
		{
			// Parsing and then re-serializing requires the body to be a JSON object. Invalid text
			// throws JSONException, which is reported to the listener as a request format error,
			// and nothing is queued.
			JSONObject jsonObjectBody = new JSONObject(jsonRequestBody);
			final MyProgressDialog dialog = pDialog;
			jsonObjectRequest = new VolleyJsonBodyRequestHelper(Request.Method.POST, api_path, jsonObjectBody.toString(),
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
							// In finally so the listener still receives the response even if
							// posting the dismissal throws.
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
				}) {

				@Override
				public String getBodyContentType()
				{
					return "application/json; charset=utf-8";
				}
			};

			// Timeout 100000 ms with 0 retries gives one attempt waiting up to 100 s; the backoff
			// multiplier has no effect without retries. The request is tagged with api_path, so
			// cancelRequest needs that same string.
			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyStandards.DEFAULT_TIMEOUT_MS, VolleyStandards.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, api_path);
		}
		catch(Exception e)
		{
			// The dismissal is posted before the error is reported. If posting itself throws, the
			// error is still reported once and the posting failure is rethrown.
			if(isShowProgressbar)
			{
				try
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							pDialog.dismiss();
						}
					});
				}
				catch(Throwable e1)
				{
					VolleyResponseError error = new VolleyResponseError();
					error.setTitle(activity.getResources().getString(R.string.Request_Format_Error));
					error.setMessage(activity.getResources().getString(R.string.The_Request_format_is_incorrect));
					error.setDetails(e.getMessage());
					listener.onErrorResponse(error);
					throw e1;
				}
			}
			VolleyResponseError error = new VolleyResponseError();
			error.setTitle(activity.getResources().getString(R.string.Request_Format_Error));
			error.setMessage(activity.getResources().getString(R.string.The_Request_format_is_incorrect));
			error.setDetails(e.getMessage());
			listener.onErrorResponse(error);
		}
	}

	/**
	 * Use for cancel/stop Volley json Request if already running.
	 *
	 * @param activity
	 *            The caller activity.
	 * @param TAG
	 *            Your URL to which the VolleyJsonBodyRequest will be stopped.
	 */
	public static void cancelRequest(final Activity activity, final String TAG)
	{
		// The finally cancels by tag even if posting the dismissal throws.
		if(jsonObjectRequest != null)
		{
			try
			{
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(pDialog != null)
							pDialog.dismiss();
					}
				});
			}
			finally
			{
				// TAG is matched against the api_path given when the request was queued.
				MyApplication.getInstance().cancelPendingRequests(TAG);
			}
		}
	}
	
	/**
	 * Creates and executes a VolleyJsonBodyRequest for the given parameters.
	 * 
	 * @param context
	 *            The caller context.
	 * @param api_path
	 *            Your URL to which the VolleyJsonBodyRequest will be made.
	 * @param jsonRequestBody
	 *            A string which will provide the request body to the server.
	 * @param listener
	 *            VolleyResponseListener for handle Response and Error for call back.
	 */
	public static void execute(final Context context, String api_path, String jsonRequestBody, final VolleyResponseListener listener)
	{
		// Context variant: no progress dialog, and errors are mapped through the Context overload
		// of volleyErrorHandler.
		try 
		{	
			JSONObject jsonObjectBody = new JSONObject(jsonRequestBody);
			jsonObjectRequest = new VolleyJsonBodyRequestHelper(Request.Method.POST, api_path, jsonObjectBody.toString(),
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) 
						{
							listener.onResponse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onErrorResponse(VolleyStandards.volleyErrorHandler(context, error));
						}
					}) {

				@Override
				public String getBodyContentType() {
					return "application/json; charset=utf-8";
				}
			};

			jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(VolleyStandards.DEFAULT_TIMEOUT_MS, VolleyStandards.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Adding request to request queue
			MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, api_path);
		} 
		catch(Exception e1) 
		{
			// Reached when the body is not a JSON object. The listener receives a format error and
			// nothing is queued.
			VolleyResponseError error = new VolleyResponseError();
			error.setTitle(context.getResources().getString(R.string.Request_Format_Error));
			error.setMessage(context.getResources().getString(R.string.The_Request_format_is_incorrect));
			error.setDetails(e1.getMessage());
			listener.onErrorResponse(error);
		}
	}
}
