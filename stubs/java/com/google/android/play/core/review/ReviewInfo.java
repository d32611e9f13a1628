// Stand-in for Play In-App Review's ReviewInfo (com.google.android.play:review), which can't be had here.
package com.google.android.play.core.review;

public final class ReviewInfo
{
	ReviewInfo()
	{
	}
}
