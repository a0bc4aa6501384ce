/*
 * Drives the dashboard's settings section against the app's server. Each test first registers and
 * signs in a new member through signedIn. One test flips two switches, saves, reads the stored
 * values back with getSettingsInfo and reopens the section to see them loaded. The other opens the
 * privacy page and logs out.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selrovio.config.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Settings, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest
{
	/**
	 * Static, so it keeps rising across calls; together with the last five digits of
	 * System.nanoTime it keeps usernames apart, e.g. digits 12345 and count 0 give "set12345x0".
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Signs in with the registration's username and the password "secret12", then returns the
	 * registration reply, whose username and member_id the tests read.
	 */
	private static JSONObject signedIn() throws Exception
	{
		JSONObject me = Run.register("set" + System.nanoTime() % 100000 + "x" + count++);
		Run.signIn(me.getString("username"), "secret12");
		return me;
	}

	/**
	 * Throws ClassCastException if the view with that id is not a CompoundButton.
	 */
	private static boolean on(ActivityDashboard screen, int id)
	{
		return ((CompoundButton) screen.findViewById(id)).isChecked();
	}

	@Test
	public void switchesAreSavedAndLoadedAgain() throws Exception
	{
		JSONObject me = signedIn();
		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtSettings);
		// A new member starts with all three switches on.
		assertTrue(on(screen, R.id.settings_switchNewMatches));
		assertTrue(on(screen, R.id.settings_switchMessages));
		assertTrue(on(screen, R.id.settings_switchInAppVibration));

		// Each click toggles, so messages and vibration go off while new matches stays on; the
		// action bar text then saves once Yes is tapped.
		screen.findViewById(R.id.settings_switchMessages).performClick();
		screen.findViewById(R.id.settings_switchInAppVibration).performClick();
		screen.findViewById(R.id.txtActionText).performClick();
		Run.tap("Yes");
		Run.settle();
		assertTrue(Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Settings saved"));
		Run.tap("OK");
		// Read straight from the server, so this checks what was stored and not what the screen
		// shows; switches are stored as "Yes" or "No".
		JSONObject saved = Run.api("http://app.example/client/", "getSettingsInfo",
				new JSONObject().put("member_id", me.getString("member_id"))).getJSONObject("details");
		assertEquals("Yes", saved.getString("new_matches"));
		assertEquals("No", saved.getString("messages"));
		assertEquals("No", saved.getString("in_app_vibrations"));

		// the section opened again loads them from the server
		screen.findViewById(R.id.dashboard_txtSettings).performClick();
		Run.settle();
		assertTrue(on(screen, R.id.settings_switchNewMatches));
		assertFalse(on(screen, R.id.settings_switchMessages));
		assertFalse(on(screen, R.id.settings_switchInAppVibration));
	}

	@Test
	public void pagesOpenAndLogOutEndsTheSession() throws Exception
	{
		signedIn();
		// Taken before logging out, so the last assertion can show that logout leaves the push
		// token in place.
		String token = Session.getGcmDeviceID(app);
		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtSettings);
		screen.findViewById(R.id.settings_txtPrivacyPolicy).performClick();
		WebActivity page = Run.started(WebActivity.class);
		assertEquals("Privacy Policy", ((TextView) page.findViewById(R.id.txtActionTitle)).getText().toString());
		assertEquals("http://app.example/interest/page_view/2", shadowOf((WebView) page.findViewById(R.id.web_webView)).getLastLoadedUrl());

		// Logout needs the Yes confirmation; after it the dashboard finishes, the home screen
		// starts and the session check fails.
		screen.findViewById(R.id.settings_txtLogOut).performClick();
		Run.tap("Yes");
		Run.settle();
		Run.started(ActivityHome.class);
		assertTrue(screen.isFinishing());
		assertFalse(Session.check(app));
		assertEquals(token, Session.getGcmDeviceID(app));
	}
}
