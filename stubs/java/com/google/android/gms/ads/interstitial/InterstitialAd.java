// Stand-in for InterstitialAd of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here: it loads at once and, shown, is shown and dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
	private FullScreenContentCallback iCallback;

	private InterstitialAd()
	{
	}

	public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback)
	{
		callback.onAdLoaded(new InterstitialAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		iCallback = callback;
	}

	public void show(Activity activity)
	{
		Log.i("InterstitialAd", "shown");
		iCallback.onAdShowedFullScreenContent();
		iCallback.onAdDismissedFullScreenContent();
	}
}
