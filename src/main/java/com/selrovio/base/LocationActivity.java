/*
 * Gets one device position for subclass screens. onCreate builds the Google API client and asks
 * for location permission. The client connects only once both the grant and onStart have happened,
 * from whichever of the two comes second. On connect, requestFix hands over the last known
 * location or else subscribes to high-accuracy updates. deliver disconnects before calling
 * onLocationReceived, which is what drops later updates. onStop disconnects too, so each later
 * onStart with permission fetches a new fix.
 */
package com.selrovio.base;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.selrovio.common.Print;
import com.selrovio.config.Config;

import java.util.ArrayList;

/**
 * Screens that need the device position: once started, the first fix (the last known one, or
 * else the next update) is handed to onLocationReceived. Each start delivers one fix.
 */
public abstract class LocationActivity extends BaseActivity
{
	private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private GoogleApiClient googleApiClient;
	/**
	 * permitted and started are the two conditions for connecting; the grant callback and onStart
	 * each check the other one.
	 */
	private boolean permitted = false;
	private boolean started = false;

	protected abstract void onLocationReceived(Location location);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
				{
					@Override
					public void onConnected(Bundle bundle)
					{
						// Runs on every connect, so each reconnect after a stop looks the position
						// up again.
						requestFix();
					}

					@Override
					public void onConnectionSuspended(int cause)
					{
					}
				})
				.addApi(LocationServices.API)
				.build();

		checkPermissionStatus(LOCATION_PERMISSIONS, new PermissionListener()
		{
			@Override
			public void onPermissionGranted()
			{
				permitted = true;
				// Granted at once from here, the client connects in onStart.
				if (started)
					connect();
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissionList)
			{
				// Only logs: permitted stays false, the client never connects and no fix reaches
				// onLocationReceived.
				Print.d("Location permission denied: " + deniedPermissionList);
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		started = true;
		if (permitted)
			connect();
	}

	@Override
	protected void onStop()
	{
		started = false;
		if (googleApiClient.isConnected())
			googleApiClient.disconnect();
		super.onStop();
	}

	private void connect()
	{
		// Skips connect when the client is already connected.
		if (!googleApiClient.isConnected())
			googleApiClient.connect();
	}

	private void requestFix()
	{
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (location != null)
		{
			deliver(location);
			return;
		}

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setInterval(Config.LOCATION_REQUEST_INTERVAL);
		locationRequest.setFastestInterval(Config.LOCATION_REQUEST_FASTEST_INTERVAL);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// The listener is not removed here. Each update it receives is passed on only while the
		// client is still connected.
		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, new com.google.android.gms.location.LocationListener()
		{
			@Override
			public void onLocationChanged(Location location)
			{
				// Updates that come after the first one (or after onStop) are dropped.
				if (googleApiClient.isConnected())
					deliver(location);
			}
		});
	}

	private void deliver(Location location)
	{
		// Disconnecting first turns isConnected false, so the update listener ignores further
		// fixes and onLocationReceived runs once per connect.
		googleApiClient.disconnect();
		onLocationReceived(location);
	}
}
