// Stand-in for Google Play Billing's Purchase (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase
{
	public static final class PurchaseState
	{
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	final String iProductId;
	final int iPurchaseState;
	final String iPurchaseToken;
	boolean iAcknowledged;
	/**
	 * Stub-only flag that BillingClient reads to answer ITEM_ALREADY_OWNED; the library's Purchase
	 * has no such field.
	 */
	boolean iOwned;

	Purchase(String productId, int purchaseState, String purchaseToken)
	{
		iProductId = productId;
		iPurchaseState = purchaseState;
		iPurchaseToken = purchaseToken;
	}

	public List<String> getProducts()
	{
		return Collections.singletonList(iProductId);
	}

	public int getPurchaseState()
	{
		return iPurchaseState;
	}

	public String getPurchaseToken()
	{
		return iPurchaseToken;
	}

	public boolean isAcknowledged()
	{
		return iAcknowledged;
	}
}
