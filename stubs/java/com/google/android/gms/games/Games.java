// Stand-in for Play Games' Games (play-services-games), which can't be had here.
// The player and the leaderboards work from the signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
	private Games()
	{
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account)
	{
		return new PlayersClient(account);
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
	{
		return new GamesClient();
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient();
	}
}
