// Stand-in for RewardItem of Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem
{
}
