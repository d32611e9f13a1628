// Stand-in for InterstitialAdLoadCallback of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback
{
	public void onAdLoaded(InterstitialAd interstitialAd)
	{
	}

	public void onAdFailedToLoad(LoadAdError loadAdError)
	{
	}
}
