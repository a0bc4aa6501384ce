package com.selrovio.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.selrovio.common.Print;
import com.selrovio.config.Config;
import com.selrovio.config.Session;

/**
 * Fetches the push device token and stores it in Session.
 */
public class RegistrationIntentService extends IntentService
{
	public RegistrationIntentService()
	{
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			String token = InstanceID.getInstance(this).getToken(Config.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			Print.d("GCM device token: " + token);
			Session.setGcmDeviceID(getApplicationContext(), token);
		}
		catch (Exception e)
		{
			// The stored token (if any) stays; the next launch tries again.
			Print.exception(e);
		}
	}
}
