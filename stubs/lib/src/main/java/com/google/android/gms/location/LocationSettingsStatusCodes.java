// Stand-in for Google Play services' LocationSettingsStatusCodes.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes
{
	public static final int SUCCESS = 0;

	private LocationSettingsStatusCodes()
	{
	}
}
