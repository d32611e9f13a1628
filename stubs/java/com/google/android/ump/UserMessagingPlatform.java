// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform), which can't be had here.
// Consent information updates at once and a consent form is available; shown, it is dismissed by
// the user at once and consent is obtained. The status is kept in the app's preferences.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class UserMessagingPlatform
{
	/** For a test: the next consent information update fails with this error, as it does without a network. */
	public static FormError sNextUpdateFailureForTest;

	public interface OnConsentFormLoadSuccessListener
	{
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener
	{
		void onConsentFormLoadFailure(FormError formError);
	}

	private UserMessagingPlatform()
	{
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
	}

	public static ConsentInformation getConsentInformation(final Context context)
	{
		return new ConsentInformation()
		{
			public int getConsentStatus()
			{
				return prefs(context).getInt("status", ConsentStatus.UNKNOWN);
			}

			public boolean isConsentFormAvailable()
			{
				return true;
			}

			public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener)
			{
				FormError failure = sNextUpdateFailureForTest;
				sNextUpdateFailureForTest = null;
				if (failure != null)
				{
					failureListener.onConsentInfoUpdateFailure(failure);
					return;
				}
				if (getConsentStatus() == ConsentStatus.UNKNOWN)
				{
					// An unknown status always becomes REQUIRED, whatever the device's region; the
					// real platform may answer NOT_REQUIRED.
					prefs(context).edit().putInt("status", ConsentStatus.REQUIRED).commit();
				}
				successListener.onConsentInfoUpdateSuccess();
			}
		};
	}

	public static void loadConsentForm(final Context context, OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener)
	{
		successListener.onConsentFormLoadSuccess(new ConsentForm()
		{
			public void show(Activity activity, OnConsentFormDismissedListener listener)
			{
				Log.i("UserMessagingPlatform", "consent form shown");
				prefs(context).edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).commit();
				listener.onConsentFormDismissed(null);
			}
		});
	}
}
