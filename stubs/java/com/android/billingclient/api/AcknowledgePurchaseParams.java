// Stand-in for Google Play Billing's AcknowledgePurchaseParams (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
	String iPurchaseToken;

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private final AcknowledgePurchaseParams iParams = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken)
		{
			iParams.iPurchaseToken = purchaseToken;
			return this;
		}

		public AcknowledgePurchaseParams build()
		{
			return iParams;
		}
	}
}
