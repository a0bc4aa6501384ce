/*
 * Keeps session state in one private preferences file. It holds the logged-in user as the Base64
 * text of the Java-serialized UserModel, the push device token, two badge counts and the
 * welcome-screen flag. save and getDetails are the two halves of that encoding, and check counts
 * any stored user that decodes as logged in. Each write uses commit, so it completes before the
 * method returns. clear empties the file and then writes the device token back.
 */
package com.selrovio.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.selrovio.common.Print;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The logged-in user and app flags, kept in SharedPreferences.
 */
public class Session
{
	private static final String PREFERENCES = "session";
	private static final String KEY_USER = "user";
	private static final String KEY_GCM_DEVICE_ID = "gcm_device_id";
	private static final String KEY_MESSAGE_BADGE = "message_badge";
	private static final String KEY_MUTUAL_MATCHES_BADGE = "mutual_matches_badge";
	private static final String KEY_SHOW_WELCOME_SCREEN = "show_welcome_screen";

	private static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	// The user is stored as a serialized UserModel.
	public static void save(Context context, UserModel user)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Uses Java serialization, so UserModel's fields and serialVersionUID decide whether
			// getDetails can read this back later.
			out.writeObject(user);
			out.close();
			// NO_WRAP here must match the flag getDetails decodes with. Any exception before this
			// line leaves the previously stored user untouched.
			preferences(context).edit().putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		}
		catch (Exception e)
		{
			Print.exception(e);
		}
	}

	// null when no user is logged in.
	public static UserModel getDetails(Context context)
	{
		String stored = preferences(context).getString(KEY_USER, null);
		if (stored == null)
			return null;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
			return (UserModel) in.readObject();
		}
		catch (Exception e)
		{
			Print.exception(e);
			// Stored data that no longer deserializes reads as logged out, so check then returns
			// false.
			return null;
		}
	}

	public static boolean check(Context context)
	{
		return getDetails(context) != null;
	}

	// Logout: everything goes except the device token, which stays valid for the next login.
	public static void clear(Context context)
	{
		String gcmDeviceID = getGcmDeviceID(context);
		// The editor applies clear() before the put in the same commit, so the token just read
		// survives the logout.
		preferences(context).edit().clear().putString(KEY_GCM_DEVICE_ID, gcmDeviceID).commit();
	}

	public static String getGcmDeviceID(Context context)
	{
		return preferences(context).getString(KEY_GCM_DEVICE_ID, "");
	}

	public static void setGcmDeviceID(Context context, String gcmDeviceID)
	{
		preferences(context).edit().putString(KEY_GCM_DEVICE_ID, gcmDeviceID).commit();
	}

	public static void setMessageBadge(Context context, int count)
	{
		preferences(context).edit().putInt(KEY_MESSAGE_BADGE, count).commit();
	}

	public static void setMutualMatchesBadge(Context context, int count)
	{
		preferences(context).edit().putInt(KEY_MUTUAL_MATCHES_BADGE, count).commit();
	}

	public static int getTotalBageCount(Context context)
	{
		SharedPreferences preferences = preferences(context);
		// A missing badge counts as 0: with the message badge at 2 and mutual matches never set,
		// the total is 2.
		return preferences.getInt(KEY_MESSAGE_BADGE, 0) + preferences.getInt(KEY_MUTUAL_MATCHES_BADGE, 0);
	}

	public static void setShowWelcomeScreen(Context context, boolean show)
	{
		preferences(context).edit().putBoolean(KEY_SHOW_WELCOME_SCREEN, show).commit();
	}

	public static boolean isShowWelcomeScreen(Context context)
	{
		// Defaults to false, so the welcome screen shows only after setShowWelcomeScreen(true) has
		// been stored.
		return preferences(context).getBoolean(KEY_SHOW_WELCOME_SCREEN, false);
	}
}
