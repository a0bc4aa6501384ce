/*
 * Checks how the app uses the device location. The profile edit screen fills its location either
 * from a geocoded fix or from a searched city. The background location service sends the latest
 * fix to the server when its alarm fires. Run.fix feeds fixes, Run.until polls for a condition,
 * and stored reads back what the server kept, so each test ends by comparing server state.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovio.config.Session;
import com.selrovio.service.BackgroundLocationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The device's location (fed to the platform LocationManager) and city search, as the screens and the background service use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest
{
	/**
	 * Shared by both tests so that two names made in the same clock tick still differ.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void editProfileTakesTheGeocodedFixOrASearchedCity() throws Exception
	{
		String name = name();
		int me = Run.register(name).getInt("member_id");
		Run.signIn(name, "secret12");
		// The fix is fed before the edit screen opens, so the screen can use it when "current" is
		// chosen.
		Run.fix(42.3601, -71.0589);
		ActivityProfileEdit edit = Robolectric.buildActivity(ActivityProfileEdit.class).setup().get();
		Run.settle();
		TextView location = edit.findViewById(R.id.profile_edit_txtLocation);

		location.performClick();
		// Choosing the current location reverse-geocodes the fix into city, state and country.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		assertEquals("Boston, Massachusetts, United States", location.getText().toString());

		location.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbOther).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.dialog_location_search_txtLocation)).setText("Chicag");
		ListView places = search.findViewById(R.id.dialog_location_search_lvLocation);
		// The search dialog lists places matching the typed prefix. The test waits until exactly
		// one place is listed before picking it.
		Run.until("places found", () -> places.getAdapter() != null && places.getAdapter().getCount() == 1);
		// A null view at position 0 picks the first listed place.
		places.performItemClick(null, 0, 0);
		assertEquals("Chicago, Illinois, United States", location.getText().toString());
		Run.settle();

		// Saving ends in an AlertDialog, and its positive button closes the edit screen.
		edit.findViewById(R.id.txtActionText).performClick();
		Run.until("saved", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until("screen closed", edit::isFinishing);
		// The server keeps the searched city's name and coordinates, not the device fix set
		// earlier.
		JSONObject stored = stored(me);
		assertEquals("Chicago, Illinois, United States", stored.getString("location"));
		assertEquals(41.8781, stored.getDouble("latitude"), 1e-9);
		assertEquals(-87.6298, stored.getDouble("longitude"), 1e-9);
	}

	@Test
	public void backgroundServiceSendsTheLatestFixOrCancelsItsAlarm() throws Exception
	{
		String name = name();
		int me = Run.register(name).getInt("member_id");
		Run.signIn(name, "secret12");
		// Opening the dashboard schedules the alarm. Its pending intent names the location
		// service, and the test reuses that intent to start the service the way the alarm would.
		Robolectric.buildActivity(ActivityDashboard.class).setup();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(BackgroundLocationService.class.getName(), alarm.getComponent().getClassName());

		// Two fixes in a row; only the later one must reach the server.
		Run.fix(40.0, -105.0);
		Run.fix(39.7392, -104.9903);
		// The service is started with flags 0 and start id 1.
		ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class, alarm).create().startCommand(0, 1);
		// The service stops itself when it is done, so waiting for that stop means the upload has
		// finished.
		Run.until("service stopped", () -> shadowOf(service.get()).isStoppedBySelf());
		assertEquals(39.7392, stored(me).getDouble("latitude"), 1e-9);
		assertEquals(-104.9903, stored(me).getDouble("longitude"), 1e-9);

		// permission revoked since: the next alarm's service stops, sending nothing
		Run.fix(10.0, 10.0);
		// With both location permissions denied, the service stops without sending, so the stored
		// latitude stays at the earlier fix.
		shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		ServiceController<BackgroundLocationService> revoked = Robolectric.buildService(BackgroundLocationService.class, alarm).create().startCommand(0, 1);
		Run.until("service stopped", () -> shadowOf(revoked.get()).isStoppedBySelf());
		assertEquals(39.7392, stored(me).getDouble("latitude"), 1e-9);

		// signed out: the next alarm finds nobody, cancels the alarm and stops
		Session.clear(app);
		// The service is only created, not started with a command, so the signed-out check runs
		// during creation. It stops itself and leaves no alarm scheduled.
		BackgroundLocationService idle = Robolectric.buildService(BackgroundLocationService.class, alarm).create().get();
		assertTrue(shadowOf(idle).isStoppedBySelf());
		assertNull(alarms.getNextScheduledAlarm());
	}

	private static String name()
	{
		// The modulo keeps the number short, and the counter keeps two names apart even when they
		// share a clock reading.
		return "loc" + System.nanoTime() % 100000 + "x" + count++;
	}

	/** The member as the server keeps them. */
	private static JSONObject stored(int member) throws Exception
	{
		// details carries location, latitude and longitude, which the tests compare.
		return Run.api("http://app.example/client/", "getUserDetails", new JSONObject().put("member_id", "" + member)).getJSONObject("details");
	}
}
