// Stand-in for Play Games' Player (play-services-games), which can't be had here.
package com.google.android.gms.games;

public interface Player
{
	String getDisplayName();
}
