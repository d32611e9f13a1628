// Stand-in for AdRequest of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder
	{
		public Builder addKeyword(String keyword)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
