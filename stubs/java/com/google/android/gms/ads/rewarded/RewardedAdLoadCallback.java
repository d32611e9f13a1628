// Stand-in for RewardedAdLoadCallback of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback
{
	public void onAdLoaded(RewardedAd rewardedAd)
	{
	}

	public void onAdFailedToLoad(LoadAdError loadAdError)
	{
	}
}
