/*
 * Tests the match filter screen opened from Find matches. Members are registered a little north of
 * one base point, and the device position is set near it. One test edits place, distance, ages and
 * gender, saves, reads the saved filter back through the API, and checks that resuming the
 * dashboard deals only the matching card. The other checks that the screen refuses to save without
 * a place, and then without a gender. openFilter must be used on a set-up dashboard: it pauses the
 * dashboard once the filter has started. drag turns a value on a bar's scale into a touch x.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The match filter: loaded, edited (place, distance, ages, gender), saved; the deck then follows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest
{
	@Test
	public void savedFilterShapesTheDeck() throws Exception
	{
		// around Mumbai: a woman of 30 nearby, a man nearby, an older woman nearby, a woman 100 miles off
		String me = "fi" + System.nanoTime() % 1000000;
		// north is in degrees of latitude, about 69 miles each. 0.05 is about 3.5 miles, while 1.5
		// is about 104 miles, beyond the 50 chosen below.
		int myId = member(me, "Male", 30, 0);
		member(me + "w", "Female", 30, 0.05);
		member(me + "m", "Male", 30, 0.06);
		member(me + "o", "Female", 60, 0.07);
		member(me + "f", "Female", 30, 1.5);
		Run.fix(19.0761, 72.8778);
		Run.signIn(me, "secret12");

		ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class).setup();
		ActivityDashboard dashboard = controller.get();
		Run.settle();
		dashboard.findViewById(R.id.dashboard_txtFindMatches).performClick();
		Run.settle();
		SwipeDeck deck = dashboard.findViewById(R.id.find_matches_swipe_deck);
		// Names are read from the deck's last child to its first.
		assertEquals(me + "w, 30|" + me + "m, 30|" + me + "o, 60", cards(deck));

		ActivityFilter filter = openFilter(controller);
		// The defaults before any edit.
		assertEquals("Choose location|0mi|Select gender|18-99", labels(filter));
		filter.findViewById(R.id.filter_layerLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		// On the 0 to 100 bar the distance thumb moves from 0 to 50.
		drag(filter.findViewById(R.id.filter_seekDistance), 0, 100, 0, 50);
		drag(filter.findViewById(R.id.filter_seekAgeRange), 18, 99, 18, 25);
		// The age bar has two thumbs: the low one goes from 18 to 25, then the high one from 99 to
		// 40.
		drag(filter.findViewById(R.id.filter_seekAgeRange), 18, 99, 99, 40);
		filter.findViewById(R.id.filter_layerGender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gender_rbFemale).performClick();
		assertEquals("Mumbai, Maharashtra, India|50mi|Women|25-40", labels(filter));
		filter.findViewById(R.id.filter_btnDone).performClick();
		Run.settle();
		assertEquals("Filter saved", ShadowToast.getTextOfLatestToast());
		assertTrue(filter.isFinishing());

		JSONObject saved = Run.api("http://app.example/interest/", "user_filter", new JSONObject().put("member_id", "" + myId)).getJSONObject("details");
		// Women is stored as gender 1.
		assertEquals("Mumbai, Maharashtra, India 50 25 40 1 19.076", saved.getString("location") + " " + saved.getInt("max_distance") + " "
				+ saved.getInt("min_age") + " " + saved.getInt("max_age") + " " + saved.getInt("gender") + " " + saved.getDouble("latitude"));

		// back on the dashboard the deck is dealt again, through the filter
		controller.resume();
		Run.settle();
		assertEquals(me + "w, 30", cards(deck));

		// the filter screen opens with what was saved
		assertEquals("Mumbai, Maharashtra, India|50mi|Women|25-40", labels(openFilter(controller)));
	}

	@Test
	public void nothingIsSavedWithoutPlaceOrGender() throws Exception
	{
		String me = "fr" + System.nanoTime() % 1000000;
		int myId = Run.register(me).getInt("member_id");
		Run.signIn(me, "secret12");
		ActivityController<ActivityDashboard> dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup();
		Run.settle();

		// no device fix yet, and another place is for premium members only
		ActivityFilter filter = openFilter(dashboard);
		filter.findViewById(R.id.filter_layerLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		// Choosing the current place with no device fix shows this message.
		assertEquals("Your device's location not available", Run.message());
		filter.findViewById(R.id.filter_layerLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbOther).performClick();
		assertEquals("Please upgrade your subscription to enable this feature", Run.message());
		filter.findViewById(R.id.filter_btnDone).performClick();
		// Saving with no place is refused.
		assertEquals("Invalid location", ShadowToast.getTextOfLatestToast());

		// with the device's place but no gender chosen
		Run.fix(19.0761, 72.8778);
		// Resumed after the fix and before the filter is opened again.
		dashboard.resume();
		filter = openFilter(dashboard);
		filter.findViewById(R.id.filter_layerLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		filter.findViewById(R.id.filter_btnDone).performClick();
		assertEquals("Invalid gender", ShadowToast.getTextOfLatestToast());
		assertEquals("Mumbai, Maharashtra, India|0mi|Select gender|18-99", labels(filter));
		// Status 0 means nothing was saved for this member.
		assertEquals(0, Run.api("http://app.example/interest/", "user_filter", new JSONObject().put("member_id", "" + myId)).getInt("status"));
	}

	private static int member(String name, String gender, int age, double north) throws Exception
	{
		// Every member sits on the same longitude, 72.8777, with latitude 19.0760 plus north; the
		// age goes as a string.
		return Run.register(name, "gender", gender, "age", "" + age, "latitude", Double.toString(19.0760 + north), "longitude", "72.8777")
				.getInt("member_id");
	}

	/** The settings icon of Find matches opens the filter over the paused dashboard. */
	private static ActivityFilter openFilter(ActivityController<ActivityDashboard> dashboard) throws Exception
	{
		dashboard.get().findViewById(R.id.imgActionIcon).performClick();
		// Paused after the click, as it would be once the filter covers it. The later resume then
		// re-deals the deck.
		dashboard.pause();
		ActivityFilter filter = Run.started(ActivityFilter.class);
		Run.settle();
		return filter;
	}

	private static String cards(SwipeDeck deck)
	{
		StringBuilder names = new StringBuilder();
		// Builds names joined by |, for example a|b|c for three cards.
		for (int i = deck.getChildCount() - 1; i >= 0; i--)
		{
			names.append(names.length() > 0 ? "|" : "").append(((TextView) deck.getChildAt(i).findViewById(R.id.swipe_card_adapter_txtName)).getText());
		}
		return names.toString();
	}

	private static String labels(Activity filter)
	{
		StringBuilder b = new StringBuilder();
		for (int id : new int[] {R.id.filter_txtLocation, R.id.filter_txtDistance, R.id.filter_txtGender, R.id.filter_txtAgeRange})
		{
			b.append(b.length() > 0 ? "|" : "").append(((TextView) filter.findViewById(id)).getText());
		}
		return b.toString();
	}

	/** A finger moves a thumb of the bar (whose scale runs from min to max) from one value to another. */
	private static void drag(View bar, int min, int max, int from, int to)
	{
		// Each thumb is taken as 10 dp in radius, so the track is inset by padding plus radius on
		// both sides.
		float radius = 10 * bar.getResources().getDisplayMetrics().density;
		float left = bar.getPaddingLeft() + radius, width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight() - 2 * radius;
		// For example, moving the low thumb from 18 to 25 on 18 to 99 gives x1 = left + width * 7
		// / 81.
		float y = bar.getHeight() / 2f, x0 = left + width * (from - min) / (max - min), x1 = left + width * (to - min) / (max - min);
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one down time; the move is 50 ms later and the up 60 ms later,
		// at the same height.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
	}
}
