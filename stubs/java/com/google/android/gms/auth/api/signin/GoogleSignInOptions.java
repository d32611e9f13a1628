// Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth), which can't be had here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions
{
	/**
	 * The scope here is the bare name games_lite, not the full scope address the real options
	 * hold.
	 */
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new Scope[] { new Scope("games_lite") });

	private final Scope[] iScopes;

	private GoogleSignInOptions(Scope[] scopes)
	{
		iScopes = scopes;
	}

	public Scope[] getScopeArray()
	{
		return iScopes.clone();
	}

	public static final class Builder
	{
		private final GoogleSignInOptions iOptions;

		public Builder(GoogleSignInOptions options)
		{
			iOptions = options;
		}

		public GoogleSignInOptions build()
		{
			return new GoogleSignInOptions(iOptions.iScopes);
		}
	}
}
