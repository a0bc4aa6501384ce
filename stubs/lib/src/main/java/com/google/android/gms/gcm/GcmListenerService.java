// Stand-in for Google Play services' GcmListenerService: a started Service that hands each delivered
// message to onMessageReceived. A message arrives as a start intent whose extras are the data and
// whose extra "from" is the sender.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service
{
	public void onMessageReceived(String from, Bundle data)
	{
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Bundle data = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String from = data.getString("from");
		data.remove("from");
		onMessageReceived(from, data);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
