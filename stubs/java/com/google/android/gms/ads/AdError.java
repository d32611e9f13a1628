// Stand-in for AdError of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

public class AdError
{
	private final int iCode;
	private final String iMessage;

	public AdError(int code, String message)
	{
		iCode = code;
		iMessage = message;
	}

	public int getCode()
	{
		return iCode;
	}

	public String getMessage()
	{
		return iMessage;
	}
}
