// Stand-in for Google sign-in's GoogleSignInApi (play-services-auth), which can't be had here.
// The sign-in screen's result carries the chosen account as a device's account picker does
// (AccountManager.KEY_ACCOUNT_NAME); without one the sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInApi
{
	public GoogleSignInResult getSignInResultFromIntent(Intent data)
	{
		String name = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		GoogleSignInAccount account = null;
		if (name != null)
		{
			account = new GoogleSignInAccount(name);
			GoogleSignIn.sSignedInAccount = account;
		}
		return new GoogleSignInResult(account);
	}
}
