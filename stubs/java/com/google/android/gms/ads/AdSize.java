// Stand-in for AdSize of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here: an anchored banner is the given width and 50 dp high.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
	private final int iWidthDp;
	private final int iHeightDp;

	private AdSize(int widthDp, int heightDp)
	{
		iWidthDp = widthDp;
		iHeightDp = heightDp;
	}

	public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp)
	{
		return new AdSize(widthDp, 50);
	}

	public int getWidthInPixels(Context context)
	{
		return (int) (iWidthDp * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context)
	{
		return (int) (iHeightDp * context.getResources().getDisplayMetrics().density);
	}
}
