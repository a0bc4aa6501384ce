/*
 * Delivers pushes to MyGcmListenerService through Run.deliver and checks the app's reaction in
 * three cases. In the first case the app is in the background; in the second it is in the
 * foreground on the dashboard; in the third the sender's chat is open. The foreground helper sets
 * which applies. In the first test the server queues each push under this device's token,
 * Run.nextPush drains it, and the test hands it on. The second test builds its pushes itself to
 * check badge counting. Badge counts are kept in Session and add up across a test's pushes.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.selrovio.config.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Chat and mutual-match pushes the server queued for this device's token, delivered to MyGcmListenerService as the push
 * service would, with the dashboard open. (The call pushes are delivered in CallTest and CallRoomTest.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest
{
	private static final String INTEREST = "http://service.example/interest/";
	/**
	 * Suffix added to each generated name; static, so it keeps increasing across test instances in
	 * the same JVM.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void messageAndMutualMatchPushes() throws Exception
	{
		// The nanoTime remainder and the counter together keep the pair of member names unique per
		// run.
		String name = "push" + System.nanoTime() % 100000 + "x" + count++;
		// Pushes for the member signed in are queued under this token, which nextPush polls.
		String token = Run.deviceToken();
		int me = Run.register(name + "a").getInt("member_id");
		JSONObject other = Run.register(name + "b");
		int them = other.getInt("member_id");
		Run.signIn(name + "a", "secret12");
		ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		// the section's toolbar badge
		TextView badge = dashboard.findViewById(R.id.txtActionBadgeCount);
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// The same message is sent in each of the three cases, always from them to me.
		JSONObject message = new JSONObject().put("from_id", "" + them).put("to_id", "" + me).put("message", "hello").put("device", "android");

		// a message while the app is in the background: a notification that vibrates
		foreground(false);
		// With the process marked IMPORTANCE_CACHED, the push must become a system notification.
		Run.api(INTEREST, "send_message_push", message);
		Run.deliver(Run.nextPush(token));
		// The listener posts this notification with id 1; its text counts new messages and its
		// vibrate pattern is no delay, then 1000 ms, while the Vibrator service itself stays idle.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("1 new message found", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertArrayEquals(new long[] {0, 1000}, notification.vibrate);
		assertFalse(shadowOf(vibrator).isVibrating());

		// in the foreground, on another screen: the badge shows and the phone vibrates
		foreground(true);
		Run.api(INTEREST, "send_message_push", message);
		Run.deliver(Run.nextPush(token));
		// The badge update reaches the dashboard through the main looper, so the looper is idled
		// before the badge is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1", badge.getText().toString());
		assertTrue(shadowOf(vibrator).isVibrating());
		// Moves the main looper's clock on two seconds before the next push, as the later
		// vibration checks expect.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// a mutual match: its badge is added and the dashboard shows the push's message
		Run.api(INTEREST, "profile_response", new JSONObject().put("member_id", "" + me).put("profile_id", "" + them).put("status", "1").put("device", "android"));
		// The second response makes the like mutual; nextPush asserts my token's queue held
		// exactly one push, the match.
		Run.api(INTEREST, "profile_response", new JSONObject().put("member_id", "" + them).put("profile_id", "" + me).put("status", "1").put("device", "android"));
		JSONObject match = Run.nextPush(token);
		assertEquals("Mutual Like", match.getString("alert"));
		Run.deliver(match);
		ShadowLooper.idleMainLooper();
		// The badge goes from 1 to 2 because the match push adds to the message count already
		// shown.
		assertEquals("2", badge.getText().toString());
		assertTrue(Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(match.getString("message")));
		assertTrue(shadowOf(vibrator).isVibrating());
		// The listener also broadcasts MUTUAL_MATCH with the push's message; the first such
		// broadcast sent so far is taken.
		Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "MUTUAL_MATCH".equals(i.getAction())).findFirst().get();
		assertEquals(match.getString("message"), broadcast.getStringExtra("message"));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

		// with that member's chat open, a message from them changes no badge and does not vibrate
		ActivityMessage chat = Robolectric.buildActivity(ActivityMessage.class, new Intent(app, ActivityMessage.class)
				.putExtra("opponent_id", them).putExtra("opponent_name", other.getString("first_name")).putExtra("opponent_image", other.getString("image")))
				.setup().get();
		// Opening the chat lowers Session's total to 1, which leaves the match; waiting for this
		// keeps the next push from landing before that update.
		Run.until("messages read", () -> Session.getTotalBageCount(app) == 1);
		Run.api(INTEREST, "send_message_push", message);
		Run.deliver(Run.nextPush(token));
		ShadowLooper.idleMainLooper();
		// A message from the open chat's member leaves Session's total and the badge as they were
		// and does not vibrate.
		assertEquals(1, Session.getTotalBageCount(app));
		assertEquals("1", badge.getText().toString());
		assertFalse(shadowOf(vibrator).isVibrating());
		chat.onBackPressed();
	}

	@Test
	public void pushesWithoutAVibrateValueStillCount() throws Exception
	{
		foreground(true);
		// Badges arrive as string extras; starting from an empty Session, 3 plus 2 gives the 5
		// checked below, and with no vibrate value in either push nothing vibrates.
		Run.deliver(new JSONObject().put("alert", "Message").put("from_id", "7").put("badge", "3"));
		Run.deliver(new JSONObject().put("alert", "Mutual Like").put("badge", "2").put("message", "A new match"));
		assertEquals(5, Session.getTotalBageCount(app));
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	/** Whether the system counts the app's process as in the foreground. */
	private void foreground(boolean foreground)
	{
		// The app's package serves as both the process name and its only package, with pid 1;
		// importance is the field the helper switches.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[] {app.getPackageName()});
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// The ActivityManager shadow then reports just this one process, so whatever the app reads
		// from running processes sees this importance.
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
	}
}
