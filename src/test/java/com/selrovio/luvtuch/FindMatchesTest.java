/*
 * Drives the find-matches card deck on the dashboard against the server that the Run helpers
 * reach. Each test registers new members around coordinates no other test uses, so the deck holds
 * only them, then signs in and opens the tab. Each action is a swipe or a button click, followed
 * by Run.settle. The test then checks the visible top card and the server's record, using profile
 * for the liked flag and inDeck for whether the member is still dealt. The helpers member,
 * topCard, top and enabled keep these steps short.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Find matches: the card deck, like and dislike by swipe and button, undo, a card's profile, the filter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindMatchesTest
{
	private static final String API = "http://app.example/interest/";

	@Test
	public void swipeLikeDislikeUndoAndOpen() throws Exception
	{
		// members around a spot nobody else uses, nearest first
		String me = "fm" + System.nanoTime() % 1000000;
		// The signed-in member is at step 0, on the spot itself, and each other member is 0.01
		// degree of latitude further north. That fixes the card order as a, b, c, d, nearest
		// first.
		int myId = member(me, 0);
		int a = member(me + "a", 1), b = member(me + "b", 2), c = member(me + "c", 3);
		member(me + "d", 4);
		// The device fix is set to the same spot the members surround, so the deck is built around
		// it.
		Run.fix(-45.0, 170.0);
		Run.signIn(me, "secret12");
		ActivityDashboard dashboard = Run.dashboard(R.id.dashboard_txtFindMatches);
		SwipeDeck deck = dashboard.findViewById(R.id.find_matches_swipe_deck);
		View like = dashboard.findViewById(R.id.find_matches_imgBtnLike);
		View dislike = dashboard.findViewById(R.id.find_matches_imgBtnDisLike);
		View undo = dashboard.findViewById(R.id.find_matches_imgBtnUndo);
		// Falls back to 400 pixels if the deck has no laid-out width. The value is used as the
		// horizontal swipe distance: positive swipes right (like), negative swipes left (dislike).
		int width = Math.max(deck.getWidth(), 400);
		// Cards read "name, age", and the nearest member starts on top. Nothing has been answered
		// yet, so undo starts disabled.
		assertEquals(me + "a, 25", top(deck));
		assertFalse(undo.isEnabled());

		// A right swipe across the full width likes a, so the server reports liked 1 for a and b
		// moves to the top.
		Run.swipe(topCard(deck), width);
		Run.settle();
		assertEquals(1, profile(myId, a).getInt("liked"));
		assertEquals(me + "b, 25", top(deck));

		// The dislike button answers b without a swipe. inDeck returning false shows the server
		// recorded the answer.
		dislike.performClick();
		Run.settle();
		assertFalse(inDeck(myId, b));
		assertEquals(me + "c, 25", top(deck));

		// Undo reverts only the latest answer: b comes back to the server's deal and to the top, a
		// stays answered, and undo turns off again, so only one step can be undone.
		assertTrue(undo.isEnabled());
		undo.performClick();
		Run.settle();
		assertTrue(inDeck(myId, b));
		assertFalse(inDeck(myId, a));
		assertEquals(me + "b, 25", top(deck));
		assertFalse(undo.isEnabled());

		like.performClick();
		Run.settle();
		assertEquals(1, profile(myId, b).getInt("liked"));

		// A left swipe dislikes c, so c leaves the deal and its liked flag reads 0.
		Run.swipe(topCard(deck), -width);
		Run.settle();
		assertFalse(inDeck(myId, c));
		assertEquals(0, profile(myId, c).getInt("liked"));

		// a tap on the card opens that member's profile
		assertEquals(me + "d, 25", top(deck));
		// A swipe over zero distance acts as a tap and starts the other member's profile screen.
		Run.swipe(topCard(deck), 0);
		ActivityProfileOthers profile = Run.started(ActivityProfileOthers.class);
		assertEquals(me + "d", ((TextView) profile.findViewById(R.id.profile_other_txtName)).getText().toString());

		// On this tab the action bar icon opens the filter screen.
		dashboard.findViewById(R.id.imgActionIcon).performClick();
		Run.started(ActivityFilter.class);
	}

	@Test
	public void lastCardEmptiesTheDeckAndUndoBringsItBack() throws Exception
	{
		// a filter (set by a second client) leaves one member within 10 miles of a spot nobody else uses
		String me = "fe" + System.nanoTime() % 1000000;
		// Run.register takes field name/value pairs after the username, which here place the
		// member at an explicit spot.
		int myId = Run.register(me, "latitude", "-50.0", "longitude", "-75.0").getInt("member_id");
		// 0.01 degree of latitude is about 1.1 km, roughly 0.7 miles, so this member lies inside
		// the 10-mile filter.
		Run.register(me + "a", "latitude", "-50.01", "longitude", "-75.0");
		// The filter is created through the API rather than the filter screen, so the deck is
		// built from a filter the app did not set itself.
		Run.api(API, "create_filter", new JSONObject().put("member_id", "" + myId).put("latitude", "-50.0").put("longitude", "-75.0")
				.put("max_distance", "10").put("min_age", "18").put("max_age", "99").put("gender", 2).put("location", "South"));
		Run.signIn(me, "secret12");
		ActivityDashboard dashboard = Run.dashboard(R.id.dashboard_txtFindMatches);
		SwipeDeck deck = dashboard.findViewById(R.id.find_matches_swipe_deck);
		View message = dashboard.findViewById(R.id.find_matches_cvMessage);
		int[] cardButtons = {R.id.find_matches_imgBtnLike, R.id.find_matches_imgBtnDisLike, R.id.find_matches_imgBtnInfo};
		// The filter leaves exactly one card, and with a card present the like, dislike and info
		// buttons are on.
		assertEquals(1, deck.getChildCount());
		assertEquals("true true true", enabled(dashboard, cardButtons));

		dashboard.findViewById(R.id.find_matches_imgBtnLike).performClick();
		Run.settle();
		// Liking the last card empties the deck, shows the message card and turns off all three
		// card buttons, since no card is left to act on.
		assertEquals(0, deck.getChildCount());
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("false false false", enabled(dashboard, cardButtons));

		// Undo brings the card back, hides the message and turns the buttons back on.
		dashboard.findViewById(R.id.find_matches_imgBtnUndo).performClick();
		Run.settle();
		assertEquals(me + "a, 25", top(deck));
		assertEquals(View.GONE, message.getVisibility());
		assertEquals("true true true", enabled(dashboard, cardButtons));
	}

	/**
	 * Joins the enabled flags of the given views in order, separated by single spaces. For
	 * example, three enabled buttons give "true true true", and no ids give an empty string.
	 */
	private static String enabled(ActivityDashboard dashboard, int... ids)
	{
		StringBuilder b = new StringBuilder();
		for (int id : ids)
		{
			b.append(b.length() > 0 ? " " : "").append(dashboard.findViewById(id).isEnabled());
		}
		return b.toString();
	}

	private static int member(String name, int step) throws Exception
	{
		// The step scales the northward offset: step 3 gives about -45.0 + 0.03 = -44.97.
		return Run.register(name, "latitude", Double.toString(-45.0 + 0.01 * step), "longitude", "170.0").getInt("member_id");
	}

	private static View topCard(SwipeDeck deck)
	{
		// The deck's top card is its last child. On an empty deck the index is -1 and getChildAt
		// returns null.
		return deck.getChildAt(deck.getChildCount() - 1);
	}

	private static String top(SwipeDeck deck)
	{
		return ((TextView) topCard(deck).findViewById(R.id.swipe_card_adapter_txtName)).getText().toString();
	}

	static JSONObject profile(int me, int other) throws Exception
	{
		// Asks for other's profile as seen by me; the details object carries the liked flag the
		// tests check.
		return Run.api(API, "user_profile", new JSONObject().put("member_id", "" + me).put("profile_id", "" + other)).getJSONObject("details");
	}

	/** Whether the server still deals this member to me (not yet answered). */
	static boolean inDeck(int me, int other) throws Exception
	{
		// Only page 0 of the deal is read, so a member dealt on a later page would count as
		// absent.
		JSONArray cards = Run.api(API, "interest_match", new JSONObject().put("member_id", "" + me).put("page_no", "0")).getJSONArray("details");
		for (int i = 0; i < cards.length(); i++)
		{
			if (cards.getJSONObject(i).getInt("member_id") == other)
			{
				return true;
			}
		}
		return false;
	}
}
