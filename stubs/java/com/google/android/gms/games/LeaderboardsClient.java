// Stand-in for Play Games' LeaderboardsClient (play-services-games), which can't be had here.
// A submitted score is logged; the leaderboard screen is an intent for the leaderboard.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient
{
	LeaderboardsClient()
	{
	}

	public void submitScore(String leaderboardId, long score)
	{
		Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId)
	{
		return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
	}
}
