// Stand-in for Google's User Messaging Platform ConsentInformation (com.google.android.ump:user-messaging-platform), which can't be had here.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation
{
	/**
	 * A class here; the real ConsentStatus is an annotation type holding these values.
	 */
	final class ConsentStatus
	{
		public static final int UNKNOWN = 0;
		public static final int NOT_REQUIRED = 1;
		public static final int REQUIRED = 2;
		public static final int OBTAINED = 3;
	}

	interface OnConsentInfoUpdateSuccessListener
	{
		void onConsentInfoUpdateSuccess();
	}

	interface OnConsentInfoUpdateFailureListener
	{
		void onConsentInfoUpdateFailure(FormError formError);
	}

	int getConsentStatus();

	boolean isConsentFormAvailable();

	void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener);
}
