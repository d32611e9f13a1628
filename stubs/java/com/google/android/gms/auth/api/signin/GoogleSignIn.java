// Stand-in for Google sign-in's GoogleSignIn (play-services-auth), which can't be had here.
// No account is signed in until the sign-in screen's result brings one.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn
{
	static GoogleSignInAccount sSignedInAccount;

	private GoogleSignIn()
	{
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context)
	{
		return sSignedInAccount;
	}

	public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes)
	{
		// Ignores the scopes: any non-null account passes, unlike Google sign-in.
		return account != null;
	}

	/** For a test: forget the signed-in account, as a new device would. */
	public static void signOutForTest()
	{
		sSignedInAccount = null;
	}
}
