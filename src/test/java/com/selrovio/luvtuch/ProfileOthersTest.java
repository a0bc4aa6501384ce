/*
 * Opens another member's profile from the find-matches deck and checks what it shows and what its
 * buttons do against the server. Both members are registered at nearby coordinates, and the device
 * location is set next to them so the deck offers the other one. ActivityProfileOthers is then
 * built from the intent that the deck's info button started. The first test covers a profile whose
 * owner already liked this member, so a like makes it mutual and opens chat, call and block. The
 * second covers a one-sided like.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Another member's profile, opened from the deck: details, pictures, interests, like, favourite, chat, call, block. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileOthersTest
{
	/**
	 * Interest-service calls the test makes itself go to this address, including the favourites
	 * lookup.
	 */
	private static final String API = "http://app.example/interest/";

	@Test
	public void profileFromTheDeck() throws Exception
	{
		// Both usernames share one random root, so the pair is unique per run; the h suffix tells
		// them apart.
		String me = "po" + System.nanoTime() % 1000000, her = me + "h";
		// Her latitude differs from mine by 0.01 degrees, roughly a kilometre, so she is close to
		// the location the test sets below.
		int myId = Run.register(me, "latitude", "64.1", "longitude", "-21.9").getInt("member_id");
		int herId = Run.register(her, "latitude", "64.11", "longitude", "-21.9", "gender", "Female", "age", "28", "pictures", "3",
				"location", "Reykjavik, Iceland", "about_me", "Likes long walks", "interests", "Music,Travel").getInt("member_id");
		// she liked me before
		Run.api(API, "profile_response", new JSONObject().put("member_id", "" + herId).put("profile_id", "" + myId).put("status", "1"));
		Run.fix(64.1, -21.9);
		Run.signIn(me, "secret12");
		ActivityDashboard dashboard = Run.dashboard(R.id.dashboard_txtFindMatches);
		dashboard.findViewById(R.id.find_matches_imgBtnInfo).performClick();
		// Run.nextStarted gives the intent the info button started; its profile_id must be hers,
		// so the deck's card was her.
		Intent open = Run.nextStarted();
		assertEquals(herId, open.getIntExtra("profile_id", 0));
		ActivityController<ActivityProfileOthers> controller = Robolectric.buildActivity(ActivityProfileOthers.class, open).setup();
		ActivityProfileOthers profile = controller.get();
		// Run.settle waits until the app's Volley queue is empty, so the fields loaded from the
		// server are on screen before they are read.
		Run.settle();
		// Joining the five fields with bars checks them in one assertion and shows all of them
		// when it fails.
		assertEquals(her + "|28|Female|Reykjavik, Iceland|Likes long walks", text(profile, R.id.profile_other_txtName) + "|"
				+ text(profile, R.id.profile_other_txtAge) + "|" + text(profile, R.id.profile_other_txtGender) + "|"
				+ text(profile, R.id.profile_other_txtLocation) + "|" + text(profile, R.id.profile_other_txtAboutMe));
		// Run.texts adds a newline after each non-empty visible text, so two tags give Music,
		// newline, Travel, newline.
		assertEquals("Music\nTravel\n", Run.texts(profile.findViewById(R.id.profile_other_tagInterests)));

		// pictures: a swipe to the left shows the next, to the right the one before
		View picture = profile.findViewById(R.id.profile_other_imgProfilePict);
		RadioGroup dots = profile.findViewById(R.id.profile_other_rgProfilePictureList);
		assertEquals(3, dots.getChildCount());
		// From the first picture, at index 0, two left swipes reach index 2, the last of the three
		// sent at registration; one right swipe goes back to 1. The picture's tag and the checked
		// dot's id both hold that index.
		Run.swipe(picture, -300);
		Run.swipe(picture, -300);
		assertEquals(2, picture.getTag());
		assertEquals(2, dots.getCheckedRadioButtonId());
		Run.swipe(picture, 300);
		assertEquals(1, picture.getTag());
		assertEquals(1, dots.getCheckedRadioButtonId());

		// like: now mutual
		View like = profile.findViewById(R.id.profile_other_imgBtnLike);
		like.performClick();
		Run.settle();
		// The match shows as a dialog and is found by its text among all texts in the latest
		// dialog's window.
		assertTrue(Run.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("It's a match"));
		Run.tap("OK");
		// Once the like is sent, the like button is off.
		assertFalse(like.isEnabled());
		assertEquals(1, FindMatchesTest.profile(myId, herId).getInt("mutual_like"));

		// favourite added, then removed
		profile.findViewById(R.id.profile_other_imgBtnFavorite).performClick();
		Run.settle();
		Run.tap("OK");
		// favourites returns the server's whole answer as text, searched here for her member_id
		// entry.
		assertTrue(favourites(myId).contains("\"member_id\":" + herId));
		// The same button removes her again, confirmed with another OK dialog.
		profile.findViewById(R.id.profile_other_imgBtnFavorite).performClick();
		Run.settle();
		Run.tap("OK");
		assertFalse(favourites(myId).contains("\"member_id\":" + herId));

		// shown again (e.g. back from another app): chat and block are open to a mutual match
		controller.pause().resume();
		// After the pause and resume, settle waits for any calls the screen queued, so the buttons
		// read afterwards reflect the server's mutual state.
		Run.settle();
		profile.findViewById(R.id.profile_other_imgBtnMessage).performClick();
		Intent chat = Run.nextStarted();
		assertEquals(ActivityMessage.class.getName(), chat.getComponent().getClassName());
		assertEquals(herId, chat.getIntExtra("opponent_id", 0));
		assertEquals(her, chat.getStringExtra("opponent_name"));
		profile.findViewById(R.id.profile_other_imgBtnVideoCall).performClick();
		Intent call = Run.nextStarted();
		assertEquals(ActivityVideoCallMakingScreen.class.getName(), call.getComponent().getClassName());
		// Joining caller and callee with a greater-than sign makes a swap of the two ids fail the
		// assertion.
		assertEquals(myId + ">" + herId, call.getIntExtra("from_id", 0) + ">" + call.getIntExtra("to_id", 0));

		// Blocking goes through a Yes choice, then a server call, then an alert whose positive
		// button leads to the profile closing; to_blocked 1 on the server's record confirms the
		// block.
		profile.findViewById(R.id.profile_other_imgBtnBlock).performClick();
		Run.tap("Yes");
		Run.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Run.until("profile closed", profile::isFinishing);
		assertEquals(1, FindMatchesTest.profile(myId, herId).getInt("to_blocked"));
	}

	@Test
	public void chatAndBlockWaitForAMutualLike() throws Exception
	{
		// Same setup as the first test, but he has not liked me, so any like stays one-sided.
		String me = "pr" + System.nanoTime() % 1000000, him = me + "h";
		int myId = Run.register(me, "latitude", "-60.0", "longitude", "-40.0").getInt("member_id");
		int hisId = Run.register(him, "latitude", "-60.01", "longitude", "-40.0").getInt("member_id");
		Run.fix(-60.0, -40.0);
		Run.signIn(me, "secret12");
		Run.dashboard(R.id.dashboard_txtFindMatches).findViewById(R.id.find_matches_imgBtnInfo).performClick();
		ActivityController<ActivityProfileOthers> controller = Robolectric.buildActivity(ActivityProfileOthers.class, Run.nextStarted()).setup();
		ActivityProfileOthers profile = controller.get();
		Run.settle();
		assertEquals(him, text(profile, R.id.profile_other_txtName));
		// buttons reports the like and chat enabled flags and the block button's visibility; 8 is
		// View.GONE, so block is hidden before a mutual like.
		assertEquals("like true, chat false, block 8", buttons(profile));

		profile.findViewById(R.id.profile_other_imgBtnLike).performClick();
		Run.settle();
		Run.tap("OK");
		assertEquals("like false, chat false, block 8", buttons(profile));
		JSONObject seen = FindMatchesTest.profile(myId, hisId);
		// liked 1 with mutual_like 0 is the one-sided state the server recorded.
		assertEquals("1 0", seen.getInt("liked") + " " + seen.getInt("mutual_like"));

		// shown again: the server's answer keeps like off and chat closed
		controller.pause().resume();
		// Waits for whatever calls the resume queued, so the check reads the state after the
		// server answered.
		Run.settle();
		assertEquals("like false, chat false, block 8", buttons(profile));
	}

	/**
	 * Renders the three button states as one string, so each assertion compares all of them at
	 * once.
	 */
	private static String buttons(ActivityProfileOthers screen)
	{
		return "like " + screen.findViewById(R.id.profile_other_imgBtnLike).isEnabled() + ", chat "
				+ screen.findViewById(R.id.profile_other_imgBtnMessage).isEnabled() + ", block " + screen.findViewById(R.id.profile_other_imgBtnBlock).getVisibility();
	}

	private static String text(ActivityProfileOthers screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * The member_id is sent as a string, as the other interest calls in this file send it.
	 */
	private static String favourites(int me) throws Exception
	{
		return Run.api(API, "favourite_friends", new JSONObject().put("member_id", "" + me)).toString();
	}
}
