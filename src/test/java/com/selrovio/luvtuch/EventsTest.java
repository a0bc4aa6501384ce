/*
 * Signs a new member in, opens the dashboard on Events, and compares each list row with the events
 * the server's API returns for that member, matching them by position. It then taps the second row
 * and checks that the detail screen shows every field of that event.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Events: the server's list in the drawer's Events section, and one event's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest
{
	@Test
	public void listAndDetails() throws Exception
	{
		String me = "ev" + System.nanoTime() % 1000000;
		int myId = Run.register(me).getInt("member_id");
		Run.signIn(me, "secret12");
		ActivityDashboard dashboard = Run.dashboard(R.id.dashboard_txtEvents);
		JSONArray events = Run.api("http://app.example/interest/", "events", new JSONObject().put("member_id", "" + myId)).getJSONArray("events");

		RecyclerView list = dashboard.findViewById(R.id.rvEventList);
		// Rows are matched by index, so the list must keep the API's order and lay out one row per
		// event.
		Run.until("rows laid out", () -> list.getChildCount() == events.length());
		for (int i = 0; i < events.length(); i++)
		{
			JSONObject event = events.getJSONObject(i);
			// Each row reads title, place and description, each ending in a newline.
			assertEquals(event.getString("title") + "\n" + event.getString("place") + "\n" + event.getString("description") + "\n",
					Run.texts(list.getChildAt(i)));
		}

		// Uses index 1, so at least two events must exist.
		View row = list.getChildAt(1);
		row.performClick();
		ActivityEventDetails details = Run.started(ActivityEventDetails.class);
		JSONObject event = events.getJSONObject(1);
		String shown = Run.texts(details.findViewById(android.R.id.content));
		for (String part : new String[] {event.getString("title"), event.getString("place"), event.getString("start_date") + " - " + event.getString("end_date"),
				event.getString("time"), event.getString("location"), event.getString("description")})
		{
			// The trailing newline makes each part match a whole text; the dates appear as start -
			// end.
			assertEquals(part, true, shown.contains(part + "\n"));
		}
	}
}
