/*
 * Tests the signed-in member's profile tab and its edit screen against the server. signedIn
 * registers a new member with the given fields and signs in. The dashboard tab then loads the
 * profile from the server, and openEdit opens the edit screen from there. Edits go through the
 * real dialogs, picker fragments and child activities, and each child's result is handed back with
 * receiveResult. After saving, client reads the member back from the server, so the test compares
 * stored fields, uploaded picture bytes and chosen interests with what was entered. find and click
 * walk the view tree looking for a shown text.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.Period;

/** My profile, opened from the dashboard's drawer, and its edit screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyProfileTest
{
	/**
	 * Shared by the tests so that names made in the same clock tick still differ.
	 */
	private static int count;
	private final Application app = RuntimeEnvironment.getApplication();

	private static JSONObject signedIn(String... fields) throws Exception
	{
		// fields are name/value pairs passed on to Run.register. The sign-in below uses secret12,
		// the password these tests expect a newly registered member to have.
		JSONObject me = Run.register("prof" + System.nanoTime() % 100000 + "x" + count++, fields);
		Run.signIn(me.getString("username"), "secret12");
		return me;
	}

	private static JSONObject client(String function, JSONObject me) throws Exception
	{
		// Each call sends only member_id and returns the server's whole response.
		return Run.api("https://api.example/client/", function, new JSONObject().put("member_id", me.getString("member_id")));
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static byte[] png(int color) throws Exception
	{
		// An 8x8 bitmap filled with one color. Different colors give different PNG bytes, so a
		// downloaded picture can be matched byte for byte to the slot it was put in.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static byte[] download(String url) throws Exception
	{
		// The stream closes even when reading fails.
		try (InputStream in = new URL(url).openStream())
		{
			return in.readAllBytes();
		}
	}

	/** Clicks the view under root that shows this text (tags, list rows). */
	private static void click(View root, String text)
	{
		View found = find(root, text);
		// Fails with the missing text named, rather than a bare NullPointerException.
		assertNotNull("nothing shows " + text, found);
		found.performClick();
	}

	private static View find(View view, String text)
	{
		// Depth-first and pre-order; only an exact text match counts. Buttons are TextViews too,
		// so tags and menu items shown as buttons are found.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		View found = null;
		// The loop stops at the first child subtree that returns a match, so the earliest match in
		// tree order wins.
		for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			found = find(((ViewGroup) view).getChildAt(i), text);
		return found;
	}

	/** The crop screen the app opened: "Crop", and its result back to the edit screen. */
	private static void crop(Activity edit)
	{
		// The edit screen starts the crop library's activity. Clicking its "Crop" text completes
		// the crop.
		CropImageActivity crop = Run.started(CropImageActivity.class);
		click(crop.getWindow().getDecorView(), "Crop");
		// The crop screen's result code and intent are handed to the edit screen as the reply to
		// the intent that started it.
		shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	private static View dialog()
	{
		// The latest dialog's decor view, so that find and findViewById reach every view in it.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private ActivityProfileEdit openEdit(ActivityDashboard screen) throws Exception
	{
		screen.findViewById(R.id.profile_btnEditProfile).performClick();
		ActivityProfileEdit edit = Run.started(ActivityProfileEdit.class);
		// Settling lets the edit screen load its data before the test starts editing.
		Run.settle();
		return edit;
	}

	@Test
	public void profileIsRefreshedFromTheServer() throws Exception
	{
		// Repeated twelve times so the text runs past three lines and the read-more toggle has an
		// effect.
		String about = "I like long walks by the sea and good books. ".repeat(12).trim();
		JSONObject me = signedIn("first_name", "Nora", "gender", "Female", "age", "31", "location", "Boston, Massachusetts, United States",
				"interests", "1,3,5", "about_me", about);
		// since the sign-in the location service has moved her
		Run.api("http://app.example/interest/", "update_login", new JSONObject().put("member_id", me.getString("member_id"))
				.put("latitude", "40.7128").put("longitude", "-74.006"));

		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtMyProfile);
		// Opening the tab refreshes the session from the server's copy, including the coordinates
		// changed after sign-in.
		UserModel saved = Session.getDetails(app);
		assertEquals(40.7128, saved.getLatitude(), 1e-9);
		assertEquals(-74.006, saved.getLongitude(), 1e-9);
		assertEquals("Nora", text(screen, R.id.profile_txtName));
		assertEquals("31", text(screen, R.id.profile_txtAge));
		assertEquals("Female", text(screen, R.id.profile_txtGender));
		assertEquals("Boston, Massachusetts, United States", text(screen, R.id.profile_txtLocation));
		// The interest ids given at registration appear as tag names, and an interest not chosen
		// stays absent.
		String tags = Run.texts(screen.findViewById(R.id.profile_tagInterests));
		assertTrue(tags, tags.contains("Music") && tags.contains("Travel") && tags.contains("Sports") && !tags.contains("Movies"));
		// A single picture gives a single dot.
		assertEquals(1, ((RadioGroup) screen.findViewById(R.id.profile_rgProfilePictureList)).getChildCount());
		SimpleDraweeView picture = screen.findViewById(R.id.profile_imgProfilePict);
		Run.until("picture downloaded", () -> picture.getHierarchy().hasImage());

		TextView aboutMe = screen.findViewById(R.id.profile_txtAboutMe);
		assertEquals(about, aboutMe.getText().toString());
		// Collapsed to three lines at first; "Read more" lifts the limit to Integer.MAX_VALUE and
		// relabels itself, and a second tap restores three lines.
		assertEquals(3, aboutMe.getMaxLines());
		screen.findViewById(R.id.profile_txtReadMore).performClick();
		assertEquals(Integer.MAX_VALUE, aboutMe.getMaxLines());
		assertEquals("Read less", text(screen, R.id.profile_txtReadMore));
		screen.findViewById(R.id.profile_txtReadMore).performClick();
		assertEquals(3, aboutMe.getMaxLines());
		assertEquals("Read more", text(screen, R.id.profile_txtReadMore));
	}

	@Test
	public void editedProfileIsSavedAndShown() throws Exception
	{
		JSONObject me = signedIn("first_name", "Olga", "gender", "Female", "age", "30", "interests", "1,2,3");
		// The storage and camera permissions are granted up front so the picture choices proceed
		// without a permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		ActivityDashboard screen = Run.dashboard(R.id.dashboard_txtMyProfile);
		ActivityProfileEdit edit = openEdit(screen);

		// a gallery picture into slot 2, made the display photo; the old one (now slot 2) removed
		byte[] green = png(0xFF00AA00), red = png(0xFFCC0000);
		// The gallery file lives in the app's cache, so Uri.fromFile gives a path the app can read
		// back.
		File gallery = new File(app.getCacheDir(), "gallery.png");
		Files.write(gallery.toPath(), green);
		// Tapping slot 2's button opens a chooser. Run.nextStarted returns the intent that the
		// chosen entry started.
		edit.findViewById(R.id.profile_edit_imgBtnCameraImage2).performClick();
		Run.tap("Gallery");
		Intent pick = Run.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries the file's Uri as data, and the edit screen then starts the crop
		// step.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		crop(edit);
		// After the green picture is made the display photo, the former photo sits in slot 2, and
		// that is what "Remove" drops.
		edit.findViewById(R.id.profile_edit_imgBtnCameraImage2).performClick();
		Run.tap("Set as Display Photo");
		edit.findViewById(R.id.profile_edit_imgBtnCameraImage2).performClick();
		Run.tap("Remove");
		// a camera picture into slot 3: the camera writes where the app asked
		edit.findViewById(R.id.profile_edit_imgBtnCameraImage3).performClick();
		Run.tap("Camera");
		Intent shot = Run.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The capture intent names an output Uri in EXTRA_OUTPUT. The test plays the camera by
		// writing the red PNG there, then replies RESULT_OK with no data, since the picture is
		// already at that Uri.
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))
		{
			out.write(red);
		}
		shadowOf(edit).receiveResult(shot, Activity.RESULT_OK, null);
		crop(edit);

		((EditText) edit.findViewById(R.id.profile_edit_txtName)).setText("Olivia");
		edit.findViewById(R.id.profile_edit_txtAge).performClick();
		// Idling the main looper commits the date picker's fragment so it can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) edit.getFragmentManager().findFragmentByTag("DatePickerDialog");
		// Months are zero-based, so 4 is May and the date is 1990-05-20, matching the LocalDate
		// below and the dob the server stores.
		picker.onDayOfMonthSelected(1990, 4, 20);
		picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
		// Age counts whole years up to today and is computed the same way here, so the test holds
		// on any day. For example, on 19 May 2030 it is 39, and from the next day 40.
		int age = Period.between(LocalDate.of(1990, 5, 20), LocalDate.now()).getYears();
		assertEquals(Integer.toString(age), text(edit, R.id.profile_edit_txtAge));
		edit.findViewById(R.id.profile_edit_txtGender).performClick();
		dialog().findViewById(R.id.dialog_gender_rbOther).performClick();
		assertEquals("Other", text(edit, R.id.profile_edit_txtGender));
		edit.findViewById(R.id.profile_edit_txtAbout).performClick();
		// the app sends it Java-escaped; the server keeps what was typed
		String about = "Painter and \"cook\"\nC:\\ loves jazz";
		((EditText) dialog().findViewById(R.id.dialog_about_me_txtAboutMe)).setText(about);
		dialog().findViewById(R.id.dialog_about_me_btnDone).performClick();
		// shown as typed; a second edit keeps it so
		assertEquals(about, text(edit, R.id.profile_edit_txtAbout));
		// Reopening the text and pressing Done without changes must not escape it a second time;
		// the server check below confirms this.
		edit.findViewById(R.id.profile_edit_txtAbout).performClick();
		dialog().findViewById(R.id.dialog_about_me_btnDone).performClick();

		edit.findViewById(R.id.profile_edit_txtInterests).performClick();
		ActivityInterestEditor editor = Run.started(ActivityInterestEditor.class);
		Run.settle();
		View tags = editor.findViewById(R.id.interest_selection_tagInterests);
		// Music was among the registered interests, so this tap turns it off, while Hiking and Art
		// turn on, leaving four selected.
		click(tags, "Music");
		click(tags, "Hiking");
		click(tags, "Art");
		editor.findViewById(R.id.interest_selection_btnDone).performClick();
		// The editor's result code and intent go back to the edit screen as the reply to its
		// request.
		shadowOf(edit).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		edit.findViewById(R.id.txtActionText).performClick();
		Run.settle();
		// Saving ends in an AlertDialog. Its positive button closes the edit screen once the
		// looper has run.
		android.support.v7.app.AlertDialog done = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(Run.texts(done.getWindow().getDecorView()).contains("Profile updated successfully"));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.isFinishing());

		JSONObject d = client("getUserDetails", me).getJSONObject("details");
		assertEquals("Olivia", d.getString("first_name"));
		assertEquals(age, d.getInt("age"));
		assertEquals("1990-05-20", d.getString("dob"));
		assertEquals("Other", d.getString("gender"));
		assertEquals(about, d.getString("about_me"));
		// image_url is a base the file names are appended to. image holds the green picture now
		// shown as the display photo, image2 is empty after the removal, and image3 holds the
		// camera picture.
		assertArrayEquals(green, download(d.getString("image_url") + d.getString("image")));
		assertEquals("", d.getString("image2"));
		assertArrayEquals(red, download(d.getString("image_url") + d.getString("image3")));
		assertEquals("", d.getString("image4"));
		// The selected interests are compared as text: four are kept and Music is gone.
		String interests = client("getSelectedInterests", me).toString();
		assertTrue(interests, interests.contains("Movies") && interests.contains("Travel") && interests.contains("Hiking")
				&& interests.contains("Art") && !interests.contains("Music"));

		// My profile opened again shows the new values and both pictures
		screen.findViewById(R.id.dashboard_txtMyProfile).performClick();
		Run.settle();
		assertEquals("Olivia", text(screen, R.id.profile_txtName));
		assertEquals("Other", text(screen, R.id.profile_txtGender));
		assertEquals(about, text(screen, R.id.profile_txtAboutMe));
		RadioGroup dots = screen.findViewById(R.id.profile_rgProfilePictureList);
		// Two pictures give two dots. Clicking the second dot sets the picture view's tag to its
		// index, 1, and loads that picture.
		assertEquals(2, dots.getChildCount());
		SimpleDraweeView picture = screen.findViewById(R.id.profile_imgProfilePict);
		((RadioButton) dots.getChildAt(1)).performClick();
		assertEquals(1, picture.getTag());
		Run.until("second picture downloaded", () -> picture.getHierarchy().hasImage());
	}

	@Test
	public void interestsAndPasswordRulesHold() throws Exception
	{
		// No Run.fix is called in this test, so the device has no fix.
		JSONObject me = signedIn("interests", "1,2,3");
		ActivityProfileEdit edit = openEdit(Run.dashboard(R.id.dashboard_txtMyProfile));

		// no device fix here: the current location is not available
		edit.findViewById(R.id.profile_edit_txtLocation).performClick();
		dialog().findViewById(R.id.dialog_location_type_rbCurrent).performClick();
		assertEquals("Your device's location not available", Run.message());

		edit.findViewById(R.id.profile_edit_txtInterests).performClick();
		ActivityInterestEditor editor = Run.started(ActivityInterestEditor.class);
		Run.settle();
		// Turning off Music leaves two of the three registered interests, below the minimum, so
		// the editor shows its message and stays open.
		click(editor.findViewById(R.id.interest_selection_tagInterests), "Music");
		editor.findViewById(R.id.interest_selection_btnDone).performClick();
		assertEquals("Select at least 3 Interests", Run.message());
		assertFalse(editor.isFinishing());

		edit.findViewById(R.id.profile_edit_txtPassword).performClick();
		android.app.Dialog passwords = ShadowDialog.getLatestDialog();
		View box = dialog();
		// Each row holds the current password, the new password, the new password repeated, and
		// the expected toast. The first two rows fail: a wrong current password, then a mismatched
		// repeat.
		String[][] tries = {{"wrongpass", "newpass12", "newpass12", "Current password is wrong"},
				{"secret12", "newpass12", "newpass13", "Password doesn't match"},
				{"secret12", "newpass12", "newpass12", "Password changed"}};
		for (String[] t : tries)
		{
			((EditText) box.findViewById(R.id.dialog_change_password_txtCurrentPassword)).setText(t[0]);
			((EditText) box.findViewById(R.id.dialog_change_password_txtNewPassword1)).setText(t[1]);
			((EditText) box.findViewById(R.id.dialog_change_password_txtNewPassword2)).setText(t[2]);
			box.findViewById(R.id.dialog_change_password_btnDone).performClick();
			Run.settle();
			assertEquals(t[3], ShadowToast.getTextOfLatestToast());
			// t != tries[2] compares references, so the dialog must still be showing after the two
			// failing rows and closed after the last.
			assertEquals(t != tries[2], passwords.isShowing());
		}
		// The session keeps the new password.
		assertEquals("newpass12", Session.getDetails(app).getPassword());
		// put replaces the password key on this same object, so the second login reuses every
		// other field.
		JSONObject login = new JSONObject().put("username", me.getString("username")).put("device_token", "").put("device", "android")
				.put("version", "1").put("latitude", "0").put("longitude", "0");
		// After the change the server rejects the old password and accepts the new one.
		assertFalse(Run.api("https://app-backend.example/client/", "login", login.put("password", "secret12")).getBoolean("status"));
		assertTrue(Run.api("https://app-backend.example/client/", "login", login.put("password", "newpass12")).getBoolean("status"));
	}
}
