/*
 * Each test registers a fresh pair with members(), then drives the dialing or ringing screens.
 * open() builds an activity step by step with its pulse animations cleared, finished() waits for
 * it to end and destroys it, and next() checks which activity was started. The other member acts
 * through Run.api on CALLS, and pushes are read and handed back to this device by hand. ended and
 * params are shared with CallRoomTest.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selrovio.config.Config;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Video calls between this device's member and another one, who acts over http and has a push token of their own: the
 * dialing screen and the ringing screen, with the pushes delivered as the push service would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest
{
	/**
	 * Base URL of the call API, also used by CallRoomTest.
	 */
	static final String CALLS = "http://calls.example/opentok/";
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * otherName is the first name returned at registration, which the screens are expected to
	 * show.
	 */
	private String token, phone, otherName;
	private int me, other;

	@After
	public void close()
	{
		// Destroys screens a test left open, so none outlive it.
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
	}

	@Test
	public void callFromProfileIsAccepted() throws Exception
	{
		members();
		ActivityProfileOthers profile = open(ActivityProfileOthers.class, new Intent(app, ActivityProfileOthers.class).putExtra("profile_id", other));
		// Profile data loads asynchronously, so the test waits for the name before tapping the
		// video call button.
		Run.until("profile shown", () -> text(profile, R.id.profile_other_txtName).equals(otherName));
		profile.findViewById(R.id.profile_other_imgBtnVideoCall).performClick();
		ActivityVideoCallMakingScreen dialing = open(ActivityVideoCallMakingScreen.class, next(ActivityVideoCallMakingScreen.class));

		// The other member joins as callee with the call_id from the ring, which is expected to
		// push the acceptance to this device.
		JSONObject joined = Run.api(CALLS, "join_session", params("from_id", me, "to_id", other, "call_id", rung()));
		JSONObject accepted = Run.nextPush(token);
		assertEquals("Call accepted", accepted.getString("alert"));
		Run.deliver(accepted);
		// Delivering the acceptance must finish the dialing screen and start the room with the
		// caller's extras.
		finished("room opened", dialing);
		Intent room = next(ActivityVideoCallRoom.class);
		assertEquals(joined.getString("session_id"), room.getStringExtra("session_id"));
		assertEquals(joined.getInt("call_id"), room.getIntExtra("call_id", 0));
		assertEquals(other, room.getIntExtra("opponent_id", 0));
		assertTrue(room.getBooleanExtra("is_call_maker", false));
	}

	@Test
	public void unansweredHungUpAndRejectedCallsEnd() throws Exception
	{
		members();
		// Taken before the first dial, so the later sleep ends just after the dialing time for
		// that first call.
		long dialed = System.currentTimeMillis();
		// This call is left ringing until its dialing time runs out.
		ActivityVideoCallMakingScreen unanswered = dial();
		int first = rung();

		ActivityVideoCallMakingScreen hungUp = dial();
		int second = rung();
		hungUp.findViewById(R.id.btnEndCall).performClick();
		finished("hung up", hungUp);
		// Hanging up sends the end notice to the other member.
		ended(phone, me, second);

		ActivityVideoCallMakingScreen rejected = dial();
		int third = rung();
		// The other member cancels over http. The push this sends to this device is checked, then
		// delivered, and the screen must show Rejected.
		Run.api(CALLS, "cancel_session", params("member_id", other, "profile_id", me, "call_id", third));
		Run.deliver(ended(token, other, third));
		finished("rejected", rejected);
		assertEquals("Rejected", text(rejected, R.id.tvStatus));

		// The unanswered screen is still open after the other two calls have ended.
		assertFalse(unanswered.isFinishing());
		// Waits in real time for whatever remains of VIDEO_CALL_DIALING_TIME. Math.max is needed
		// because Thread.sleep throws on a negative argument.
		Thread.sleep(Math.max(0, dialed + Config.VIDEO_CALL_DIALING_TIME - System.currentTimeMillis()));
		finished("no answer", unanswered);
		assertEquals("No answer", text(unanswered, R.id.tvStatus));
		ended(phone, me, first);
	}

	@Test
	public void incomingCallIsAnsweredRejectedOrCallerHangsUp() throws Exception
	{
		members();
		JSONObject call = ring();
		ActivityVideoCallReceiverScreen answered = ringing();
		answered.findViewById(R.id.ivAccept).performClick();
		finished("answered", answered);
		Intent room = next(ActivityVideoCallRoom.class);
		assertEquals(call.getString("session_id"), room.getStringExtra("session_id"));
		assertEquals(other, room.getIntExtra("opponent_id", 0));
		// Answering makes this device the callee. The default of true means the assertion passes
		// only if the extra is really present and false.
		assertFalse(room.getBooleanExtra("is_call_maker", true));
		// Answering pushes the acceptance to the caller, sent from this member.
		JSONObject accepted = Run.nextPush(phone);
		assertEquals("Call accepted", accepted.getString("alert"));
		assertEquals(me, accepted.getInt("from_id"));

		call = ring();
		ActivityVideoCallReceiverScreen rejected = ringing();
		rejected.findViewById(R.id.ivReject).performClick();
		finished("rejected", rejected);
		// Rejecting sends the end notice to the caller.
		ended(phone, me, call.getInt("call_id"));

		call = ring();
		ActivityVideoCallReceiverScreen missed = ringing();
		Run.api(CALLS, "cancel_session", params("member_id", other, "profile_id", me, "call_id", call.getInt("call_id")));
		Run.deliver(ended(token, other, call.getInt("call_id")));
		finished("caller hung up", missed);
		// When the caller hangs up, the ringing screen shows Disconnected and then closes.
		assertEquals("Disconnected", text(missed, R.id.tvAction));
	}

	/** This device signed in as one member, and the other member registered with a push token of their own. */
	private void members() throws Exception
	{
		// Five digits of nanoTime plus the static counter keep names distinct between tests.
		String name = "call" + System.nanoTime() % 100000 + "x" + count++;
		phone = "phone-" + name;
		token = Run.deviceToken();
		me = Run.register(name + "a").getInt("member_id");
		// Registering with device_token binds the other member's pushes to phone.
		JSONObject them = Run.register(name + "b", "device_token", phone);
		other = them.getInt("member_id");
		otherName = them.getString("first_name");
		Run.signIn(name + "a", "secret12");
	}

	/** The dialing screen opened as the other member's profile opens it. */
	private ActivityVideoCallMakingScreen dial()
	{
		// The screen creates the call itself, which is why rung reads the ring push afterwards.
		return open(ActivityVideoCallMakingScreen.class, new Intent(app, ActivityVideoCallMakingScreen.class)
				.putExtra("from_id", me).putExtra("to_id", other).putExtra("to_url", "").putExtra("to_name", otherName));
	}

	/** Waits for the other phone to ring and for the dialing screen to have the server's answer (which shows nowhere on screen). */
	private int rung() throws Exception
	{
		JSONObject ring = Run.nextPush(phone);
		assertEquals("Video call", ring.getString("alert"));
		assertEquals(me, ring.getInt("from_id"));
		Run.settle();
		// The call_id from the ring identifies this call in later cancel and end checks.
		return ring.getInt("call_id");
	}

	/** The other member calls this device. */
	private JSONObject ring() throws Exception
	{
		// The other member is the caller here, so the ring push goes to this device's token.
		return Run.api(CALLS, "create_session", params("from_id", other, "to_id", me));
	}

	/** The call's push delivered: the ringing screen it opens. */
	private ActivityVideoCallReceiverScreen ringing() throws Exception
	{
		// Delivering the ring push is what starts the ringing screen, which must show the caller's
		// name.
		Run.deliver(Run.nextPush(token));
		ActivityVideoCallReceiverScreen screen = open(ActivityVideoCallReceiverScreen.class, next(ActivityVideoCallReceiverScreen.class));
		assertEquals(otherName, text(screen, R.id.tvName));
		return screen;
	}

	/** Checks that the server told a token's member that a call has ended, by whom. */
	static JSONObject ended(String token, int by, int call) throws Exception
	{
		// Reads the token's next push, consuming it. It is returned so a caller can deliver it to
		// this device.
		JSONObject push = Run.nextPush(token);
		assertEquals("Call ended", push.getString("alert"));
		assertEquals(by, push.getInt("from_id"));
		assertEquals(call, push.getInt("call_id"));
		return push;
	}

	/**
	 * Builds a request body from alternating keys and values, turning every value into a string
	 * and adding device android. For example, params("from_id", 7, "to_id", 9) gives device
	 * android, from_id "7" and to_id "9". An odd argument count throws
	 * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
	 * key keeps its last value.
	 */
	static JSONObject params(Object... kv) throws Exception
	{
		JSONObject p = new JSONObject().put("device", "android");
		for (int i = 0; i < kv.length; i += 2)
			p.put((String) kv[i], kv[i + 1].toString());
		return p;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent)
	{
		// Only create() runs first, so the pulse views exist but the looper has not yet idled over
		// their animations.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).create();
		// the call screens' pulse repeats forever, which idling the main looper would chase without end
		for (int id : new int[] {R.id.ivCallingProgress, R.id.ivAnimation})
		{
			View pulse = c.get().findViewById(id);
			// Screens without one of these views are skipped.
			if (pulse != null)
				pulse.clearAnimation();
		}
		// The rest of the lifecycle, up to being the top resumed activity, as a launched screen
		// would go through.
		c.start().postCreate(null).resume().visible().topActivityResumed(true);
		opened.add(c);
		return c.get();
	}

	/** Waits for a screen to finish, then destroys it as Android would. */
	private void finished(String what, Activity activity)
	{
		Run.until(what, activity::isFinishing);
		// Returning right after remove ends the loop before the list is iterated again, so no
		// ConcurrentModificationException occurs. A screen missing from opened is not destroyed.
		for (ActivityController<?> c : opened)
			if (c.get() == activity)
			{
				c.pause().stop().destroy();
				opened.remove(c);
				return;
			}
	}

	private static Intent next(Class<?> type)
	{
		// Consumes the next started intent; null means nothing was started.
		Intent intent = Run.nextStarted();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity activity, int id)
	{
		// The cast fails if the id is not a TextView, and a missing view throws
		// NullPointerException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
