/*
 * Robolectric tests of the app's Play Games sign-in and leaderboard requests, driven through the
 * Game helper. Each test starts a Game, answers or skips the sign-in screen it opens, sends
 * requests with engineAsks, and reads the results from tagged logs and from the activities started
 * for a result. Sign-in state lives in GoogleSignIn, so a second Game in the same test finds the
 * account already signed in. The @After sign-out clears that state so every test starts with no
 * account.
 */
package com.bradelia.fiveoakfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
	{
	private static final int EUpdateLeaderboard = 9;
	private static final int EDisplayLeaderboard = 10;
	private static final int EPrivacyDetails = 11;
	private static final int EReconstructed = 13;

	@After
	public void signOut()
		{
		GoogleSignIn.signOutForTest();
		}

	/** The sign-in screen the app started, answered as an account picker answers. */
	private static void answerSignIn(Game game, String accountName)
		{
		ShadowActivity.IntentForResult signIn = shadowOf(game.activity).getNextStartedActivityForResult();
		// Checking the request code first means an unrelated started activity fails here instead
		// of being answered as the sign-in.
		assertEquals(FiveOakFree.RC_GOOGLE_PLAY_SIGN_IN, signIn.requestCode);
		// A null account models a cancelled picker: RESULT_CANCELED with no data intent, as
		// opposed to RESULT_OK carrying the account name.
		Intent data = (accountName == null) ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName);
		shadowOf(game.activity).receiveResult(signIn.intent, (accountName == null) ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		game.idle();
		}

	private static boolean submitted(String message)
		{
		// True only when this exact line is among the messages logged under the LeaderboardsClient
		// tag.
		return Game.log("LeaderboardsClient").contains(message);
		}

	@Test
	public void signInNamesThePlayerAndTheLeaderboardWorks()
		{
		Game game = new Game();
		answerSignIn(game, "Erin");
		assertTrue(Game.engineLog().contains("player name 'Erin'"));

		game.engineAsks(EUpdateLeaderboard, 1234);
		assertTrue(submitted("submitScore YOUR_LEADERBOARD_ID 1234"));
		game.engineAsks(EDisplayLeaderboard, 0);
		assertEquals(FiveOakFree.RC_GPS_GET_LEADERBOARD, shadowOf(game.activity).getNextStartedActivityForResult().requestCode);

		// at the next start the account is signed in already: no sign-in screen
		Game next = new Game();
		assertNull(shadowOf(next.activity).getNextStartedActivityForResult());
		assertTrue(Game.log("FiveOak").contains("signInSilently - alreadySigned in"));
		}

	@Test
	public void leaderboardRulesWithAndWithoutAnAccount()
		{
		Game game = new Game();
		game.engineAsks(EUpdateLeaderboard, 1234);
		game.engineAsks(EDisplayLeaderboard, 0);
		assertFalse(submitted("submitScore YOUR_LEADERBOARD_ID 1234"));
		answerSignIn(game, "Erin");
		// Signing in afterwards does not replay the display request made while no account was
		// signed in.
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());

		// The score (1 << 26) | 77 is 67108941, which has bit 26 set, and nothing is submitted for
		// it. 0x3ffffff, which is 67108863 (the largest value below bit 26), is submitted
		// unchanged.
		game.engineAsks(EUpdateLeaderboard, (1 << 26) | 77);
		assertTrue(Game.log("LeaderboardsClient").isEmpty());
		game.engineAsks(EUpdateLeaderboard, 0x3ffffff);
		assertTrue(submitted("submitScore YOUR_LEADERBOARD_ID 67108863"));
		// With argument 1, no leaderboard screen is started, unlike argument 0 in the first test.
		game.engineAsks(EDisplayLeaderboard, 1);
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
		}

	@Test
	public void aCancelledSignInIsNotTriedAgainAndNoneWhilePaused()
		{
		Game game = new Game();
		answerSignIn(game, null);
		game.engineAsks(EPrivacyDetails, -1);
		assertNull(shadowOf(game.activity).getNextStartedActivityForResult());

		Game paused = new Game();
		// Takes the sign-in request from the launch so that the check after the pause sees only
		// requests started later.
		shadowOf(paused.activity).getNextStartedActivityForResult();
		paused.controller.pause();
		paused.engineAsks(EReconstructed, 0);
		assertNull(shadowOf(paused.activity).getNextStartedActivityForResult());
		}
	}
