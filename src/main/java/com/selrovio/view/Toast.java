/*
 * Shows a message as a long platform toast, naming android.widget.Toast in full because this class
 * has the same name.
 */
package com.selrovio.view;

import android.content.Context;

public class Toast
{
	public static void showLong(Context context, String message)
	{
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
	}
}
