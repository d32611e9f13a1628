// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth), which can't be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	GoogleSignInClient()
	{
	}

	public Intent getSignInIntent()
	{
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	/**
	 * The task here is already complete when returned; the real client's task may finish later.
	 */
	public Task<GoogleSignInAccount> silentSignIn()
	{
		if (GoogleSignIn.sSignedInAccount == null)
		{
			return Tasks.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED));
		}
		return Tasks.forResult(GoogleSignIn.sSignedInAccount);
	}
}
