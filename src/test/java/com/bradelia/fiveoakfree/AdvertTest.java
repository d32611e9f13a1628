/*
 * Robolectric tests for adverts, consent and the stored consent preferences, run through the Game
 * harness. Each test builds a fresh Game, asks for dialogs the way the engine does with
 * engineAsks, and then checks log lines by tag, the AdView found in the window's view tree and the
 * default SharedPreferences. Rewards are seen as engine command 5 in the "FiveOakEngine" log.
 * Advert availability is seen as the engine's "adverts available" line.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest
	{
	/**
	 * Dialog types passed as the first argument of fromJNIDisplayDialog; LeaveGameTest uses the
	 * same 11 for privacy details.
	 */
	private static final int EShowInterstitialAd = 6;
	private static final int ERemoveAdverts = 7;
	private static final int EPrivacyDetails = 11;
	private static final int EReconstructed = 13;
	private static final int EConsent = 14;

	/**
	 * Searches the whole decor view and returns null when no banner is attached.
	 */
	private static AdView banner(Game game)
		{
		return findBanner(game.activity.getWindow().getDecorView());
		}

	/**
	 * Depth-first search that returns the first AdView in child order. A leaf view ends the loop
	 * at once because the instanceof test is part of the loop condition.
	 */
	private static AdView findBanner(View view)
		{
		if (view instanceof AdView)
			{
			return (AdView)view;
			}
		for (int lc=0;(view instanceof ViewGroup) && (lc<((ViewGroup)view).getChildCount());lc++)
			{
			AdView found = findBanner(((ViewGroup)view).getChildAt(lc));
			if (found != null)
				{
				return found;
				}
			}
		return null;
		}

	/**
	 * Counts exact matches only, so a longer line that contains the message is not counted.
	 */
	private static long count(List<String> log, String message)
		{
		return log.stream().filter(m -> m.equals(message)).count();
		}

	@Test
	public void consentStartsAdvertsAndARewardReachesTheEngine()
		{
		Game game = new Game();
		assertTrue(Game.log("UserMessagingPlatform").contains("consent form shown"));
		assertNotNull(banner(game));
		assertTrue(Game.engineLog().contains("adverts available: interstitial 9, rewarded 9"));

		// Id 0 asks for an interstitial and id 1 asks for a rewarded advert, and the log line of
		// either advert library satisfies the check.
		game.engineAsks(EShowInterstitialAd, 0);
		assertTrue(Game.log("InterstitialAd").contains("shown") || Game.log("IronSource").contains("interstitial shown"));
		// An interstitial earns no reward, so command 5 must not appear until the rewarded advert
		// at id 1.
		assertFalse(Game.engineLog().contains("command 5 after 3 frames"));
		// the shown advert fetched the next one
		List<String> log = Game.engineLog();
		// After an advert is shown, a newly fetched one is reported, so the availability line is
		// again the newest engine line.
		assertEquals("adverts available: interstitial 9, rewarded 9", log.get(log.size() - 1));

		game.engineAsks(EShowInterstitialAd, 1);
		assertTrue(Game.log("RewardedAd").contains("shown") || Game.log("IronSource").contains("rewarded video shown"));
		assertEquals(1, count(Game.engineLog(), "command 5 after 3 frames"));
		}

	@Test
	public void aRewardEarnedWhilePausedReachesTheEngineOnceAfterResume()
		{
		Game game = new Game();
		game.controller.pause();
		// The reward is earned while the activity is paused, so it must be held back and not sent
		// to the engine yet.
		game.engineAsks(EShowInterstitialAd, 1);
		assertFalse(Game.engineLog().contains("command 5 after 3 frames"));
		game.controller.resume();
		game.idle();
		// A second pause and resume must not deliver the held reward again, and the count of 1
		// checks this.
		game.controller.pause();
		game.controller.resume();
		game.idle();
		List<String> log = Game.engineLog();
		assertEquals(1, count(log, "command 5 after 3 frames"));
		// The reward is delivered after command 3, which GameViewTest shows a resume sends.
		assertTrue(log.indexOf("command 3 after 3 frames") < log.indexOf("command 5 after 3 frames"));
		}

	@Test
	public void removeAdvertsKeepsOnlyRewardedAdvertsAndStopsConsentRequests()
		{
		Game game = new Game();
		// Removing adverts drops the banner and reports zero interstitials while keeping the
		// rewarded count.
		game.engineAsks(ERemoveAdverts, 0);
		assertEquals(null, banner(game));
		List<String> log = Game.engineLog();
		assertEquals("adverts available: interstitial 0, rewarded 9", log.get(log.size() - 1));
		// Privacy details with id -1 are refused once adverts are removed, and LeaveGameTest shows
		// that the same call opens no page.
		game.engineAsks(EPrivacyDetails, -1);
		assertTrue(Game.log("enableAdverts").contains("not a trial version"));
		}

	@Test
	public void consentDialogShowsTheFormAgainAndRestartsAdverts()
		{
		Game game = new Game();
		AdView first = banner(game);
		// The consent dialog logs the stored TCF string, destroys the current banner and shows the
		// form again, so the form has been shown twice.
		game.engineAsks(EConsent, 0);
		assertTrue(Game.log("TCF Consent Info").contains("IABTCF_TCString:n/a"));
		assertTrue(Game.log("removeBannerAds").contains("destroyAdmob"));
		assertEquals(2, count(Game.log("UserMessagingPlatform"), "consent form shown"));
		assertNotNull(banner(game));
		// The reference comparison proves that a new AdView replaced the old one and was not just
		// re-added.
		assertTrue(banner(game) != first);
		}

	@Test
	public void aFailedConsentUpdateDisablesAdvertsAndRetries()
		{
		// Set before new Game() so that the consent update made at start-up fails.
		UserMessagingPlatform.sNextUpdateFailureForTest = new FormError(2, "no network");
		Game game = new Game();
		assertEquals(null, banner(game));
		assertEquals(0, FiveOakFree.iAdsEnabled);
		// The retry timer is cancelled and its task is run by hand, so the retry happens on this
		// thread at a known point; idle() then runs the work it posts.
		Timer timer = Game.field(game.activity, "iConsentFormRefreshTimer");
		timer.cancel();
		TimerTask retry = Game.field(game.activity, "iConsentFormTimerTask");
		retry.run();
		game.idle();
		assertNotNull(banner(game));
		}

	/** A TC string whose creation time (characters 1 to 6) is daysOld days ago. */
	private static String tcString(long daysOld)
		{
		final String code = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		// daysOld is a long, so the product uses long arithmetic: 400 days is 34,560,000,000 ms,
		// which would overflow an int.
		long deciseconds = (System.currentTimeMillis() - daysOld * 24 * 60 * 60 * 1000) / 100;
		StringBuilder created = new StringBuilder();
		for (int lc=0;lc<6;lc++)
			{
			created.insert(0, code.charAt((int)(deciseconds % 64)));
			deciseconds /= 64;
			}
		return "C" + created + "AAAA";
		}

	private static SharedPreferences prefs()
		{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		}

	@Test
	public void tcfPreferencesAYearOldAreClearedAtStart()
		{
		// A 400-day-old string is removed together with IABTCF_CmpSdkID, while a 300-day-old
		// string is kept, so the cut-off lies between the two ages.
		prefs().edit().putString("IABTCF_TCString", tcString(400)).putInt("IABTCF_CmpSdkID", 300).commit();
		new Game();
		assertFalse(prefs().contains("IABTCF_TCString"));
		assertFalse(prefs().contains("IABTCF_CmpSdkID"));

		String fresh = tcString(300);
		prefs().edit().putString("IABTCF_TCString", fresh).commit();
		new Game();
		assertEquals(fresh, prefs().getString("IABTCF_TCString", ""));
		}

	@Test
	public void twoBannerNoFillsStoreThePreferencesAgainAndFinishOnStop()
		{
		String tc = tcString(10);
		prefs().edit().putString("IABTCF_TCString", tc).putInt("IABTCF_CmpSdkID", 300).putInt("IABTCF_PolicyVersion", 4).commit();
		Game game = new Game();
		// The preferences are wiped after start-up and left holding only a stale string, so that
		// the test can tell whether the app later writes back the values it read at start.
		prefs().edit().clear().putString("IABTCF_TCString", "stale").commit();
		banner(game).getAdListener().onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "no fill"));
		// One no-fill followed by a stop does not finish the activity.
		game.controller.pause().stop();
		assertFalse(game.activity.isFinishing());
		// The activity is brought back to the foreground so that the second no-fill happens while
		// it is running.
		game.controller.restart().start().resume();
		banner(game).getAdListener().onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "no fill"));
		game.controller.pause().stop();
		// A second no-fill followed by a stop finishes the activity and writes back the TCF values
		// read at start-up.
		assertTrue(game.activity.isFinishing());
		assertEquals(tc, prefs().getString("IABTCF_TCString", ""));
		assertEquals(300, prefs().getInt("IABTCF_CmpSdkID", 0));
		}
	}
