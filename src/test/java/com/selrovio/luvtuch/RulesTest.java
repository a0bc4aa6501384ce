package com.selrovio.luvtuch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovio.common.Common;
import com.selrovio.common.Validate;
import com.selrovio.config.Session;
import com.selrovio.config.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The rules the account jobs rest on: input checks, age, picture URLs, the stored session. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void validateTakesOnlyCompleteInput()
	{
		EditText field = new EditText(app);
		field.setText("   ");
		assertFalse(Validate.username(field));
		assertEquals("This field is required", field.getError().toString());
		field.setText("ann");
		assertTrue(Validate.username(field));
		field.setText("ann@mail");
		assertFalse(Validate.email(field));
		assertEquals("Please enter a valid email address", field.getError().toString());
		field.setText(" ann@mail.example ");
		assertTrue(Validate.email(field));
		field.setText("12345");
		assertFalse(Validate.password(field));
		assertEquals("Password must be at least 6 characters", field.getError().toString());
		field.setText("123456");
		assertTrue(Validate.password(field));

		TextView label = new TextView(app);
		assertFalse(Validate.age(app, label));
		assertEquals("Please select your age", ShadowToast.getTextOfLatestToast());
		assertFalse(Validate.gender(app, label));
		assertEquals("Please select your gender", ShadowToast.getTextOfLatestToast());
		label.setText("25");
		assertTrue(Validate.age(app, label) && Validate.gender(app, label));

		assertTrue(Validate.dob("yyyy-MM-dd", "2000-02-29"));
		assertFalse(Validate.dob("yyyy-MM-dd", "2001-02-29"));
		assertFalse(Validate.dob("yyyy-MM-dd", ""));
		assertFalse(Validate.String(null) || Validate.String(""));
		assertTrue(Validate.String("x"));
	}

	@Test
	public void ageAndPictureUrlRules()
	{
		// A birthday 30 years back, a day or a month either side: the stored date and the picker's 0-based month agree.
		for (int[] shift : new int[][] {{Calendar.DAY_OF_MONTH, -1}, {Calendar.DAY_OF_MONTH, 0}, {Calendar.DAY_OF_MONTH, 1}, {Calendar.MONTH, -1}, {Calendar.MONTH, 1}})
		{
			Calendar day = Calendar.getInstance();
			day.add(Calendar.YEAR, -30);
			day.add(shift[0], shift[1]);
			String dob = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
			int[] parts = Common.getYearMonthDayFromString("yyyy-MM-dd", dob);
			int expected = shift[1] > 0 ? 29 : 30;
			assertEquals(dob, expected, Common.getAge(parts[0], parts[1], parts[2]));
			assertEquals(dob, expected, Common.getAge(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
		}
		assertArrayEquals(new int[] {0, 0, 0}, Common.getYearMonthDayFromString("yyyy-MM-dd", "1990-13-40"));

		assertArrayEquals(new String[] {"http://app.example/uploads/", "m1_2.png"}, Common.splitUrl("http://app.example/uploads/m1_2.png"));
	}

	@Test
	public void sessionKeepsTheUserAndLogoutKeepsThePushToken()
	{
		UserModel user = new UserModel();
		user.setMember_id(7);
		user.setUsername("ann");
		user.setImage_url("http://app.example/uploads/");
		user.setImage("m7_1.png");
		user.setLatitude(42.3601);
		user.setSubscription_id(3);
		user.setDisplay_ads(true);
		assertFalse(Session.check(app));
		Session.save(app, user);
		UserModel stored = Session.getDetails(app);
		assertTrue(Session.check(app));
		assertEquals("7 ann http://app.example/uploads/m7_1.png 42.3601 3 true", stored.getMember_id() + " " + stored.getUsername() + " "
				+ stored.getImage_url() + stored.getImage() + " " + stored.getLatitude() + " " + stored.getSubscription_id() + " " + stored.isDisplay_ads());

		Session.setGcmDeviceID(app, "token-1");
		Session.setMessageBadge(app, 2);
		Session.setMutualMatchesBadge(app, 3);
		assertEquals(5, Session.getTotalBageCount(app));
		Session.clear(app);
		assertFalse(Session.check(app));
		assertEquals(0, Session.getTotalBageCount(app));
		assertEquals("token-1", Session.getGcmDeviceID(app));
	}
}
