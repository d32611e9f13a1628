// Stand-in for Google Play services' ApiException (play-services-base), which can't be had here.
package com.google.android.gms.common.api;

public class ApiException extends Exception
{
	private final int iStatusCode;

	public ApiException(int statusCode)
	{
		super("status " + statusCode);
		iStatusCode = statusCode;
	}

	public int getStatusCode()
	{
		return iStatusCode;
	}
}
