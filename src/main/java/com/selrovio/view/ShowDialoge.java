/*
 * Every public method builds and shows an AlertDialog through show, with an OK button whose null
 * listener only dismisses it. The Exit variants then attach a dismiss listener through
 * finishOnDismiss. The context must be able to host a window, and the calls belong on the UI
 * thread.
 */
package com.selrovio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrovio.luvtuch.R;

/**
 * Message dialogs with an OK button. The ...Exit forms finish the activity when dismissed.
 */
public class ShowDialoge
{
	public static void message(Context context, String message)
	{
		show(context, null, message);
	}

	public static void titledMessage(Context context, String title, String message)
	{
		show(context, title, message);
	}

	public static void somethinWentWrong(Context context)
	{
		show(context, null, context.getResources().getString(R.string.Something_went_wrong__We_are_working_on_getting_this_fixed_as_soon_as_we_can));
	}

	public static void messageExit(Activity activity, String message)
	{
		finishOnDismiss(activity, show(activity, null, message));
	}

	public static void titledMessageExit(Activity activity, String title, String message)
	{
		finishOnDismiss(activity, show(activity, title, message));
	}

	public static void somethinWentWrongExit(Activity activity)
	{
		finishOnDismiss(activity, show(activity, null, activity.getResources().getString(R.string.Something_went_wrong__We_are_working_on_getting_this_fixed_as_soon_as_we_can)));
	}

	/**
	 * A null title leaves the dialog untitled. The builder's show() creates and displays the
	 * dialog at once and returns it, so a listener can still be attached afterwards.
	 */
	private static AlertDialog show(Context context, String title, String message)
	{
		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * OK and back both dismiss the dialog, so either one finishes the activity.
	 */
	private static void finishOnDismiss(final Activity activity, AlertDialog dialog)
	{
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				activity.finish();
			}
		});
	}
}
