/*
 * Static checks for form input. The EditText checks go through fail, which sets the message as the
 * field's error and moves focus to it. The age and gender checks show a long toast instead. String
 * and dob only return the result, with no message.
 */
package com.selrovio.common;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovio.view.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Input checks. Each one tells the user what is wrong when it fails.
 */
public class Validate
{
	private static final int MINIMUM_PASSWORD_LENGTH = 6;

	public static boolean username(EditText editText)
	{
		if (editText.getText().toString().trim().isEmpty())
		{
			return fail(editText, "This field is required");
		}
		return true;
	}

	public static boolean email(EditText editText)
	{
		if (!Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches())
		{
			return fail(editText, "Please enter a valid email address");
		}
		return true;
	}

	public static boolean password(EditText editText)
	{
		// Unlike the other field checks, the text is not trimmed, so spaces count toward the 6.
		if (editText.getText().length() < MINIMUM_PASSWORD_LENGTH)
		{
			return fail(editText, "Password must be at least " + MINIMUM_PASSWORD_LENGTH + " characters");
		}
		return true;
	}

	public static boolean age(Context context, TextView textView)
	{
		if (textView.getText().toString().trim().isEmpty())
		{
			Toast.showLong(context, "Please select your age");
			return false;
		}
		return true;
	}

	public static boolean gender(Context context, TextView textView)
	{
		if (textView.getText().toString().trim().isEmpty())
		{
			Toast.showLong(context, "Please select your gender");
			return false;
		}
		return true;
	}

	public static boolean String(String value)
	{
		// Null and "" fail, but a whitespace-only value such as " " passes.
		return value != null && !value.equals("");
	}

	// True if value parses strictly with the given date format.
	public static boolean dob(String format, String value)
	{
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			// Strict parsing: with format dd/MM/yyyy, 31/02/2000 is rejected instead of rolling
			// over into March.
			dateFormat.setLenient(false);
			dateFormat.parse(value);
			return true;
		}
		catch (Exception e)
		{
			// A null value and an invalid pattern both land here, because the catch takes any
			// exception.
			return false;
		}
	}

	private static boolean fail(EditText editText, String message)
	{
		editText.setError(message);
		// Focus moves to the failing field so that its error is shown to the user.
		editText.requestFocus();
		return false;
	}
}
