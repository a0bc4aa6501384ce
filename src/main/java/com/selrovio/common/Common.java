package com.selrovio.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.selrovio.model.InterestModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Common
{
	// Lines shown while the "about me" text is collapsed.
	private static final int COLLAPSED_LINES = 3;

	public static boolean isAppIsInBackground(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes != null)
		{
			for (ActivityManager.RunningAppProcessInfo process : processes)
			{
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.pkgList != null && Arrays.asList(process.pkgList).contains(context.getPackageName()))
				{
					return false;
				}
			}
		}
		return true;
	}

	// The string resource holds a %s placeholder for the value.
	public static String injectInsideStringResource(Context context, int stringResId, String value)
	{
		return String.format(context.getResources().getString(stringResId), value);
	}

	public static int getVersionCode(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Print.exception(e);
			return 0;
		}
	}

	// Splits after the last '/': [0] is the base URL, [1] the file name, so [0] + [1] is the input.
	public static String[] splitUrl(String fullUrl)
	{
		int index = fullUrl.lastIndexOf('/') + 1;
		return new String[]{fullUrl.substring(0, index), fullUrl.substring(index)};
	}

	// Interest ids joined by commas; takes id strings or InterestModels.
	public static String StringArrayListToCommaSeparated(List<?> list)
	{
		StringBuilder builder = new StringBuilder();
		for (Object item : list)
		{
			if (builder.length() > 0)
				builder.append(",");
			builder.append(item instanceof InterestModel ? ((InterestModel) item).getId() : item);
		}
		return builder.toString();
	}

	public static String getProperCase(String text)
	{
		if (text == null || text.isEmpty())
			return "";
		return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
	}

	// {year, month, day} with a 0-based month as DatePicker gives it; {0, 0, 0} when it does not parse.
	public static int[] getYearMonthDayFromString(String format, String date)
	{
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			dateFormat.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateFormat.parse(date));
			return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
		}
		catch (Exception e)
		{
			Print.exception(e);
			return new int[]{0, 0, 0};
		}
	}

	// month is 0-based (DatePicker's monthOfYear, getYearMonthDayFromString's [1]).
	public static int getAge(int year, int month, int day)
	{
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - year;
		if (today.get(Calendar.MONTH) < month
				|| (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day))
		{
			age--;
		}
		return age;
	}

	// True when the text needs more lines than the collapsed view shows.
	public static boolean isMoreTextToSHow(TextView textView)
	{
		int width = textView.getWidth();
		if (width <= 0)
		{
			// Not laid out yet: measure against the screen width.
			width = textView.getResources().getDisplayMetrics().widthPixels;
		}
		width = Math.max(1, width - textView.getPaddingLeft() - textView.getPaddingRight());
		StaticLayout layout = new StaticLayout(textView.getText(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
		return layout.getLineCount() > COLLAPSED_LINES;
	}

	public static void hideSoftKeyboard(Activity activity)
	{
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
