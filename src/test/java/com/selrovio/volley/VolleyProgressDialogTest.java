/*
 * Starts four requests at once, two with a JSON body and two with a field map, each asking for a
 * progress dialog. It then runs the main looper one task at a time until all four have answered,
 * or thirty seconds have passed. Success and failure both count as an answer. At the end exactly
 * four dialogs must have been shown, and none may still be showing.
 */
package com.selrovio.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/** Calls with a progress bar that overlap each close their own dialog when answered. */
@RunWith(RobolectricTestRunner.class)
public class VolleyProgressDialogTest
{
	/**
	 * Raised by either callback, so only the number of answers matters, not whether the calls
	 * succeeded.
	 */
	private int answered;

	@Test
	public void overlappingCallsCloseEveryDialog() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VolleyResponseListener listener = new VolleyResponseListener()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				answered++;
			}

			@Override
			public void onErrorResponse(VolleyResponseError error)
			{
				answered++;
			}
		};
		JSONObject body = new JSONObject().put("function", "get_settings").put("parameters", new JSONObject().put("member_id", "0"));
		VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", body, true, listener);
		VolleyJsonBodyRequest.execute(activity, "https://app.example/client/", body, true, listener);
		VolleyJsonMapRequest.execute(activity, "https://app-server.example/interest/send_image/", true, new HashMap<String, Object>(), listener);
		VolleyJsonMapRequest.execute(activity, "https://app-server.example/interest/send_image/", true, new HashMap<String, Object>(), listener);
		// The time limit makes a lost answer fail the count assertion instead of looping forever.
		long end = System.currentTimeMillis() + 30000;
		// one task at a time: a dialog left showing keeps the looper busy
		while (answered < 4 && System.currentTimeMillis() < end)
		{
			// When idle, the test sleeps briefly so the network threads can post their answers to
			// the looper.
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(20);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(4, answered);
		// getShownDialogs keeps every dialog shown during the test, so four means one per call,
		// and isShowing being false means each was dismissed.
		assertEquals(4, ShadowDialog.getShownDialogs().size());
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
	}
}
