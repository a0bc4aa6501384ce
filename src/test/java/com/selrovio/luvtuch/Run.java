package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovio.config.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests do in Android's place: idle the main looper, start what the app starts, talk to the servers. */
final class Run
{
	private Run()
	{
	}

	/** Idles the main looper until the condition holds (network answers arrive on other threads). */
	static void until(String what, BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
			{
				return;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The activity the app started last, checked for its class and created as Android would. */
	static <T extends Activity> T started(Class<T> type)
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity started, or null. */
	static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A JSON call as a second client would make it. */
	static JSONObject api(String url, String function, JSONObject parameters) throws Exception
	{
		JSONObject body = new JSONObject();
		body.put("function", function);
		body.put("parameters", parameters);
		body.put("token", "");
		return new JSONObject(http(url, "POST", body.toString()));
	}

	static String http(String url, String method, String body) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = c.getOutputStream())
			{
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream())
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8");
		}
	}

	/** Pushes the servers queued for a device token (and drains them). */
	static JSONArray pushes(String token) throws Exception
	{
		return new JSONObject(http("http://localhost/stubs/push?token=" + token, "GET", null)).getJSONArray("messages");
	}

	/** The device's push token, fetched by RegistrationIntentService as ActivitySplash has it done. */
	static String deviceToken()
	{
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(com.selrovio.gcm.RegistrationIntentService.class).create().startCommand(0, 1);
		until("device token", () -> !Session.getGcmDeviceID(app).isEmpty());
		return Session.getGcmDeviceID(app);
	}

	/** Delivers a push as the push service would: MyGcmListenerService started with the message's fields as string extras. */
	static void deliver(JSONObject push) throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.selrovio.gcm.MyGcmListenerService.class);
		for (java.util.Iterator<String> keys = push.keys(); keys.hasNext();)
		{
			String key = keys.next();
			intent.putExtra(key, push.getString(key));
		}
		intent.putExtra("from", com.selrovio.config.Config.GCM_SENDER_ID);
		Robolectric.buildService(com.selrovio.gcm.MyGcmListenerService.class, intent).create().startCommand(0, 1);
	}

	/** Waits for the server to queue a push for the token; the queue must then hold just that one (drained). */
	static JSONObject nextPush(String token) throws Exception
	{
		JSONArray[] got = {new JSONArray()};
		until("a push for " + token, () ->
		{
			try
			{
				got[0] = pushes(token);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			return got[0].length() > 0;
		});
		assertEquals(got[0].toString(), 1, got[0].length());
		return got[0].getJSONObject(0);
	}

	/** A member made as input: registered as ActivityInterestSelection does (multipart with a picture); name/value pairs override fields. Answers "details". */
	static JSONObject register(String username, String... fields) throws Exception
	{
		Map<String, String> p = new LinkedHashMap<>();
		for (String key : new String[] {"last_name", "phone", "device_token", "facebook_id", "instagram_id", "about_me", "reg_type", "interests"})
		{
			p.put(key, "");
		}
		p.put("first_name", username);
		p.put("email", username + "@mail.example");
		p.put("username", username);
		p.put("password", "secret12");
		p.put("age", "25");
		p.put("dob", "2000-01-01");
		p.put("gender", "Male");
		p.put("location", "Austin, Texas, United States");
		p.put("latitude", "30.2672");
		p.put("longitude", "-97.7431");
		for (int i = 0; i < fields.length; i += 2)
		{
			p.put(fields[i], fields[i + 1]);
		}
		// "pictures", "3" sends image, image2 and image3 as files (one by default)
		int pictures = Integer.parseInt(p.containsKey("pictures") ? p.remove("pictures") : "1");
		String boundary = "run" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : p.entrySet())
		{
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		for (int i = 1; i <= pictures; i++)
		{
			String part = i == 1 ? "image" : "image" + i;
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + username
					+ i + ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(Files.readAllBytes(png(username + i).toPath()));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/client/register/").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream())
		{
			out.write(body.toByteArray());
		}
		try (InputStream in = c.getInputStream())
		{
			JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(answer.toString(), answer.getBoolean("status"));
			return answer.getJSONObject("details");
		}
	}

	/** A small picture file (in the app's cache folder), as a camera or gallery would give. */
	static File png(String name) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Signs a member in on the sign-in screen, so that the app's Session holds them; forgets what it started. */
	static void signIn(String username, String password)
	{
		ActivitySignInWithEmail screen = Robolectric.buildActivity(ActivitySignInWithEmail.class).setup().get();
		((EditText) screen.findViewById(R.id.signIn_txtUsername)).setText(username);
		((EditText) screen.findViewById(R.id.signIn_txtPassword)).setText(password);
		screen.findViewById(R.id.signIn_btnSignIn).performClick();
		until("signed in as " + username, () -> Session.check(screen));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The device has location permission and a fix here (screens that sign in or filter read it). */
	static void fix(double latitude, double longitude)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(location);
	}

	/** The text of the next message dialog the app shows (progress dialogs aside), which is then closed. */
	static String message()
	{
		until("a message dialog", () -> {
			android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
		});
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Waits until every call the app queued on its Volley queue is answered and handed to the app. */
	static void settle() throws Exception
	{
		java.lang.reflect.Method queue = MyApplication.class.getDeclaredMethod("getRequestQueue");
		queue.setAccessible(true);
		java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		java.util.Set<?> calls = (java.util.Set<?>) current.get(queue.invoke(MyApplication.getInstance()));
		until("the app's calls answered", () -> {
			synchronized (calls)
			{
				return calls.isEmpty();
			}
		});
	}

	/** The dashboard of the member signed in, showing the section of this drawer row. */
	static ActivityDashboard dashboard(int row) throws Exception
	{
		ActivityDashboard screen = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		settle();
		screen.findViewById(row).performClick();
		settle();
		return screen;
	}

	/** A finger dragged dx pixels sideways across the view from its middle: down, moves, up. */
	static void swipe(View view, float dx)
	{
		swipe(view, view.getWidth() / 2f, view.getHeight() / 2f, dx);
	}

	/** The same from (x, y) in the view; dx 0 is a tap. */
	static void swipe(View view, float x, float y, float dx)
	{
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
		{
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list's row open from its right edge to its left, as a finger does, and taps the first menu button. */
	static void swipeMenu(com.baoyz.swipemenulistview.SwipeMenuListView list, int position)
	{
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		swipe(list, list.getWidth() - 1, y, 2 - list.getWidth());
		swipe(list, list.getWidth() - 10, y, 0);
	}

	/** Clicks the button with this text in the dialog shown last (CommonView's choice dialogs). */
	static void tap(String text)
	{
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing for " + text, dialog != null && dialog.isShowing());
		View button = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
	}

	/** The button with this text under a view, or null. */
	static View find(View view, String text)
	{
		if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equals(text))
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/** What the servers printed so far. */
	static String serverLog() throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.log"))), StandardCharsets.UTF_8);
	}

	/** Every text shown under a view. */
	static String texts(View view)
	{
		StringBuilder b = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE)
		{
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			{
				b.append(((TextView) view).getText()).append('\n');
			}
			if (view instanceof ViewGroup)
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				{
					b.append(texts(((ViewGroup) view).getChildAt(i)));
				}
			}
		}
		return b.toString();
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	static File picture(Activity activity, String name) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
