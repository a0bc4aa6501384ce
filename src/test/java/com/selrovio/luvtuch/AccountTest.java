/*
 * Drives the account screens under Robolectric: each activity is built with setup(), its views are
 * clicked, and EditText fields are filled and read through type and error. Run supplies the next
 * started intent, the last shown message, direct API calls and pushes. Member names carry a
 * nanoTime suffix, so each run registers names unlikely to exist already.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.selrovio.config.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Home, sign-up's first step and sign-in with email, against the servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest
{
	/**
	 * Base URL for the one direct client call, getUserDetails, made while checking sign-in.
	 */
	private static final String CLIENT = "http://app.example/client/";

	/**
	 * Replaces the whole field text; the cast fails if the id is not an EditText.
	 */
	static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns the validation error set on the field, or null when none is shown, so assertions
	 * compare plain strings.
	 */
	static String error(Activity screen, int id)
	{
		CharSequence error = ((EditText) screen.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void homeLeadsToSignInAndSignUpAndBackEndsTheApp()
	{
		// setup() runs create through resume and makes the activity visible, so click handlers are
		// live.
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.home_btnSignIn).performClick();
		assertEquals(ActivitySignInWithEmail.class.getName(), Run.nextStarted().getComponent().getClassName());
		// Opening sign-in also finishes home.
		assertTrue(home.isFinishing());

		// Back on sign-in opens home, clearing what lies above an older one.
		ActivitySignInWithEmail signIn = Robolectric.buildActivity(ActivitySignInWithEmail.class).setup().get();
		signIn.onBackPressed();
		Intent back = Run.nextStarted();
		assertEquals(ActivityHome.class.getName(), back.getComponent().getClassName());
		// Masking checks only that CLEAR_TOP is set, whatever other flags are present.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(signIn.isFinishing());

		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.findViewById(R.id.home_btnSignUpWithEmail).performClick();
		assertEquals(ActivitySignUpWithEmail.class.getName(), Run.nextStarted().getComponent().getClassName());

		home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		home.onBackPressed();
		Intent exit = Run.nextStarted();
		// Not started here: the splash ends the process on this extra.
		assertEquals(ActivitySplash.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(home.isFinishing());
	}

	@Test
	public void signUpChecksFieldsThenAsksTheServer() throws Exception
	{
		// The modulo limits the suffix to eight digits. taken is registered first, so the server
		// already knows that name.
		String taken = "taken" + System.nanoTime() % 100000000;
		Run.register(taken);
		ActivitySignUpWithEmail signUp = Robolectric.buildActivity(ActivitySignUpWithEmail.class).setup().get();
		// split with limit -1 keeps trailing empty pieces, so the count is occurrences plus one.
		// Taking it before any click as a baseline makes earlier requests in the log irrelevant.
		int asked = Run.serverLog().split("checkEmailUsernameExist", -1).length;

		type(signUp, R.id.signUp_txtEmail, "fresh@mail.example");
		type(signUp, R.id.signUp_txtPassword, "secret12");
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		// An empty username is flagged on the field itself.
		assertEquals("This field is required", error(signUp, R.id.signUp_txtUsername));

		type(signUp, R.id.signUp_txtUsername, "fresh" + taken);
		type(signUp, R.id.signUp_txtEmail, "fresh@mail");
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		assertEquals("Please enter a valid email address", error(signUp, R.id.signUp_txtEmail));

		type(signUp, R.id.signUp_txtEmail, "fresh" + taken + "@mail.example");
		// Five characters is one short of the minimum the expected message states.
		type(signUp, R.id.signUp_txtPassword, "12345");
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		assertEquals("Password must be at least 6 characters", error(signUp, R.id.signUp_txtPassword));

		type(signUp, R.id.signUp_txtPassword, "secret12");
		type(signUp, R.id.signUp_txtUsername, taken);
		// With every field valid, the server is asked. A taken username comes back as a dialog
		// message, not as a field error.
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		assertEquals("This username is already taken", Run.message());

		type(signUp, R.id.signUp_txtUsername, "fresh" + taken);
		// The uppercase form of the address is expected to count as registered, so case must not
		// matter to that check.
		type(signUp, R.id.signUp_txtEmail, taken.toUpperCase() + "@mail.example");
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		assertEquals("This email is already registered", Run.message());

		// Neither rejection led to another screen.
		assertNull(Run.nextStarted());
		// Only the two complete forms reached the server.
		assertEquals(asked + 2, Run.serverLog().split("checkEmailUsernameExist", -1).length);
	}

	@Test
	public void signInSendsTheDeviceTokenAndTheFix() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String name = "signin" + System.nanoTime() % 100000000;
		// The second member exists only to send the push at the end.
		int id = Run.register(name).getInt("member_id");
		int sender = Run.register("to" + name).getInt("member_id");
		// This device's token; the push count for it is read at the end.
		String token = Run.deviceToken();
		// Permissions and a simulated GPS fix are set before the screen opens, so sign-in can read
		// a location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.8781);
		fix.setLongitude(-87.6298);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		ActivitySignInWithEmail signIn = Robolectric.buildActivity(ActivitySignInWithEmail.class).setup().get();
		type(signIn, R.id.signIn_txtUsername, name);
		type(signIn, R.id.signIn_txtPassword, "wrong123");
		signIn.findViewById(R.id.signIn_btnSignIn).performClick();
		assertEquals("Invalid username or password", Run.message());
		// A wrong password leaves no session and keeps the screen open.
		assertTrue(!Session.check(app) && !signIn.isFinishing());

		type(signIn, R.id.signIn_txtPassword, "secret12");
		signIn.findViewById(R.id.signIn_btnSignIn).performClick();
		// Sign-in completes asynchronously, so the test waits for the screen to finish before
		// checking the dashboard and the stored session.
		Run.until("dashboard", () -> signIn.isFinishing());
		Run.started(ActivityDashboard.class);
		assertEquals(id, Session.getDetails(app).getMember_id());
		assertEquals(name, Session.getDetails(app).getUsername());

		// Reading the member back from the server shows the login carried the fix; the 1e-6
		// tolerance allows for stored precision.
		JSONObject details = Run.api(CLIENT, "getUserDetails", new JSONObject().put("member_id", "" + id)).getJSONObject("details");
		assertEquals(41.8781, details.getDouble("latitude"), 1e-6);
		assertEquals(-87.6298, details.getDouble("longitude"), 1e-6);
		// The server now sends this member's pushes to the device token the login carried.
		Run.api("http://app.example/interest/", "send_message_push", new JSONObject().put("from_id", "" + sender)
				.put("to_id", "" + id).put("message", "hello").put("device", "android"));
		// Exactly one push is queued for the token.
		assertEquals(1, Run.pushes(token).length());
	}
}
