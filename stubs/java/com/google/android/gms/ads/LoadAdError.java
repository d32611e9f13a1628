// Stand-in for LoadAdError of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError
{
	public LoadAdError(int code, String message)
	{
		super(code, message);
	}
}
