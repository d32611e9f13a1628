// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth), which can't be had here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
	private final String iDisplayName;

	GoogleSignInAccount(String displayName)
	{
		iDisplayName = displayName;
	}

	public String getDisplayName()
	{
		return iDisplayName;
	}
}
