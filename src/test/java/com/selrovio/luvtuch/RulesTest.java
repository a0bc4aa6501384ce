package com.selrovio.luvtuch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.selrovio.common.Common;
import com.selrovio.common.Validate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The rules the account jobs rest on: input checks and age. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void validateTakesOnlyCompleteInput()
	{
		// the sign-up and registration screens take the field checks; these branches no screen takes
		TextView label = new TextView(app);
		assertFalse(Validate.age(app, label));
		assertEquals("Please select your age", ShadowToast.getTextOfLatestToast());
		assertFalse(Validate.gender(app, label));
		assertEquals("Please select your gender", ShadowToast.getTextOfLatestToast());

		assertTrue(Validate.dob("yyyy-MM-dd", "2000-02-29"));
		assertFalse(Validate.dob("yyyy-MM-dd", "2001-02-29"));
	}

	@Test
	public void ageCountsWholeYearsFromTheBirthday()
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
	}
}
