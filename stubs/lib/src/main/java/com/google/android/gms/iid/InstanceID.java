// Stand-in for Google Play services' InstanceID: the push token is made once per app install and kept
// in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private static final String PREFERENCES = "com.google.android.gms.iid";
	private static final String KEY_TOKEN = "token";

	private final Context context;

	private InstanceID(Context context)
	{
		this.context = context;
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context.getApplicationContext());
	}

	public String getToken(String authorizedEntity, String scope) throws IOException
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String token = preferences.getString(KEY_TOKEN, null);
		if (token == null)
		{
			token = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
