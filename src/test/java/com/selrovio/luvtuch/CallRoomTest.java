/*
 * Each test calls members() for a fresh pair with this device signed in as caller, and call() to
 * create and accept a call over http. room() then opens the call room with the caller's extras,
 * and Other joins the same OpenTok session as the callee. closed() waits for a room to finish and
 * destroys it, and the @After close destroys any room a failing test left open. Outcomes are
 * checked through the call-ended pushes queued for each side's token.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The call room of this device's member, who called the other one (accepted over http): the media go through the OpenTok
 * stand-in, where the other member is a second Session in the same OpenTok session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallRoomTest
{
	/**
	 * Static, so names stay distinct between tests in one run even if the nanoTime digits repeat.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Rooms still alive. closed() takes rooms out as they end, and close() tears down whatever is
	 * left.
	 */
	private final List<ActivityController<ActivityVideoCallRoom>> opened = new ArrayList<>();
	/**
	 * token is this device's push token; phone is the push token the other member registered with.
	 */
	private String token, phone;
	/**
	 * Member ids: me is this device's signed-in caller, other is the callee.
	 */
	private int me, other;

	@After
	public void close()
	{
		// Destroys every room still open, so no activity outlives its test.
		for (ActivityController<ActivityVideoCallRoom> c : opened)
			c.pause().stop().destroy();
	}

	@Test
	public void roomShowsBothSidesAndEndsWhenTheMinutesRunOut() throws Exception
	{
		members();
		JSONObject[] call = call();
		ActivityController<ActivityVideoCallRoom> controller = room(call[0]);
		ActivityVideoCallRoom room = controller.get();
		ViewGroup mine = room.findViewById(R.id.llPublisherView), theirs = room.findViewById(R.id.llSubscriberView);
		TextView time = room.findViewById(R.id.tvTime);
		// Publishing this side's video adds one child to the publisher container; until the other
		// side appears, the clock reads Connecting....
		Run.until("own video published", () -> mine.getChildCount() == 1);
		assertEquals("Connecting...", time.getText().toString());

		// Other connects with the callee's answer and publishes once connected. The room must show
		// that as one subscriber view, and Other in turn receives the room's stream.
		Other them = new Other(app, call[1]);
		Run.until("their video shown", () -> theirs.getChildCount() == 1);
		assertEquals(1, them.received.size());
		// Advancing the main looper five seconds moves the room's clock to five seconds.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("00:00:05", time.getText().toString());

		ImageView mic = room.findViewById(R.id.ivMic), speaker = room.findViewById(R.id.ivSpeaker);
		mic.performClick();
		// getCreatedFromResId shows which drawable the icon was set from, so each click is checked
		// to flip between the on and off images.
		assertEquals(R.drawable.ic_mic_off, shadowOf(mic.getDrawable()).getCreatedFromResId());
		mic.performClick();
		assertEquals(R.drawable.ic_mic_on, shadowOf(mic.getDrawable()).getCreatedFromResId());
		speaker.performClick();
		assertEquals(R.drawable.ic_speaker_off, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		// Switching cameras is only exercised; no state is checked afterwards.
		room.findViewById(R.id.ivChangeCamera).performClick();

		// the caller's ten minutes run out
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		assertEquals("Call ended", time.getText().toString());
		closed(controller);
		// CallTest.ended asserts that the other member's next push is this member's end notice for
		// this call.
		CallTest.ended(phone, me, call[0].getInt("call_id"));
		// Nothing is queued for this device.
		assertEquals(0, Run.pushes(token).length());
		// Other saw the room's stream drop exactly once.
		assertEquals(1, them.dropped.size());
	}

	@Test
	public void endCallDroppedStreamAndCallEndedPushCloseTheRoom() throws Exception
	{
		members();
		JSONObject[] call = call();
		ActivityController<ActivityVideoCallRoom> room = room(call[0]);
		// End is pressed only once the room has connected.
		Run.until("connected", () -> ((ViewGroup) room.get().findViewById(R.id.llPublisherView)).getChildCount() == 1);
		room.get().findViewById(R.id.ivEndCall).performClick();
		closed(room);
		CallTest.ended(phone, me, call[0].getInt("call_id"));
		assertEquals(0, Run.pushes(token).length());

		call = call();
		ActivityController<ActivityVideoCallRoom> dropped = room(call[0]);
		Other them = new Other(app, call[1]);
		Run.until("their video shown", () -> ((ViewGroup) dropped.get().findViewById(R.id.llSubscriberView)).getChildCount() == 1);
		// The other member leaving drops their stream. The room must close on that and still send
		// them the end notice.
		them.session.disconnect();
		closed(dropped);
		CallTest.ended(phone, me, call[0].getInt("call_id"));

		call = call();
		ActivityController<ActivityVideoCallRoom> ended = room(call[0]);
		// The other member ends the call over http, and the resulting push to this device is
		// delivered by hand; the room must close on it.
		Run.api("http://api.example/opentoklt/", "disconnect_session",
				CallTest.params("call_id", call[0].getInt("call_id"), "member_id", other, "profile_id", me));
		Run.deliver(CallTest.ended(token, other, call[0].getInt("call_id")));
		closed(ended);
		// Closing on that push sends no end notice back to the other member.
		assertEquals(0, Run.pushes(phone).length());
	}

	@Test
	public void backAndAnEndTheServerRefusesCloseTheRoomForGood() throws Exception
	{
		members();
		JSONObject[] call = call();
		ActivityController<ActivityVideoCallRoom> left = room(call[0]);
		new Other(app, call[1]);
		Run.until("their video shown", () -> ((ViewGroup) left.get().findViewById(R.id.llSubscriberView)).getChildCount() == 1);
		left.get().onBackPressed();
		closed(left);
		// the caller's minutes would have run out by now: nothing more reaches the server
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		Run.settle();
		// The other member has no push at all: neither leaving by back nor the caller's timer sent
		// them one.
		assertEquals(0, Run.pushes(phone).length());

		// a call the server doesn't know: its answer is shown, and the room closes once it is read
		ActivityController<ActivityVideoCallRoom> unknown = room(call()[0].put("call_id", 0));
		Run.until("connected", () -> ((ViewGroup) unknown.get().findViewById(R.id.llPublisherView)).getChildCount() == 1);
		unknown.get().findViewById(R.id.ivEndCall).performClick();
		// The server's refusal text is shown as a message, and the room still closes once it is
		// read.
		assertEquals("Call not found", Run.message());
		closed(unknown);
	}

	/** This device signed in as the caller; the other member registered with a push token of their own. */
	private void members() throws Exception
	{
		// Five digits of nanoTime plus the static counter keep names distinct.
		String name = "room" + System.nanoTime() % 100000 + "x" + count++;
		phone = "phone-" + name;
		token = Run.deviceToken();
		me = Run.register(name + "a").getInt("member_id");
		// Registering with device_token binds the other member's pushes to phone.
		other = Run.register(name + "b", "device_token", phone).getInt("member_id");
		Run.signIn(name + "a", "secret12");
		// Camera and audio permissions the room needs are granted up front.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
	}

	/** A call this member made and the other one accepted: the caller's and the callee's session answers. */
	private JSONObject[] call() throws Exception
	{
		// create_session answers with the caller's key, session, token and call_id. join_session,
		// with that call_id, answers as the callee.
		JSONObject made = Run.api(CallTest.CALLS, "create_session", CallTest.params("from_id", me, "to_id", other));
		JSONObject joined = Run.api(CallTest.CALLS, "join_session", CallTest.params("from_id", me, "to_id", other, "call_id", made.getInt("call_id")));
		// The ring to the other member and the acceptance to this device are both consumed, so
		// later checks on each token start empty.
		Run.nextPush(phone);
		Run.nextPush(token);
		return new JSONObject[] {made, joined};
	}

	/** The room as the dialing screen opens it once the call is accepted. */
	private ActivityController<ActivityVideoCallRoom> room(JSONObject made) throws Exception
	{
		// is_call_maker true makes this device the caller, whose ten minutes the first test lets
		// run out.
		Intent intent = new Intent(app, ActivityVideoCallRoom.class).putExtra("api_key", made.getString("api_key"))
				.putExtra("session_id", made.getString("session_id")).putExtra("token", made.getString("token"))
				.putExtra("call_id", made.getInt("call_id")).putExtra("opponent_id", other).putExtra("is_call_maker", true)
				.putExtra("name", "them").putExtra("image", "");
		// setup() creates, starts, resumes and shows the room.
		ActivityController<ActivityVideoCallRoom> c = Robolectric.buildActivity(ActivityVideoCallRoom.class, intent).setup();
		opened.add(c);
		return c;
	}

	/** Waits for the room to finish, then destroys it as Android would. */
	private void closed(ActivityController<ActivityVideoCallRoom> room)
	{
		// Waiting gives the room's asynchronous close time to happen. Idling the looper after
		// destroy runs callbacks the teardown posted.
		Run.until("room closed", room.get()::isFinishing);
		opened.remove(room);
		room.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** The other member's phone in the call: joins the OpenTok session and publishes. */
	private static final class Other implements Session.SessionListener, PublisherKit.PublisherListener
	{
		final Context context;
		final Session session;
		/**
		 * Streams this member saw appear and vanish, counted by the tests.
		 */
		final List<Stream> received = new ArrayList<>(), dropped = new ArrayList<>();

		Other(Context context, JSONObject joined) throws Exception
		{
			this.context = context;
			session = new Session(context, joined.getString("api_key"), joined.getString("session_id"));
			session.setSessionListener(this);
			// connect returns before the connection is made, so publishing waits for onConnected.
			session.connect(joined.getString("token"));
		}

		@Override
		public void onConnected(Session session)
		{
			Publisher publisher = new Publisher(context);
			publisher.setPublisherListener(this);
			// Publishing here is what gives the room a subscriber view to show.
			session.publish(publisher);
		}

		@Override
		public void onStreamReceived(Session session, Stream stream)
		{
			received.add(stream);
		}

		@Override
		public void onStreamDropped(Session session, Stream stream)
		{
			dropped.add(stream);
		}

		/**
		 * Left empty; the tests look only at the two stream lists.
		 */
		@Override
		public void onDisconnected(Session session)
		{
		}

		@Override
		public void onError(Session session, OpentokError opentokError)
		{
		}

		@Override
		public void onStreamCreated(PublisherKit publisherKit, Stream stream)
		{
		}

		@Override
		public void onStreamDestroyed(PublisherKit publisherKit, Stream stream)
		{
		}

		@Override
		public void onError(PublisherKit publisherKit, OpentokError opentokError)
		{
		}
	}
}
