// Stand-in for Google Play services' Scope (play-services-base), which can't be had here.
package com.google.android.gms.common.api;

public final class Scope
{
	public final String iUri;

	public Scope(String uri)
	{
		iUri = uri;
	}
}
