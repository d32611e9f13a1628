// Stand-in for Play Games' PlayersClient (play-services-games), which can't be had here.
// The current player is the signed-in account's.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
	private final GoogleSignInAccount iAccount;

	PlayersClient(GoogleSignInAccount account)
	{
		iAccount = account;
	}

	public Task<Player> getCurrentPlayer()
	{
		final String name = iAccount.getDisplayName();
		return Tasks.forResult(() -> name);
	}
}
