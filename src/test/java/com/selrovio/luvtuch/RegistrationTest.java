/*
 * Covers registration through the real screens. Sign-up with email leads to ActivityRegistration,
 * where picture, age, gender and place are filled through their dialogs, then to interest
 * selection, and from the completion dialog to the dashboard and the welcome screen. The first
 * test checks the result in the app's Session and on the server, through a login call, the
 * selected-interests call and the uploaded picture's bytes. The second starts the form with extras
 * carrying a large picture file and checks that the picture is sent on at full width. Both use
 * searchPlace for the location.
 */
package com.selrovio.luvtuch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cunoraz.tagview.TagView;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Sign-up with email through the registration form and the interests to the dashboard's welcome. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationTest
{
	/**
	 * Reads a TextView's text as a String; a view of another kind under that id throws
	 * ClassCastException.
	 */
	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Location "Other", searched through places autocomplete: the first place found is picked. */
	private static void searchPlace(Activity form, String query)
	{
		// Opening the location field shows the type dialog; choosing Other brings up the search
		// dialog, so the latest dialog is read again after the click.
		form.findViewById(R.id.filter_txtLocation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbOther).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.dialog_location_search_txtLocation)).setText(query);
		ListView places = search.findViewById(R.id.dialog_location_search_lvLocation);
		// Autocomplete results fill the list off the main thread, so it is polled until it has an
		// adapter with at least one row.
		Run.until("places", () -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
		// A click with a null view at position 0 picks the first row through the list's item
		// listener.
		places.performItemClick(null, 0, 0);
	}

	@Test
	public void signUpRegistersWithPictureAgeGenderPlaceAndInterests() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The token is kept and sent in the login call at the end of the test.
		String token = Run.deviceToken();
		String name = "reg" + System.nanoTime() % 100000000;
		ActivitySignUpWithEmail signUp = Robolectric.buildActivity(ActivitySignUpWithEmail.class).setup().get();
		AccountTest.type(signUp, R.id.signUp_txtUsername, name);
		AccountTest.type(signUp, R.id.signUp_txtEmail, name + "@mail.example");
		AccountTest.type(signUp, R.id.signUp_txtPassword, "secret12");
		signUp.findViewById(R.id.signUp_btnSignUp).performClick();
		// Sign-up finishes itself once the form is started; Run.started then takes the form's
		// intent, which brings the email shown on the form.
		Run.until("registration form", signUp::isFinishing);
		ActivityRegistration form = Run.started(ActivityRegistration.class);
		assertEquals(name + "@mail.example", text(form, R.id.registration_txtEmail));
		AccountTest.type(form, R.id.registration_txtName, "Ann " + name);

		// Picture: gallery, then the crop screen
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Storage permission is granted before the click, so choosing Gallery goes to the picker
		// instead of a permission request.
		form.findViewById(R.id.registration_imgBtnChoose).performClick();
		Run.tap("Gallery");
		// The picker's answer is played back as a result for the same intent, carrying the picture
		// file's Uri.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = Run.png(name);
		shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Picking leads on to the crop screen. It is created from the intent the form started, its
		// Crop button is pressed, and its result code and intent are handed back to the form.
		ShadowActivity.IntentForResult cropping = shadowOf(form).getNextStartedActivityForResult();
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
		Run.find(crop.getWindow().getDecorView(), "Crop").performClick();
		shadowOf(form).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		// Age: January 1st, 25 years back, on the date picker
		form.findViewById(R.id.registration_txtAge).performClick();
		// The picker is a fragment that can take a looper turn to appear, so it is polled for by
		// its tag.
		Run.until("date picker", () -> form.getFragmentManager().findFragmentByTag("DatePickerDialog") != null);
		DatePickerDialog picker = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("DatePickerDialog");
		// The month is 0-based here, and a birthday on January 1st has always passed within the
		// current year, so 25 years back gives age 25 on any day.
		picker.onDayOfMonthSelected(Calendar.getInstance().get(Calendar.YEAR) - 25, Calendar.JANUARY, 1);
		picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
		assertEquals("25", text(form, R.id.registration_txtAge));

		form.findViewById(R.id.registration_txtGender).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gender_rbFemale).performClick();
		assertEquals("Female", text(form, R.id.registration_txtGender));

		// Location: "Other", searched through places autocomplete
		searchPlace(form, "Bosto");
		// The first autocomplete result for Bosto must be Boston, whose full description fills the
		// location field.
		assertEquals("Boston, Massachusetts, United States", text(form, R.id.filter_txtLocation));

		form.findViewById(R.id.registration_btnContinue).performClick();
		Run.until("interest selection", form::isFinishing);
		ActivityInterestSelection interests = Run.started(ActivityInterestSelection.class);
		TagView tags = interests.findViewById(R.id.interest_selection_tagInterests);
		// The interests, and the searched place's coordinates (places details), which the screen looks up on its own
		Run.settle();
		// Run.settle waits until the interests and the place lookup have been answered, so the
		// tags exist and the coordinates are known before Done.
		List<String> chosen = new ArrayList<>();
		// Tags 0, 2 and 4 are chosen and their texts kept in that order, for comparison with the
		// server's saved titles.
		for (int i : new int[] {0, 2, 4})
		{
			TextView tag = (TextView) tags.getChildAt(i);
			chosen.add(tag.getText().toString());
			tag.performClick();
		}
		interests.findViewById(R.id.interest_selection_btnDone).performClick();
		// Polling until the Find Your Matches button exists rules out any other dialog shown
		// earlier.
		Run.until("registration success", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_registration_completed_btnFindYourMatches) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_registration_completed_btnFindYourMatches).performClick();

		UserModel user = Session.getDetails(app);
		assertEquals(name, user.getUsername());
		// Find Your Matches starts the dashboard, which then starts the welcome screen;
		// Run.started takes them oldest first.
		Run.started(ActivityDashboard.class);
		ActivityWelcomeScreen welcome = Run.started(ActivityWelcomeScreen.class);
		assertTrue(text(welcome, R.id.welcome_txtWelcomeDialog).startsWith("Hello Ann " + name + ", "));
		// The flag is cleared once the welcome has been shown.
		assertFalse(Session.isShowWelcomeScreen(app));

		// The server's account: password, fields, coordinates, interests and the picture's bytes
		JSONObject account = Run.api("http://app.example/client/", "login", new JSONObject().put("username", name)
				.put("password", "secret12").put("device_token", token)).getJSONObject("details");
		assertEquals(user.getMember_id(), account.getInt("member_id"));
		// The server keeps the picked date as year-01-01 and the same age 25 the form showed.
		assertEquals("Ann " + name + "|" + (Calendar.getInstance().get(Calendar.YEAR) - 25) + "-01-01|25|Female|Boston, Massachusetts, United States",
				account.getString("first_name") + "|" + account.getString("dob") + "|" + account.getInt("age") + "|"
						+ account.getString("gender") + "|" + account.getString("location"));
		// The latitude must be the one looked up for the searched place, within 1e-6.
		assertEquals(42.3601, account.getDouble("latitude"), 1e-6);
		// The server's image URL must equal the Session's base URL joined with the file name.
		assertEquals(account.getString("image"), user.getImage_url() + user.getImage());
		// Byte equality with the gallery file shows the picture reached the server as it was
		// picked.
		try (InputStream in = new URL(account.getString("image")).openStream())
		{
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
		JSONArray selected = Run.api("http://app.example/client/", "getSelectedInterests",
				new JSONObject().put("member_id", "" + user.getMember_id())).getJSONArray("details");
		List<String> saved = new ArrayList<>();
		for (int i = 0; i < selected.length(); i++)
		{
			saved.add(selected.getJSONObject(i).getString("title"));
		}
		// List equality also needs the server to return the titles in the order the tags were
		// chosen.
		assertEquals(chosen, saved);

		// Signed in now: home goes straight on to the dashboard.
		shadowOf(app).clearNextStartedActivities();
		// create alone is enough: ActivityHome is already finishing after onCreate when Session
		// holds a member, and the started queue, cleared above, holds only its dashboard.
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).create().get();
		assertTrue(home.isFinishing());
		assertNotNull(Run.started(ActivityDashboard.class));
	}

	@Test
	public void pictureHandedOverIsShownAndSentAsAFile() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String name = "handed" + System.nanoTime() % 100000000;
		// A large picture (more than the picture cache holds), as a social sign-up hands over its address
		Bitmap big = Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888);
		// 1200 by 1200 at 4 bytes a pixel is 5,760,000 bytes before compression.
		big.eraseColor(0xFF33AA66);
		File picture = new File(app.getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			big.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The extras carry the account fields and the picture as a file Uri string, as a social
		// sign-up passes them.
		ActivityRegistration form = Robolectric.buildActivity(ActivityRegistration.class, new Intent(app, ActivityRegistration.class)
				.putExtra("reg_type", "normal").putExtra("username", name).putExtra("password", "secret12").putExtra("name", "Cy " + name)
				.putExtra("email", name + "@mail.example").putExtra("dob", "2000-01-01").putExtra("gender", "male")
				.putExtra("image", Uri.fromFile(picture).toString())).setup().get();
		ImageView shown = form.findViewById(R.id.registration_imgProfilePict);
		// The picture loads asynchronously, so the view is polled until its drawable is a
		// BitmapDrawable.
		Run.until("picture shown", () -> shown.getDrawable() instanceof BitmapDrawable);

		// "Current" before the device has a fix, then a searched place
		form.findViewById(R.id.filter_txtLocation).performClick();
		// No location has been set in this test, so Current leaves the field empty.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		assertEquals("", text(form, R.id.filter_txtLocation));
		searchPlace(form, "Bosto");
		// The screen draws with its picture
		Run.picture(form, "registration");

		form.findViewById(R.id.registration_btnContinue).performClick();
		Run.until("interest selection", form::isFinishing);
		// The interests screen gets a file path in its image extra; decoding it at width 1200
		// shows the picture was passed on at full size.
		File sent = new File(Run.nextStarted().getStringExtra("image"));
		assertEquals(1200, BitmapFactory.decodeFile(sent.getPath()).getWidth());
	}
}
