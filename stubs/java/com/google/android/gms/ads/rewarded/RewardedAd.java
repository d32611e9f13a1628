// Stand-in for RewardedAd of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here: it loads at once and, shown, is shown, rewards and is dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd
{
	private FullScreenContentCallback iCallback;

	private RewardedAd()
	{
	}

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback)
	{
		// Calls back at once, unlike the real SDK's later, asynchronous load.
		callback.onAdLoaded(new RewardedAd());
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback)
	{
		iCallback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener)
	{
		Log.i("RewardedAd", "shown");
		iCallback.onAdShowedFullScreenContent();
		listener.onUserEarnedReward(new RewardItem() { });
		iCallback.onAdDismissedFullScreenContent();
	}
}
