/*
 * Registers a member with a last name, signs in and opens the dashboard on its Events section. It
 * then checks three things: the header name, that the fragment's toolbar icon opens the drawer and
 * a drawer row closes it, and that exactly one repeating alarm is set and starts
 * BackgroundLocationService when fired. frames runs the main looper and draws the window between
 * checks, so the drawer's slide can finish before its state is read.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.selrovio.service.BackgroundLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The dashboard's own duties: drawer, header and the location alarm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest
{
	@Test
	public void drawerHeaderAndLocationAlarm() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String name = "dash" + System.nanoTime() % 1000000;
		Run.register(name, "last_name", "Duty");
		Run.signIn(name, "secret12");

		ActivityDashboard dashboard = Run.dashboard(R.id.dashboard_txtEvents);
		// The header joins the name and last name with a space, for example dash123456 Duty.
		assertEquals(name + " Duty", ((TextView) dashboard.findViewById(R.id.dashboard_txtName)).getText().toString());

		// the fragment's toolbar icon asks the dashboard to open the drawer; a row closes it
		DrawerLayout drawer = dashboard.findViewById(R.id.dashboard_drawerLayout);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		dashboard.findViewById(R.id.imgActionHome).performClick();
		frames(dashboard);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		dashboard.findViewById(R.id.dashboard_txtFavorites).performClick();
		frames(dashboard);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// the alarm repeats and starts the location service
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getIntervalMs() > 0);
		// Cleared first, so the service read below can only have been started by the alarm.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(alarm);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundLocationService.class.getName(), service.getComponent().getClassName());
	}

	/** A second of frames drawn as the display would (the drawer slides while it is drawn). */
	private static void frames(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		// Sized to the decor view, so the root must already be laid out: a zero width or height
		// would make createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 60 frames of 16 ms each come to 960 ms, about one second.
		for (int i = 0; i < 60; i++)
		{
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
	}
}
