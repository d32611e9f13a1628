// Stand-in for Google Play Billing's ProductDetails (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

public final class ProductDetails
{
	public static final class OneTimePurchaseOfferDetails
	{
		private final String iFormattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice)
		{
			iFormattedPrice = formattedPrice;
		}

		public String getFormattedPrice()
		{
			return iFormattedPrice;
		}
	}

	private final String iProductId;
	private final OneTimePurchaseOfferDetails iOffer;

	ProductDetails(String productId, String formattedPrice)
	{
		iProductId = productId;
		iOffer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId()
	{
		return iProductId;
	}

	/**
	 * Never null here, unlike the library, where a product without a one-time offer gives null.
	 */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
	{
		return iOffer;
	}
}
