// Stand-in for Google Play Billing's ConsumeParams (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

public final class ConsumeParams
{
	String iPurchaseToken;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final ConsumeParams iParams = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken)
		{
			iParams.iPurchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build()
		{
			return iParams;
		}
	}
}
