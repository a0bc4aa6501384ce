/*
 * Starts the app the way the launcher does and follows it to the home screen. The launch intent
 * must name ActivitySplash, and setting that activity up must start RegistrationIntentService.
 * Then three seconds of main-looper time pass, after which the splash must be finishing and
 * ActivityHome must have been started. The home screen's texts and a picture of it are printed,
 * not asserted.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selrovio.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: the launcher's splash fetches the push token and, three seconds on, opens the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
	@Test
	public void launcherReachesHome() throws Exception
	{
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selrovio.luvtuch");
		assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
		ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

		// Advances the paused main looper's clock and runs the tasks that come due; with less time
		// the splash would still be open.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		ActivityHome home = Run.started(ActivityHome.class);

		System.out.println("Reached " + home.getClass().getSimpleName() + ", showing:\n"
				+ Run.texts(home.findViewById(android.R.id.content)) + "picture: " + Run.picture(home, "home").getAbsolutePath());
	}
}
