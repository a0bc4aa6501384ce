// Stand-in for Google Play services' LocationSettingsResult (the settings are always good enough here).
package com.google.android.gms.location;

public class LocationSettingsResult
{
	LocationSettingsResult()
	{
	}
}
