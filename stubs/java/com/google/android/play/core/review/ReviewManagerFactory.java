// Stand-in for Play In-App Review's ReviewManagerFactory (com.google.android.play:review), which can't be had here.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory
{
	private ReviewManagerFactory()
	{
	}

	public static ReviewManager create(Context context)
	{
		return new ReviewManager();
	}
}
