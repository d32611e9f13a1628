// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing), which can't be had here.
// The store answers unpaid: its catalogue and its purchases are empty unless a test's own call
// adds a product or a purchase. Listeners are called at once.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient
{
	public static final class BillingResponseCode
	{
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
	}

	public static final class ProductType
	{
		public static final String INAPP = "inapp";
	}

	private static final Map<String, String> sCatalogue = new LinkedHashMap<>();
	private static final Map<String, Purchase> sPurchases = new LinkedHashMap<>();

	private final PurchasesUpdatedListener iListener;
	private boolean iReady;

	private BillingClient(PurchasesUpdatedListener listener)
	{
		iListener = listener;
	}

	/** For a test: the store sells productId at formattedPrice. */
	public static void addProductForTest(String productId, String formattedPrice)
	{
		sCatalogue.put(productId, formattedPrice);
	}

	/** For a test: the store holds a purchase of productId in purchaseState, already owned by the account or not. */
	public static Purchase addPurchaseForTest(String productId, int purchaseState, boolean owned)
	{
		Purchase purchase = new Purchase(productId, purchaseState, "token-" + productId);
		purchase.iOwned = owned;
		sPurchases.put(productId, purchase);
		return purchase;
	}

	/** For a test: an empty store again. */
	public static void clearStoreForTest()
	{
		sCatalogue.clear();
		sPurchases.clear();
	}

	public static Builder newBuilder(Context context)
	{
		return new Builder();
	}

	public static final class Builder
	{
		private PurchasesUpdatedListener iListener;

		public Builder setListener(PurchasesUpdatedListener listener)
		{
			iListener = listener;
			return this;
		}

		public Builder enablePendingPurchases()
		{
			return this;
		}

		public BillingClient build()
		{
			return new BillingClient(iListener);
		}
	}

	public boolean isReady()
	{
		return iReady;
	}

	/**
	 * Here the connection succeeds at once with OK; the library binds to the Play service and
	 * reports setup later.
	 */
	public void startConnection(BillingClientStateListener listener)
	{
		iReady = true;
		listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
	}

	public void endConnection()
	{
		iReady = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
	{
		List<ProductDetails> list = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.iProducts)
		{
			String price = sCatalogue.get(product.iProductId);
			if (price != null)
			{
				list.add(new ProductDetails(product.iProductId, price));
			}
		}
		listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
	}

	/**
	 * The stub calls the purchases listener before returning, with USER_CANCELED when no purchase
	 * was added. The library only opens the purchase screen here and reports to the listener
	 * afterwards.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
	{
		String productId = params.iProductDetailsParams.get(0).iProductDetails.getProductId();
		Log.i("BillingClient", "billing flow for " + productId);
		Purchase purchase = sPurchases.get(productId);
		BillingResult result;
		List<Purchase> list = null;
		if (purchase == null)
		{
			result = new BillingResult(BillingResponseCode.USER_CANCELED);
		}
		else
		{
			result = new BillingResult(purchase.iOwned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK);
			purchase.iOwned |= (purchase.iPurchaseState == Purchase.PurchaseState.PURCHASED);
			list = new ArrayList<>();
			list.add(purchase);
		}
		iListener.onPurchasesUpdated(result, list);
		return result;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
	{
		for (Purchase purchase : sPurchases.values())
		{
			if (purchase.iPurchaseToken.equals(params.iPurchaseToken))
			{
				sPurchases.remove(purchase.iProductId);
				Log.i("BillingClient", "consumed " + purchase.iProductId);
				break;
			}
		}
		listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.iPurchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
	{
		for (Purchase purchase : sPurchases.values())
		{
			if (purchase.iPurchaseToken.equals(params.iPurchaseToken))
			{
				purchase.iAcknowledged = true;
				Log.i("BillingClient", "acknowledged " + purchase.iProductId);
			}
		}
		listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
	}

	/**
	 * Ignores the product type and lists every stored purchase, even one added as not owned,
	 * whereas the library lists only the account's purchases.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
	{
		listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(sPurchases.values()));
	}
}
