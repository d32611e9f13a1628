// Stand-in for Google Play services' GoogleApiAvailability (play-services-base), which can't be had here.
// Play services are always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability
{
	private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance()
	{
		return sInstance;
	}

	public int isGooglePlayServicesAvailable(Context context)
	{
		// Always SUCCESS, whatever the device has.
		return ConnectionResult.SUCCESS;
	}
}
