// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
