/*
 * Exercises the mutual matches tab, which lists members who liked each other and, below them,
 * conversation heads. Each test builds state on the server first: like sends a like, and say sends
 * a message over a separate socket.io client and waits until the server holds it. Only then does
 * the member sign in and open the tab. inbox returns the raw message list as text, so checks on it
 * are substring searches.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.selrovio.config.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.socket.client.IO;
import io.socket.client.Socket;

/** Mutual matches and messages, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest
{
	/**
	 * Shared across the tests so that usernames made in the same clock tick still differ.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();

	private static JSONObject member(String name) throws Exception
	{
		// Only the first name is shown in the lists; the username is generated from the clock and
		// the counter.
		return Run.register("msg" + System.nanoTime() % 100000 + "x" + count++, "first_name", name);
	}

	private static void like(JSONObject a, JSONObject b) throws Exception
	{
		// Status "1" likes b on a's behalf. Two likes in opposite directions make a mutual match;
		// one alone does not.
		Run.api("https://matchapp.example/interest/", "profile_response", new JSONObject().put("member_id", a.getString("member_id"))
				.put("profile_id", b.getString("member_id")).put("status", "1").put("device", "android"));
	}

	private static String inbox(JSONObject m) throws Exception
	{
		// The whole response is turned into one string so callers can look for a text anywhere in
		// it.
		return Run.api("http://datingapp.example/interest/", "message_list", new JSONObject().put("member_id", m.getString("member_id"))).toString();
	}

	/** The other member writes from a socket.io client of their own, as their phone would. */
	private static void say(JSONObject from, JSONObject to, String text) throws Exception
	{
		IO.Options options = new IO.Options();
		// forceNew opens a connection of this socket's own rather than sharing one with another
		// socket to the same host.
		options.forceNew = true;
		Socket s = IO.socket("http://app.example:5010", options);
		JSONObject message = new JSONObject().put("message", text).put("from_id", from.getString("member_id"))
				.put("to_id", to.getString("member_id")).put("is_image", "0");
		// Emitting from the connect handler sends the message only once the socket is connected.
		s.on(Socket.EVENT_CONNECT, args -> s.emit("send message", message));
		s.connect();
		try
		{
			// The emit gives no confirmation here, so the recipient's inbox is polled instead.
			// inbox's checked exception is wrapped because the condition cannot throw it.
			Run.until("stored: " + text, () -> {
				try
				{
					return inbox(to).contains(text);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
		}
		finally
		{
			// Closed in finally so that a timed-out wait does not leave the connection open.
			s.close();
		}
	}

	@Test
	public void matchesAndConversationsAreListedSearchedAndDeleted() throws Exception
	{
		// Usernames differ on every run, but the first names given here are what the lists show.
		JSONObject me = member("Me"), bella = member("Bella"), carl = member("Carl"), dora = member("Dora");
		// Likes in both directions make bella and carl mutual matches.
		for (JSONObject other : new JSONObject[] {bella, carl})
		{
			like(me, other);
			like(other, me);
		}
		// dora only likes me, so she must not appear among the matches.
		like(dora, me);
		// carl writes first and bella second, so both conversations exist before sign-in.
		say(carl, me, "hello from carl");
		say(bella, me, "hi from bella");
		Run.signIn(me.getString("username"), "secret12");
		Session.setMutualMatchesBadge(app, 2); // as the two "Mutual Like" pushes left it

		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtMutualMatches);
		RecyclerView matches = screen.findViewById(R.id.rcylViewMutualMatches);
		SwipeMenuListView heads = screen.findViewById(R.id.rcylViewMessageHead);
		// The adapter counts both matches at once, but the row texts are bound later, hence the
		// wait.
		assertEquals(2, matches.getAdapter().getItemCount());
		Run.until("matches shown", () -> Run.texts(matches).contains("Bella") && Run.texts(matches).contains("Carl"));
		assertFalse(Run.texts(matches).contains("Dora"));
		Run.until("conversations shown", () -> Run.texts(heads).contains("hi from bella") && Run.texts(heads).contains("hello from carl"));
		assertEquals(2, heads.getAdapter().getCount());
		// clear_mutual_notification
		assertEquals(0, Session.getTotalBageCount(app));
		assertEquals(View.GONE, screen.findViewById(R.id.txtActionBadgeCount).getVisibility());

		// The action icon opens the search field. Matching ignores case, so "CAR" finds carl's
		// conversation.
		screen.findViewById(R.id.imgActionIcon).performClick();
		((EditText) screen.findViewById(R.id.txtSearch)).setText("CAR");
		// The filtered list shows a single row.
		Run.until("search result shown", () -> heads.getChildCount() == 1);
		assertTrue(Run.texts(heads).contains("Carl"));
		assertFalse(Run.texts(heads).contains("Bella"));

		// delete the one row found: Carl's, not the first row of the whole list
		Run.swipeMenu(heads, 0);
		// "Yes" confirms the delete prompt opened from the swipe menu.
		Run.tap("Yes");
		Run.settle();
		assertEquals(1, heads.getAdapter().getCount());
		Run.until("list reloaded", () -> Run.texts(heads).contains("Bella") && !Run.texts(heads).contains("Carl"));
		// The delete removes the conversation only from my inbox; carl still has the message.
		assertFalse(inbox(me).contains("hello from carl"));
		assertTrue(inbox(me).contains("hi from bella"));
		assertTrue(inbox(carl).contains("hello from carl"));
	}

	@Test
	public void emptyListsShowTheServersMessages() throws Exception
	{
		// Only me likes eve, so there is no match, and nobody has written.
		JSONObject me = member("Lonely"), eve = member("Eve");
		like(me, eve);
		Run.signIn(me.getString("username"), "secret12");
		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtMutualMatches);
		assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rcylViewMutualMatches)).getAdapter().getItemCount());
		assertEquals(0, ((SwipeMenuListView) screen.findViewById(R.id.rcylViewMessageHead)).getAdapter().getCount());
		// With both lists empty, the two placeholder texts take the place of the lists.
		assertEquals("No mutual matches yet", ((android.widget.TextView) screen.findViewById(R.id.txtMutualMessage)).getText().toString());
		assertEquals("No messages yet", ((android.widget.TextView) screen.findViewById(R.id.txtMessageMessage)).getText().toString());
	}

	@Test
	public void searchTypedBeforeTheListHasArrived() throws Exception
	{
		JSONObject me = member("Me"), bella = member("Bella");
		say(bella, me, "hi from bella");
		Run.signIn(me.getString("username"), "secret12");
		// The dashboard is built directly, not through Run.dashboard, so the search text can be
		// typed before the list request has finished.
		ActivityDashboard screen = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		Run.settle();
		screen.findViewById(R.id.dashboard_txtMutualMatches).performClick();
		// Runs the tab's fragment transaction now so the search and list views exist.
		screen.getSupportFragmentManager().executePendingTransactions();
		screen.findViewById(R.id.imgActionIcon).performClick();
		((EditText) screen.findViewById(R.id.txtSearch)).setText("bel");
		Run.settle();
		SwipeMenuListView heads = screen.findViewById(R.id.rcylViewMessageHead);
		// The list that arrives after the search text was typed must still be filtered by it and
		// show the matching conversation.
		Run.until("conversation shown", () -> Run.texts(heads).contains("hi from bella"));
	}
}
