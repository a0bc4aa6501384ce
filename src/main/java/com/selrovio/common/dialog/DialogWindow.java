/*
 * Shows platform alert dialogs with the caller's text and forwards button presses to the listener.
 * setCancelable(false) stops back presses and outside taps from closing them, so they close
 * through their buttons.
 */
package com.selrovio.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Non-cancelable dialogs whose buttons always reach the listener.
 */
public class DialogWindow
{
	public static void showOK(Context context, String message, final DialogListenerOK listener)
	{
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The dialog dismisses itself after the click. The listener is called
						// without a null check, so it must not be null.
						listener.onOK();
					}
				})
				.show();
	}

	/**
	 * Yes is the positive button and No the negative one, with the title shown above the message.
	 */
	public static void showTitledYesNo(Context context, String title, String message, final DialogListenerYesNo listener)
	{
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onYes();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						listener.onNo();
					}
				})
				.show();
	}
}
