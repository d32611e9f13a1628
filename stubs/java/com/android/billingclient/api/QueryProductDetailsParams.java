// Stand-in for Google Play Billing's QueryProductDetailsParams (com.android.billingclient:billing), which can't be had here.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams
{
	final List<Product> iProducts;

	private QueryProductDetailsParams(List<Product> products)
	{
		iProducts = products;
	}

	public static Builder newBuilder()
	{
		return new Builder();
	}

	public static final class Builder
	{
		private List<Product> iProducts;

		public Builder setProductList(List<Product> products)
		{
			iProducts = products;
			return this;
		}

		public QueryProductDetailsParams build()
		{
			return new QueryProductDetailsParams(iProducts);
		}
	}

	public static final class Product
	{
		String iProductId;

		public static Builder newBuilder()
		{
			return new Builder();
		}

		public static final class Builder
		{
			private final Product iProduct = new Product();

			public Builder setProductId(String productId)
			{
				iProduct.iProductId = productId;
				return this;
			}

			/**
			 * The type is ignored here, whereas the library's Product build throws when no type is
			 * given.
			 */
			public Builder setProductType(String productType)
			{
				return this;
			}

			public Product build()
			{
				return iProduct;
			}
		}
	}
}
