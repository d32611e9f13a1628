// Stand-in for Play In-App Review's ReviewManager (com.google.android.play:review), which can't be had here.
// The review flow completes at once.
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager
{
	ReviewManager()
	{
	}

	public Task<ReviewInfo> requestReviewFlow()
	{
		return Tasks.forResult(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
	{
		Log.i("ReviewManager", "review flow launched");
		return Tasks.forResult(null);
	}
}
