/*
 * Checks the dashboard's Favourites section against the server's interest API. Members are
 * registered with chosen first names and places, and favourites are added through the API before
 * the app signs in. One test lists, searches and removes rows through the swipe menu, then reads
 * the server's list after each removal. The other types a search before the list has loaded. call
 * sends member_id and, when another member is given, profile_id.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Favourites, opened from the dashboard's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest
{
	private static int count;

	private static JSONObject member(String name, String location) throws Exception
	{
		// Names pair nanoTime's last five digits with a running count, and the first name and
		// location are set explicitly.
		return Run.register("fav" + System.nanoTime() % 100000 + "x" + count++, "first_name", name, "location", location);
	}

	private static JSONObject call(String function, JSONObject me, JSONObject other) throws Exception
	{
		JSONObject p = new JSONObject().put("member_id", me.getString("member_id"));
		// other is null for calls about one member, such as listing favourites; profile_id is then
		// left out.
		if (other != null)
		{
			p.put("profile_id", other.getString("member_id"));
		}
		return Run.api("http://api.example/interest/", function, p);
	}

	/** Swipes the row open, taps its delete button and answers "Yes". */
	private static void remove(SwipeMenuListView list, int row) throws Exception
	{
		Run.swipeMenu(list, row);
		Run.tap("Yes");
		Run.settle();
	}

	@Test
	public void favouritesAreListedSearchedAndRemoved() throws Exception
	{
		JSONObject me = member("Me", "Austin"), bella = member("Bella", "Boston, Massachusetts"), carl = member("Carl", "Chicago, Illinois");
		call("add_to_favourite", me, bella);
		call("add_to_favourite", me, carl);
		// The reverse favourite must not count: the list below shows only the two members that me
		// added.
		call("add_to_favourite", bella, me);
		Run.signIn(me.getString("username"), "secret12");

		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtFavorites);
		SwipeMenuListView list = screen.findViewById(R.id.favorite_lvFavorite);
		TextView message = screen.findViewById(R.id.favorite_txtMessage);
		// Two rows right after opening: both of me's favourites, and not the member who favourited
		// me.
		assertEquals(2, list.getAdapter().getCount());
		Run.until("favourites shown", () -> Run.texts(list).contains("Bella") && Run.texts(list).contains("Boston, Massachusetts")
				&& Run.texts(list).contains("Carl") && Run.texts(list).contains("Chicago, Illinois"));
		assertEquals(View.GONE, message.getVisibility());

		// The action icon shows the search box.
		screen.findViewById(R.id.imgActionIcon).performClick();
		((EditText) screen.findViewById(R.id.favorite_txtSearch)).setText("car");
		// "car" matches only the second member's first name, leaving one row.
		Run.until("search result shown", () -> list.getChildCount() == 1);
		assertTrue(Run.texts(list).contains("Carl"));

		// the one row found is Carl's, though Bella's is first in the whole list
		remove(list, 0);
		Run.until("list reloaded", () -> list.getAdapter().getCount() == 1 && Run.texts(list).contains("Bella"));
		assertFalse(Run.texts(list).contains("Carl"));
		// The server's own list must agree with the screen.
		String left = call("favourite_friends", me, null).toString();
		assertTrue(left.contains("Bella"));
		assertFalse(left.contains("Carl"));

		// the last one: the server's message takes the list's place
		remove(list, 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("No favourites yet", message.getText().toString());
		// Status 0 once the list is empty. The other member's favourite of me survives, so their
		// call still returns 1.
		assertEquals(0, call("favourite_friends", me, null).getInt("status"));
		assertEquals(1, call("favourite_friends", bella, null).getInt("status"));
	}

	@Test
	public void searchTypedBeforeTheListHasArrived() throws Exception
	{
		JSONObject me = member("Me", "Austin"), bella = member("Bella", "Boston, Massachusetts");
		call("add_to_favourite", me, bella);
		Run.signIn(me.getString("username"), "secret12");
		// Built by hand, not through Run.dashboard, so the search can be typed straight after
		// switching sections, before any settling.
		ActivityDashboard screen = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
		Run.settle();
		screen.findViewById(R.id.dashboard_txtFavorites).performClick();
		screen.getSupportFragmentManager().executePendingTransactions();
		screen.findViewById(R.id.imgActionIcon).performClick();
		((EditText) screen.findViewById(R.id.favorite_txtSearch)).setText("bel");
		Run.settle();
		SwipeMenuListView list = screen.findViewById(R.id.favorite_lvFavorite);
		// The early search must still show the matching row once the list arrives.
		Run.until("favourites shown", () -> Run.texts(list).contains("Bella"));
	}
}
