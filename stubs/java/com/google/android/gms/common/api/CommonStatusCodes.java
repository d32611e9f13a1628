// Stand-in for Google Play services' CommonStatusCodes (play-services-base), which can't be had here.
package com.google.android.gms.common.api;

public class CommonStatusCodes
{
	public static final int SIGN_IN_REQUIRED = 4;
}
