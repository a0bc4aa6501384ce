/*
 * Drives ActivityMessage under Robolectric against a live chat server, while the other members
 * talk through socket.io clients of their own. members registers fresh accounts and signs the
 * first one in on the app. phone joins another member to the pair and returns once that member's
 * chat history has come back. open starts the screen with the extras the inbox passes and waits
 * for its loading dialog to close. Every socket opened is kept in sockets, so close can shut them
 * after each test. The tests then cover history and read marks, text in both directions, paging
 * older messages, sending a picture, and leaving the screen.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selrovio.adapter.MessageListAdapter;
import com.selrovio.config.Config;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.selrovio.model.MessageModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/** The chat: ActivityMessage against the chat server, with the other member on a socket.io client of their own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest
{
	/**
	 * Static, so names made close together in time still differ: count only ever grows.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each socket that phone opens is added here and closed after the test, so no connection
	 * carries over into the next test.
	 */
	private final List<Socket> sockets = new ArrayList<>();

	@After
	public void close()
	{
		for (Socket s : sockets)
			s.close();
	}

	/** Members a (signed in on the app), b and c, made for this run. */
	private JSONObject[] members(int n) throws Exception
	{
		JSONObject[] m = new JSONObject[n];
		for (int i = 0; i < n; i++)
			m[i] = Run.register("chat" + System.nanoTime() % 100000 + "x" + count++);
		// Only m[0] signs in on the app; every other member acts only through a phone socket.
		Run.signIn(m[0].getString("username"), "secret12");
		return m;
	}

	/** The other member's phone: signed in to the pair by "add user", collecting every "receive message". */
	private static final class Phone
	{
		/**
		 * Filled on the socket's event thread and read on the test thread, hence the synchronized
		 * list.
		 */
		final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());
		Socket socket;
	}

	private Phone phone(JSONObject me, JSONObject other) throws Exception
	{
		Phone phone = new Phone();
		List<Object> history = Collections.synchronizedList(new ArrayList<>());
		IO.Options options = new IO.Options();
		// forceNew gives each phone its own connection, so two phones in one test do not share a
		// manager.
		options.forceNew = true;
		Socket s = phone.socket = IO.socket("http://app.example:5010", options);
		sockets.add(s);
		s.on("receive message", args -> phone.got.add((JSONObject) args[0]));
		s.on("chat history", args -> history.add(args[0]));
		// The member id goes both as username and as from_id. pageno "0" asks for the first page
		// of the pair's history.
		JSONObject addUser = new JSONObject().put("username", me.getString("member_id")).put("from_id", me.getString("member_id"))
				.put("to_id", other.getString("member_id")).put("pageno", "0");
		// Emitting from the connect handler sends the join only once the connection is up, and
		// sends it again after any reconnect.
		s.on(Socket.EVENT_CONNECT, args -> s.emit("add user", addUser));
		s.connect();
		// The history reply shows the server has handled the join, so callers can send straight
		// away.
		Run.until("chat history at the phone", () -> !history.isEmpty());
		return phone;
	}

	/** The phone sends a text and waits for the server's echo. */
	private static void say(Phone phone, JSONObject from, JSONObject to, String text) throws Exception
	{
		// The size is taken before emitting, so the wait below ends on this message's echo and not
		// on one collected earlier.
		int n = phone.got.size();
		phone.socket.emit("send message", new JSONObject().put("message", text)
				.put("from_id", from.getInt("member_id")).put("to_id", to.getInt("member_id")).put("is_image", "0"));
		Run.until("echo of " + text, () -> phone.got.size() > n);
	}

	/** The chat opened as the inbox opens it, shown once the history has come. */
	private ActivityMessage open(JSONObject other) throws Exception
	{
		Intent intent = new Intent(app, ActivityMessage.class).putExtra("opponent_name", other.getString("first_name"))
				.putExtra("opponent_image", other.getString("image")).putExtra("opponent_id", other.getInt("member_id"));
		ActivityMessage screen = Robolectric.buildActivity(ActivityMessage.class, intent).setup().get();
		// The screen's dialog closing is taken as the moment its history has arrived.
		Run.until("chat history", () -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	private static List<MessageModel> rows(Activity screen)
	{
		// Reads the adapter's data, not the views, so rows count even before they are laid out.
		return ((MessageListAdapter) ((RecyclerView) screen.findViewById(R.id.rcvMessageList)).getAdapter()).getData();
	}

	private static String shown(Activity screen)
	{
		return Run.texts(screen.findViewById(R.id.rcvMessageList));
	}

	/** The message box (the rows have a txtMessage too). */
	private static EditText box(Activity screen)
	{
		// Searches under the send button's parent, because a message row also has a txtMessage and
		// a search from the activity root could find that one first.
		return ((View) screen.findViewById(R.id.imgBtnSend).getParent()).findViewById(R.id.txtMessage);
	}

	private static void send(Activity screen, String text)
	{
		box(screen).setText(text);
		screen.findViewById(R.id.imgBtnSend).performClick();
	}

	private static void click(View view, String text)
	{
		// Walks the tree depth first and clicks every Button whose text matches, not only the
		// first one found.
		if (view instanceof Button && ((Button) view).getText().toString().equals(text))
			view.performClick();
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				click(((ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void openingShowsHistoryAndMarksItRead() throws Exception
	{
		// Here a is signed in, b is the partner, and c is an outsider whose message must stay off
		// b's chat.
		JSONObject[] m = members(3);
		Phone b = phone(m[1], m[0]);
		say(b, m[1], m[0], "hello from b");
		say(b, m[1], m[0], "are you there");
		say(phone(m[2], m[0]), m[2], m[0], "c writes too");

		ActivityMessage screen = open(m[1]);
		Run.until("history shown", () -> shown(screen).contains("hello from b") && shown(screen).contains("are you there"));
		assertFalse(shown(screen).contains("c writes too"));
		// Row 0 is b's oldest message, so for a it is incoming.
		assertTrue(rows(screen).get(0).is_incoming());
		assertTrue(Config.isMessageScreen);
		assertEquals(m[1].getInt("member_id"), Config.currentChattingProfile);
		// read_message: b's messages are read, c's one is the badge left
		Run.until("message badge from the server", () -> Session.getTotalBageCount(app) == 1);
	}

	@Test
	public void textGoesBothWays() throws Exception
	{
		JSONObject[] m = members(3);
		// c joins before the screen opens, so its message later reaches a while this chat is
		// showing.
		Phone c = phone(m[2], m[0]);
		Phone b = phone(m[1], m[0]);
		ActivityMessage screen = open(m[1]);

		// the app sends a text Java-escaped: it arrives, and comes back in the history, as typed
		String typed = "Meet me at \"Cafe Lumen\" at 8 \uD83D\uDE0A\nok?";
		// The empty send comes first. b's first received message must still be the typed text, so
		// the empty send must produce nothing.
		send(screen, "");
		send(screen, typed);
		Run.until("b gets it", () -> !b.got.isEmpty());
		assertEquals(typed, b.got.get(0).getString("message"));
		assertEquals(m[0].getInt("member_id"), b.got.get(0).getInt("from_id"));
		assertEquals("", box(screen).getText().toString());
		Run.until("sent text shown from the history", () -> shown(screen).contains(typed));
		// b's inbox from the API holds the same text with a as the member, so the server stored it
		// unchanged.
		JSONArray inbox = Run.api("http://datingapp.example/interest/", "message_list",
				new JSONObject().put("member_id", m[1].getString("member_id"))).getJSONArray("details");
		assertEquals(typed, inbox.getJSONObject(0).getString("message"));
		assertEquals(m[0].getInt("member_id"), inbox.getJSONObject(0).getInt("member_id"));

		// a message of another member to a is not for this screen
		say(c, m[2], m[0], "c interrupts");
		// b's answer changes the list on the main thread only (the test thread, which waits here without idling)
		b.socket.emit("send message", new JSONObject().put("message", "hi a")
				.put("from_id", m[1].getInt("member_id")).put("to_id", m[0].getInt("member_id")).put("is_image", "0"));
		// Sleeps for up to 2 s without running the main looper. The count must stay at 1, which
		// shows the socket thread does not touch the list itself.
		for (long end = System.currentTimeMillis() + 2000; rows(screen).size() == 1 && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals(1, rows(screen).size());
		Run.until("b's answer shown", () -> shown(screen).contains("hi a"));
		assertFalse(shown(screen).contains("c interrupts"));
		// Exactly two rows: a's text and b's answer. c's message added none.
		assertEquals(2, rows(screen).size());
	}

	@Test
	public void pullingLoadsOlderMessages() throws Exception
	{
		JSONObject[] m = members(2);
		Phone b = phone(m[1], m[0]);
		// Sends 21 messages, old 0 to old 20, one more than the first page holds.
		for (int i = 0; i <= 20; i++)
			say(b, m[1], m[0], "old " + i);
		ActivityMessage screen = open(m[1]);
		Run.until("newest page", () -> rows(screen).size() == 20);
		// The first page holds the newest 20, so it starts at old 1 and leaves old 0 for the next
		// page.
		assertEquals("old 1", rows(screen).get(0).getMessage());

		// The private refresh listener is fetched by reflection and called directly, instead of
		// performing a pull gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRMessageList))).onRefresh();
		Run.until("older page", () -> rows(screen).size() == 21);
		// The older page is put in front of the rows already there: index 0 is old 0 and index 20
		// is old 20.
		assertEquals("old 0", rows(screen).get(0).getMessage());
		assertEquals("old 20", rows(screen).get(20).getMessage());
		// the screen scrolls to the top 10 ms on, and the list is laid out on a later frame
		Run.until("oldest shown", () ->
		{
			// Advances the main looper by 20 ms on each poll, so the delayed scroll and the layout
			// after it both get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return shown(screen).contains("old 0\n");
		});
	}

	@Test
	public void pictureIsUploadedSentAndShown() throws Exception
	{
		JSONObject[] m = members(2);
		UserModel user = Session.getDetails(app);
		user.setSubscription_id(3); // the paid plan: no server way to it
		// Saved before open, so the screen starts with the paid plan already in the session.
		Session.save(app, user);
		Phone b = phone(m[1], m[0]);
		ActivityMessage screen = open(m[1]);

		// Granted before the tap, so choosing the gallery goes straight to the pick intent.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		screen.findViewById(R.id.imgBtnCamera).performClick();
		Run.tap(app.getString(R.string.gallery));
		Intent pick = Run.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = Run.png("gallery" + count);
		// Robolectric does not deliver activity results on its own, so each result here is handed
		// back to the screen by hand.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// The picked file leads the screen to start the cropper. Its Crop button's result is then
		// passed back the same way.
		CropImageActivity crop = Run.started(CropImageActivity.class);
		click(crop.getWindow().getDecorView(), "Crop");
		shadowOf(screen).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		ActivityMessageImage upload = Run.started(ActivityMessageImage.class);
		upload.findViewById(R.id.ivSend).performClick();
		Run.until("uploaded", upload::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
		String url = shadowOf(upload).getResultIntent().getStringExtra("URL");
		// The file name carries sender then receiver: a with id 12 and b with id 34 give
		// chat_12_34_. The url doubles as the assertion message.
		assertTrue(url, url.contains("chat_" + m[0].getInt("member_id") + "_" + m[1].getInt("member_id") + "_"));
		try (InputStream in = new URL(url).openStream())
		{
			// The bytes downloaded from the returned url must equal the picture file.
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
		shadowOf(screen).receiveResult(upload.getIntent(), Activity.RESULT_OK, shadowOf(upload).getResultIntent());

		Run.until("b gets the picture", () -> !b.got.isEmpty());
		assertEquals(url, b.got.get(0).getString("message"));
		// is_image comes back as the number 1, though phones send "0" as a string.
		assertEquals(1, b.got.get(0).getInt("is_image"));
		MessageModel last = rows(screen).get(rows(screen).size() - 1);
		assertTrue(last.is_image());
		assertEquals(url, last.getMessage());
		Run.until("picture shown", () -> screen.findViewById(R.id.rcvMessageList).findViewById(R.id.imgMessage) != null);
	}

	@Test
	public void leavingDisconnectsAndClearsTheOpenChat() throws Exception
	{
		JSONObject[] m = members(2);
		ActivityMessage screen = open(m[1]);
		// Pressing Back must finish the screen and set the open-chat statics back to false and 0.
		screen.onBackPressed();
		Run.until("screen closed", screen::isFinishing);
		assertFalse(Config.isMessageScreen);
		assertEquals(0, Config.currentChattingProfile);
	}
}
