/*
 * Checks that VolleyStandards.volleyErrorHandler turns each Volley error type into the same title,
 * message and details, both through its Activity version and its Context version. Each row of the
 * table holds the error, the title and message string resources, and the label that starts the
 * details. The expected text joins these with " | ", and the details are the label, " : " and the
 * error's own message.
 */
package com.selrovio.volley;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.selrovio.luvtuch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each kind of Volley failure becomes the title and message the screens show. */
@RunWith(RobolectricTestRunner.class)
public class VolleyErrorTest
{
	@Test
	public void eachFailureKindGetsItsOwnMessage()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Built but not set up, since the handler only needs it as an Activity argument.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// Row order has no effect on the result, since every row is checked on its own.
		Object[][] cases = {
				// NoConnectionError is a NetworkError: it must not get the generic network text.
				{new NoConnectionError(), R.string.Not_connected_to_network, R.string.Please_connect_your_device_to_a_network, "No Connection Error"},
				{new NetworkError(), R.string.Network_connection_not_available, R.string.Please_Make_sure_that_your_device_is_connected_to_a_network, "Network Error"},
				{new TimeoutError(), R.string.Request_Timeout, R.string.Server_is_taking_too_long_to_respond, "Timeout Error"},
				{new AuthFailureError(), R.string.Authentication_Failure, R.string.Request_authentication_was_not_successful, "Authentication Failure Error"},
				{new ServerError(), R.string.Oops, R.string.Something_went_wrong__We_are_working_on_getting_this_fixed_as_soon_as_we_can, "Server Error"},
				{new ParseError(), R.string.Oops, R.string.Server_is_not_responding_in_proper_way, "ParseError"},
				{new VolleyError("broken"), R.string.Oops, R.string.An_unknown_error_has_occurred, "Unknown Error"}};
		for (Object[] c : cases)
		{
			VolleyError error = (VolleyError) c[0];
			// Errors made without a message give "null" here by Java string joining, e.g. "Timeout
			// Error : null"; the last row gives "Unknown Error : broken".
			String expected = app.getString((Integer) c[1]) + " | " + app.getString((Integer) c[2]) + " | " + c[3] + " : " + error.getMessage();
			VolleyResponseError fromActivity = VolleyStandards.volleyErrorHandler(activity, error);
			// The cast makes the call go to the Context version, so both versions are held to the
			// same text.
			VolleyResponseError fromContext = VolleyStandards.volleyErrorHandler((android.content.Context) app, error);
			assertEquals(expected, fromActivity.getTitle() + " | " + fromActivity.getMessage() + " | " + fromActivity.getDetails());
			assertEquals(expected, fromContext.getTitle() + " | " + fromContext.getMessage() + " | " + fromContext.getDetails());
		}
	}
}
