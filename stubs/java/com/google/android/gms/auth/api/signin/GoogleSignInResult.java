// Stand-in for Google sign-in's GoogleSignInResult (play-services-auth), which can't be had here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult
{
	private final GoogleSignInAccount iAccount;

	GoogleSignInResult(GoogleSignInAccount account)
	{
		iAccount = account;
	}

	public boolean isSuccess()
	{
		return iAccount != null;
	}

	public GoogleSignInAccount getSignInAccount()
	{
		return iAccount;
	}
}
