package com.selrovio.common;

import android.util.Log;

/**
 * Logging helpers over android.util.Log.
 */
public class Print
{
	private static final String TAG = "App";

	public static void d(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	// Takes Object so that both the String and the int callers log the same way.
	public static void e(Object message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	public static void exception(Throwable e)
	{
		Log.e(TAG, "exception", e);
	}

	public static void exception(String message)
	{
		Log.e(TAG, "exception: " + message);
	}

	// Logs the class of the screen that calls it.
	public static void page()
	{
		Log.d(TAG, "page: " + caller().getClassName());
	}

	// Logs the place it is called from.
	public static void check()
	{
		StackTraceElement caller = caller();
		Log.d(TAG, "check: " + caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
	}

	public static void request(String request)
	{
		Log.d(TAG, "request: " + request);
	}

	public static void response(Object response)
	{
		Log.d(TAG, "response: " + response);
	}

	private static StackTraceElement caller()
	{
		return new Throwable().getStackTrace()[2];
	}
}
