// Stand-in for Google's User Messaging Platform ConsentRequestParameters (com.google.android.ump:user-messaging-platform), which can't be had here.
package com.google.android.ump;

public final class ConsentRequestParameters
{
	public static final class Builder
	{
		public Builder setTagForUnderAgeOfConsent(boolean underAge)
		{
			// The flag is ignored here.
			return this;
		}

		public ConsentRequestParameters build()
		{
			return new ConsentRequestParameters();
		}
	}
}
