// Stand-in for Google Play services' FusedLocationApi: serves fixes from the platform LocationManager
// (GPS and network providers), delivered on the main looper while the client stays connected.
package com.google.android.gms.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class FusedLocationProviderApi
{
	FusedLocationProviderApi()
	{
	}

	public Location getLastLocation(GoogleApiClient client)
	{
		// Like the library, it refuses a caller without a location permission.
		Context context = client.getContext();
		if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			throw new SecurityException("No location permission");
		}
		LocationManager locationManager = locationManager(client);
		Location last = null;
		for (String provider : providers(locationManager, LocationRequest.PRIORITY_HIGH_ACCURACY))
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		return last;
	}

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener)
	{
		final LocationManager locationManager = locationManager(client);
		for (String provider : providers(locationManager, request.priority))
		{
			locationManager.requestLocationUpdates(provider, Math.min(request.interval, request.fastestInterval), 0, new android.location.LocationListener()
			{
				@Override
				public void onLocationChanged(Location location)
				{
					if (client.isConnected())
					{
						listener.onLocationChanged(location);
					}
					else
					{
						// Updates end when the client disconnects.
						locationManager.removeUpdates(this);
					}
				}
			}, Looper.getMainLooper());
		}
	}

	private static LocationManager locationManager(GoogleApiClient client)
	{
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	// High accuracy uses GPS and network; other priorities use the network only.
	private static List<String> providers(LocationManager locationManager, int priority)
	{
		List<String> providers = new ArrayList<String>();
		List<String> existing = locationManager.getAllProviders();
		if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY && existing.contains(LocationManager.GPS_PROVIDER))
		{
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (existing.contains(LocationManager.NETWORK_PROVIDER))
		{
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}
}
