// Stand-in for IronSource of ironSource's mediation SDK (com.ironsource.sdk:mediationsdk), which can't be had here.
// Adverts load at once and, shown, call their listeners in order: opened, the reward for a
// rewarded video, closed. A rewarded video is available again after it closes.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource
{
	public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

	private static RewardedVideoListener sRewardedVideoListener;
	private static InterstitialListener sInterstitialListener;
	private static boolean sRewardedVideoAvailable;
	private static boolean sInterstitialReady;

	private IronSource()
	{
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener)
	{
		sRewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener)
	{
		sInterstitialListener = listener;
	}

	/**
	 * Ignored here; the real SDK passes the user's consent on to its ad networks.
	 */
	public static void setConsent(boolean consent)
	{
	}

	public static void init(Activity activity, String appKey, AD_UNIT adUnit)
	{
		if (adUnit == AD_UNIT.REWARDED_VIDEO)
		{
			sRewardedVideoAvailable = true;
			sRewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
		}
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void loadInterstitial()
	{
		sInterstitialReady = true;
		sInterstitialListener.onInterstitialAdReady();
	}

	public static boolean isInterstitialReady()
	{
		return sInterstitialReady;
	}

	public static boolean isRewardedVideoAvailable()
	{
		return sRewardedVideoAvailable;
	}

	/**
	 * Shows and reports success even when no interstitial was loaded; the real SDK reports a show
	 * failure then.
	 */
	public static void showInterstitial()
	{
		Log.i("IronSource", "interstitial shown");
		sInterstitialReady = false;
		sInterstitialListener.onInterstitialAdOpened();
		sInterstitialListener.onInterstitialAdShowSucceeded();
		sInterstitialListener.onInterstitialAdClosed();
	}

	public static void showRewardedVideo()
	{
		Log.i("IronSource", "rewarded video shown");
		sRewardedVideoListener.onRewardedVideoAdOpened();
		sRewardedVideoListener.onRewardedVideoAdStarted();
		sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement());
		sRewardedVideoListener.onRewardedVideoAdEnded();
		sRewardedVideoListener.onRewardedVideoAdClosed();
		sRewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
	}
}
