// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), which can't be had here.
// Every task is already complete when it is handed out, so listeners are called at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult>
{
	public abstract boolean isSuccessful();

	public abstract TResult getResult();

	public abstract Exception getException();

	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener)
	{
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
	{
		// The activity is ignored; the real Task drops the listener when the activity stops.
		return addOnCompleteListener(listener);
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
	{
		if (isSuccessful())
		{
			listener.onSuccess(getResult());
		}
		return this;
	}
}
