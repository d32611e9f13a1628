// Stand-in for Google Play services' OnSuccessListener (play-services-tasks), which can't be had here.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult>
{
	void onSuccess(TResult result);
}
