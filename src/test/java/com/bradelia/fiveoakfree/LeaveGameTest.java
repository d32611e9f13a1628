/*
 * Robolectric tests for rating the app, the store and privacy pages, and leaving the game. Each
 * test asks for dialogs through Game.engineAsks or calls fromJNIDisplayMarketPlace on the GL
 * thread, then reads the view intents the activity started.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LeaveGameTest
	{
	private static final int EExitRequested = 8;
	private static final int EPrivacyDetails = 11;
	private static final int ERateApplication = 12;

	/** The addresses of the pages the app opened since the last call, in the order it opened them. */
	private static List<String> opened(Game game)
		{
		List<String> pages = new ArrayList<>();
		// Robolectric hands back the most recently started intent first, so each address is
		// inserted at the front to restore launch order. Intents with no data are skipped.
		for (Intent intent; (intent = shadowOf(game.activity).getNextStartedActivity()) != null;)
			{
			if (intent.getData() != null)
				{
				pages.add(0, intent.getData().toString());
				}
			}
		return pages;
		}

	/** A device with no store app: only a browser answers, so a market: address is not found. */
	private static void withoutStoreApp()
		{
		// With activity checking on, starting an intent that nothing resolves fails. Only the two
		// web pages are registered, so any market: address is not found.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		for (String page : new String[] { "https://play.google.com/store/apps/details?id=com.bradelia.fiveoakfree", "http://market.android.com/search?q=Brightleaf" })
			{
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
			}
		}

	@Test
	public void rateTheAppThenLeave()
		{
		Game game = new Game();
		// Id 1 starts the in-app review flow, and id 0 opens the store page instead.
		game.engineAsks(ERateApplication, 1);
		assertTrue(Game.log("ReviewManager").contains("review flow launched"));
		assertTrue(Game.log("FiveOak").contains("handleRateApplication completed"));
		game.engineAsks(EExitRequested, 0);
		assertTrue(game.activity.isFinishing());
		}

	@Test
	public void storePagesAndThePrivacyPage()
		{
		Game game = new Game();
		// Drains the pages opened during start-up so that later checks see only this test's pages.
		opened(game);
		game.engineAsks(ERateApplication, 0);
		assertEquals(List.of("market://details?id=com.bradelia.fiveoakfree"), opened(game));
		game.onGlThread(() -> game.renderer.fromJNIDisplayMarketPlace(3));
		game.onGlThread(() -> game.renderer.fromJNIDisplayMarketPlace(11));
		game.onGlThread(() -> game.renderer.fromJNIDisplayMarketPlace(12));
		game.idle();
		assertEquals(List.of("market://details?id=com.brightleaf.hexblokzfree", "market://details?id=com.brightleaf.sudokuvfree", "market://search?q=Brightleaf"), opened(game));

		game.engineAsks(EPrivacyDetails, 0);
		assertEquals(List.of("http://www.brightleaf.example/about-1/privacy-policy"), opened(game));
		// Id -1 opens no page.
		game.engineAsks(EPrivacyDetails, -1);
		assertEquals(List.of(), opened(game));
		}

	@Test
	public void withoutAStoreAppTheWebPagesOpen()
		{
		Game game = new Game();
		opened(game);
		withoutStoreApp();
		// Without a store app the market: addresses fail and the matching web page opens instead.
		game.engineAsks(ERateApplication, 2);
		game.onGlThread(() -> game.renderer.fromJNIDisplayMarketPlace(5));
		game.idle();
		assertEquals(List.of("https://play.google.com/store/apps/details?id=com.bradelia.fiveoakfree", "http://market.android.com/search?q=Brightleaf"), opened(game));
		}
	}
