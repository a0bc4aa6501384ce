// Stand-in for Google Play services' SettingsApi: the location settings are always good enough here,
// so every check answers with a result.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SettingsApi
{
	SettingsApi()
	{
	}

	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest locationSettingsRequest)
	{
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult());
	}
}
