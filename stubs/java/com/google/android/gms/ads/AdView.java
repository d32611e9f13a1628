// Stand-in for AdView of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here: a banner loads at once and shows as a plain grey strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	private AdSize iAdSize;
	private AdListener iAdListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		iAdSize = adSize;
	}

	/**
	 * Ignored here. The real AdView needs an id before loadAd.
	 */
	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		iAdListener = listener;
	}

	public AdListener getAdListener()
	{
		return iAdListener;
	}

	public void loadAd(AdRequest request)
	{
		iAdListener.onAdLoaded();
	}

	public void destroy()
	{
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(iAdSize.getWidthInPixels(getContext()), iAdSize.getHeightInPixels(getContext()));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.GRAY);
	}
}
