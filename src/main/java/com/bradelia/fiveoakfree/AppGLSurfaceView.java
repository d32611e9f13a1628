/*
 * Connects Android view events to the native engine and passes values between the engine and the
 * activity. Touch, key, pause, resume and focus events are each wrapped in a Runnable and given to
 * queueEvent, so the renderer handles them on the GL thread in arrival order while these methods
 * return at once. The setters and the fromPnb methods pass their arguments straight to native
 * methods. The obtain methods ask native code for request data and copy the returned string arrays
 * into holder objects that the caller supplies. Music is paused or resumed directly on the calling
 * thread, and the pause and resume commands are queued around the GLSurfaceView calls.
 */
package com.bradelia.fiveoakfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game view. It owns the renderer, hands touches, keys and the activity's life cycle to it on
 * the GL thread, and carries what FiveOakFree hands the native engine, and asks of it.
 */
class AppGLSurfaceView extends GLSurfaceView
	{
	/**
	 * Server request ids shared with native code through JNIObtainRequestInfo and
	 * fromPnbRequestFailed.
	 */
	public static final int EServerRequestTournamentId = 0;
	/**
	 * Ids 1 and 2 select the results request and the score-submission request when passed to
	 * JNIObtainRequestInfo.
	 */
	private static final int EServerRequestResults = 1;
	private static final int EServerRequestTournamentScore = 2;

	/**
	 * Created once in the constructor and installed as the view's renderer; every queued Runnable
	 * calls into this one object.
	 */
	public AppRenderer iRenderer;

	public AppGLSurfaceView(Context context, Handler messageHandler, int aBannerWidth, int aBannerHeight, int aIsTablet, int aPrivacyRequired)
		{
		super(context);
		iRenderer = new AppRenderer(context, messageHandler, aBannerWidth, aBannerHeight, aIsTablet, aPrivacyRequired);
		// GLSurfaceView accepts setRenderer only once per view and throws on a second call, so the
		// renderer cannot be swapped later.
		setRenderer(iRenderer);
		}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
		{
		// getActionMasked strips the pointer-index bits, so a second finger's press arrives as
		// ACTION_POINTER_DOWN (5) and not as a packed value. getX and getY with no index read only
		// the first pointer, and the cast truncates, so 100.7 becomes 100.
		final int action = event.getActionMasked();
		final int xco = (int)event.getX();
		final int yco = (int)event.getY();
		// Only the three primitive copies are captured, and the MotionEvent is not kept for the
		// later GL-thread run. Returning true claims the gesture, so the later move and up events
		// also come here.
		queueEvent(new Runnable() { public void run() { iRenderer.onPointerEvent(action, xco, yco); } });
		return true;
		}

	// Key events go to native code as KeyEvent.ACTION_DOWN and KeyEvent.ACTION_UP. Native code
	// decides what a key does, so every key handed here is consumed.
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
		{
		// Only the key code and a fixed action reach native code; the KeyEvent's repeat count and
		// meta state are dropped.
		queueEvent(new Runnable() { public void run() { iRenderer.onKeyEvent(keyCode, KeyEvent.ACTION_DOWN); } });
		return true;
		}

	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event)
		{
		queueEvent(new Runnable() { public void run() { iRenderer.onKeyEvent(keyCode, KeyEvent.ACTION_UP); } });
		return true;
		}

	// The background music pauses with the app, by its own pause-reason bit.
	@Override
	public void onPause()
		{
		// Runs on the calling thread and is not queued, so the music stops before the GL thread is
		// paused. The flag goes in the first argument here and in the second argument on resume.
		iRenderer.handlePauseResumeBackgroundMusic(AppRenderer.ESoundFlagDisableAppPaused, 0);
		// Queued before super.onPause() so the command is handed to the GL thread before
		// GLSurfaceView pauses that thread.
		queueEvent(new Runnable() { public void run() { iRenderer.onHandleCommand(200); } });
		super.onPause();
		}

	@Override
	public void onResume()
		{
		// The GL thread is resumed first, and only then is command 201 queued to it.
		super.onResume();
		iRenderer.handlePauseResumeBackgroundMusic(0, AppRenderer.ESoundFlagDisableAppPaused);
		queueEvent(new Runnable() { public void run() { iRenderer.onHandleCommand(201); } });
		}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
		{
		super.onWindowFocusChanged(hasFocus);
		// hasFocus is final so the Runnable can capture it for its later run on the GL thread.
		queueEvent(new Runnable() { public void run() { iRenderer.handleWindowFocusChanged(hasFocus); } });
		}

	public void setIapItemPrice(int aIapItem, String aPrice)
		{
		JNISetIapItemPrice(aIapItem, aPrice);
		}

	public void setInterstitialAvailable(int aInterstitialAvailable, int aRewardedAvailable)
		{
		JNISetInterstitialAvailable(aInterstitialAvailable, aRewardedAvailable);
		}

	// The Play Games name and the name edited by the player are the one name native code keeps.
	public void setPlayerName(String aName)
		{
		JNISetPlayerName(aName);
		}

	public void setPlayerNameText(String aName)
		{
		JNISetPlayerName(aName);
		}

	public String getPlayerNameText()
		{
		return JNIGetPlayerName();
		}

	public int getBackgroundMusicState()
		{
		return JNIGetBackgroundMusicState();
		}

	public void fromPnbNewTournamentId(ServerTournamentInfo aInfo)
		{
		JNIPnbNewTournamentId(aInfo.iClubId, aInfo.iUserId, aInfo.iTournamentType, aInfo.iTournamentId, aInfo.iSubTournament, aInfo.iResultTime);
		}

	public void fromPnbRequestFailed(int aRequest)
		{
		JNIPnbRequestFailed(aRequest);
		}

	/**
	 * The native side takes parallel arrays in which index i in names, uids, scores and icons
	 * describes the same player.
	 */
	public void fromPnbTournamentResult(TournamentResultEntry aResult)
		{
		int count = 0;
		// Counts the leading non-null entries and stops at the first null, so entries after a gap
		// are dropped; for example, slots [A, B, null, C] give 2. The bound is tested first, so a
		// full list does not read iPlayerInfo[KMaxTournamentResultPlayers].
		while ((count < TournamentResultEntry.KMaxTournamentResultPlayers) && (aResult.iPlayerInfo[count] != null))
			{
			count++;
			}
		String[] names = new String[count];
		String[] uids = new String[count];
		int[] scores = new int[count];
		int[] icons = new int[count];
		for (int lc=0;lc<count;lc++)
			{
			names[lc] = aResult.iPlayerInfo[lc].iPlayerName;
			uids[lc] = aResult.iPlayerInfo[lc].iPlayerUid;
			scores[lc] = aResult.iPlayerInfo[lc].iScore;
			icons[lc] = aResult.iPlayerInfo[lc].iPlayerIcon;
			}
		// iParticipantCount is passed as it is and may exceed count, the number of players
		// actually listed in the arrays.
		JNIPnbTournamentResult(aResult.iClubId, aResult.iUserId, aResult.iTournamentId, aResult.iTournamentType, aResult.iParticipantCount, names, uids, scores, icons);
		}

	public void fromPnbSubmitScoreResult(int aResult)
		{
		JNIPnbSubmitScoreResult(aResult);
		}

	public void fromPnbConnectionsEstablished(int aResult)
		{
		JNIPnbConnectionsEstablished(aResult);
		}

	// Native code answers a request with its club id, user id, channel name and JSON body, in
	// that order.
	public void obtainTournamentIdRequestInfo(TournamentIdRequestInfo aInfo)
		{
		// Precondition: native code returns at least four strings, and a shorter array throws
		// ArrayIndexOutOfBoundsException here.
		String[] info = JNIObtainRequestInfo(EServerRequestTournamentId);
		aInfo.iClubId = info[0];
		aInfo.iUserId = info[1];
		aInfo.iChannelName = info[2];
		aInfo.iJson = info[3];
		}

	public void obtainResultsRequestInfo(ResultRequestInfo aInfo)
		{
		String[] info = JNIObtainRequestInfo(EServerRequestResults);
		aInfo.iClubId = info[0];
		aInfo.iUserId = info[1];
		aInfo.iChannelName = info[2];
		aInfo.iJson = info[3];
		}

	public void obtainTournamentScoreInfo(SubmitResultInfo aInfo)
		{
		String[] info = JNIObtainRequestInfo(EServerRequestTournamentScore);
		aInfo.iClubId = info[0];
		aInfo.iUserId = info[1];
		aInfo.iChannelName = info[2];
		aInfo.iJson = info[3];
		}

	public void obtainStartChannelNames(ServerChannelInfo aInfo, int aNumChannels)
		{
		String[] names = JNIObtainStartChannelNames(aNumChannels);
		// The copy stops at the shorter of the returned array and KMaxClubsForUI. Extra names are
		// dropped, and slots past names.length keep their earlier values.
		for (int lc=0;(lc<names.length) && (lc<ServerChannelInfo.KMaxClubsForUI);lc++)
			{
			aInfo.iChannelNames[lc] = names[lc];
			}
		}

	public String obtainStopChannelName()
		{
		return JNIObtainStopChannelName();
		}

	/**
	 * Each method is bound by JNI naming to a function in the app's native library, and the engine
	 * state lives there and not in this view.
	 */
	private native void JNISetIapItemPrice(int iapItem, String price);
	private native void JNISetInterstitialAvailable(int interstitialAvailable, int rewardedAvailable);
	private native void JNISetPlayerName(String name);
	private native String JNIGetPlayerName();
	private native int JNIGetBackgroundMusicState();
	private native void JNIPnbNewTournamentId(String clubId, String userId, int tournamentType, int tournamentId, int subTournament, long resultTime);
	private native void JNIPnbRequestFailed(int request);
	private native void JNIPnbTournamentResult(String clubId, String userId, int tournamentId, int tournamentType, int participantCount, String[] names, String[] uids, int[] scores, int[] icons);
	private native void JNIPnbSubmitScoreResult(int result);
	private native void JNIPnbConnectionsEstablished(int result);
	private native String[] JNIObtainRequestInfo(int request);
	private native String[] JNIObtainStartChannelNames(int numChannels);
	private native String JNIObtainStopChannelName();
	}
