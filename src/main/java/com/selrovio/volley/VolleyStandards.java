/*
 * Holds the retry settings the request classes pass to DefaultRetryPolicy, a 100000 ms (100
 * second) timeout with zero retries, so each request is tried once. It also turns a VolleyError
 * into a VolleyResponseError with a localized title and message plus a details string naming the
 * error kind. Every Volley error listener in the request classes calls volleyErrorHandler before
 * handing the result to the caller's VolleyResponseListener. Each call builds a fresh
 * VolleyResponseError from string resources, so calls share no state.
 */
package com.selrovio.volley;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.selrovio.luvtuch.R;

/**
 * Default request settings and mapping of Volley errors to user messages.
 *
 */
class VolleyStandards
{
	/** Default time out in milliseconds. */
	public static final int DEFAULT_TIMEOUT_MS = 100000;

	/** Default maximum number of retries. */
	public static final int DEFAULT_MAX_RETRIES = 0;

	/**
	 * An Activity is also a Context, so Java picks this more specific overload when it is given an
	 * Activity; both overloads map each error type to the same resources and details prefix.
	 */
	public static VolleyResponseError volleyErrorHandler(Activity activity, VolleyError volleyError)
	{
		VolleyResponseError errorReturn = new VolleyResponseError();
		
		// In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested before
		// the NetworkError branch; if the order were swapped, a device with no connection would
		// get the generic network message. The other tested types derive directly from
		// VolleyError, so their order among themselves does not change the result.
		if(volleyError instanceof NoConnectionError)
		{
			errorReturn.setTitle(activity.getResources().getString(R.string.Not_connected_to_network));
			errorReturn.setMessage(activity.getResources().getString(R.string.Please_connect_your_device_to_a_network));
			// Concatenation turns a null message into the text "null", giving "No Connection Error
			// : null".
			errorReturn.setDetails("No Connection Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof TimeoutError)
		{
			errorReturn.setTitle(activity.getResources().getString(R.string.Request_Timeout));
			errorReturn.setMessage(activity.getResources().getString(R.string.Server_is_taking_too_long_to_respond));
			errorReturn.setDetails("Timeout Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof AuthFailureError)
		{
			errorReturn.setTitle(activity.getResources().getString(R.string.Authentication_Failure));
			errorReturn.setMessage(activity.getResources().getString(R.string.Request_authentication_was_not_successful));
			errorReturn.setDetails("Authentication Failure Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof ServerError)
		{
			// ServerError and ParseError share the Oops title and differ only in message and
			// details prefix.
			errorReturn.setTitle(activity.getResources().getString(R.string.Oops));
			errorReturn.setMessage(activity.getResources().getString(R.string.Something_went_wrong__We_are_working_on_getting_this_fixed_as_soon_as_we_can));
			errorReturn.setDetails("Server Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof NetworkError)
		{
			errorReturn.setTitle(activity.getResources().getString(R.string.Network_connection_not_available));
			errorReturn.setMessage(activity.getResources().getString(R.string.Please_Make_sure_that_your_device_is_connected_to_a_network));
			errorReturn.setDetails("Network Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof ParseError)
		{
			errorReturn.setTitle(activity.getResources().getString(R.string.Oops));
			errorReturn.setMessage(activity.getResources().getString(R.string.Server_is_not_responding_in_proper_way));
			errorReturn.setDetails("ParseError : " + volleyError.getMessage());
		}
		else
		{
			// Catches a plain VolleyError and any subclass not tested above.
			errorReturn.setTitle(activity.getResources().getString(R.string.Oops));
			errorReturn.setMessage(activity.getResources().getString(R.string.An_unknown_error_has_occurred));
			errorReturn.setDetails("Unknown Error : " + volleyError.getMessage());
		}
		
		return errorReturn;
	}
	
	/**
	 * Return error object base on Volley Error type.
	 * 
	 * @param context
	 *            The caller context.
	 * @param volleyError
	 *            Error object which will recived on request time.
	 * 
	 * @return 
	 *            return a VolleyResponseError type object.
	 */
	public static VolleyResponseError volleyErrorHandler(Context context, VolleyError volleyError)
	{
		// Context overload, used by the request path that has no Activity; its branches mirror the
		// Activity overload one for one, so a change to either mapping should be made in both.
		VolleyResponseError errorReturn = new VolleyResponseError();
		
		if(volleyError instanceof NoConnectionError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Not_connected_to_network));
			errorReturn.setMessage(context.getResources().getString(R.string.Please_connect_your_device_to_a_network));
			errorReturn.setDetails("No Connection Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof TimeoutError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Request_Timeout));
			errorReturn.setMessage(context.getResources().getString(R.string.Server_is_taking_too_long_to_respond));
			errorReturn.setDetails("Timeout Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof AuthFailureError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Authentication_Failure));
			errorReturn.setMessage(context.getResources().getString(R.string.Request_authentication_was_not_successful));
			errorReturn.setDetails("Authentication Failure Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof ServerError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Oops));
			errorReturn.setMessage(context.getResources().getString(R.string.Something_went_wrong__We_are_working_on_getting_this_fixed_as_soon_as_we_can));
			errorReturn.setDetails("Server Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof NetworkError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Network_connection_not_available));
			errorReturn.setMessage(context.getResources().getString(R.string.Please_Make_sure_that_your_device_is_connected_to_a_network));
			errorReturn.setDetails("Network Error : " + volleyError.getMessage());
		}
		else if(volleyError instanceof ParseError)
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Oops));
			errorReturn.setMessage(context.getResources().getString(R.string.Server_is_not_responding_in_proper_way));
			errorReturn.setDetails("ParseError : " + volleyError.getMessage());
		}
		else
		{
			errorReturn.setTitle(context.getResources().getString(R.string.Oops));
			errorReturn.setMessage(context.getResources().getString(R.string.An_unknown_error_has_occurred));
			errorReturn.setDetails("Unknown Error : " + volleyError.getMessage());
		}
		
		return errorReturn;
	}
}
