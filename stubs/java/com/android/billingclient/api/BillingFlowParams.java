// Stand-in for Google Play Billing's BillingFlowParams (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams
{
	final List<ProductDetailsParams> iProductDetailsParams;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParams)
	{
		iProductDetailsParams = productDetailsParams;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private List<ProductDetailsParams> iList;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list)
		{
			iList = list;
			return this;
		}

		/**
		 * Builds without checking the list, which the library's build rejects when it is empty or
		 * unset.
		 */
		public BillingFlowParams build()
		{
			return new BillingFlowParams(iList);
		}
	}

	public static final class ProductDetailsParams
	{
		ProductDetails iProductDetails;

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			private final ProductDetailsParams iParams = new ProductDetailsParams();

			public Builder setProductDetails(ProductDetails productDetails)
			{
				iParams.iProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build()
			{
				return iParams;
			}
		}
	}
}
