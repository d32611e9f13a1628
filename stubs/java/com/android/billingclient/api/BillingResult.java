// Stand-in for Google Play Billing's BillingResult (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

public final class BillingResult
{
	private final int iResponseCode;

	BillingResult(int responseCode)
	{
		iResponseCode = responseCode;
	}

	public int getResponseCode()
	{
		return iResponseCode;
	}
}
