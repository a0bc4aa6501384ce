// Stand-in for Google Play services' LocationSettingsRequest (the settings check here always passes,
// so the request keeps nothing).
package com.google.android.gms.location;

public class LocationSettingsRequest
{
	private LocationSettingsRequest()
	{
	}

	public static final class Builder
	{
		public Builder()
		{
		}

		public Builder addLocationRequest(LocationRequest request)
		{
			return this;
		}

		public Builder setAlwaysShow(boolean show)
		{
			return this;
		}

		public LocationSettingsRequest build()
		{
			return new LocationSettingsRequest();
		}
	}
}
