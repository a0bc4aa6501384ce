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
		String boundary = "run" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : p.entrySet())
		{
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"" + username
				+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(Files.readAllBytes(png(username).toPath()));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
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
