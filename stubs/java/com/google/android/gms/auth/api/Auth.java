// Stand-in for Google sign-in's Auth (play-services-auth), which can't be had here.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth
{
	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
