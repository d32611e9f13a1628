/*
 * Connects a native game engine to Android, with the native side doing all the drawing. The
 * GLSurfaceView callbacks forward surface creation, resizing and every frame to native methods,
 * and key, pointer and life-cycle input go the same way. In the other direction, the public
 * fromJNI methods load drawable resources into GL textures, draw single glyphs with Android Paint
 * objects, look up localised strings, play sounds and ask for dialogs or the marketplace through
 * Handler messages. One int array, iPixels, is created in onSurfaceCreated and passed with the
 * init, resize, input and command calls; glyph pixels are copied into the same array. Sound
 * players are prepared asynchronously in the constructor and only play once prepared, while
 * background music follows a static set of pause-reason bits.
 */
package com.bradelia.fiveoakfree;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the GLSurfaceView.Renderer callbacks. The public fromJNI methods are not called
 * anywhere in this class, so their names and parameter lists are the interface that outside
 * callers depend on. Renaming one, or changing its parameters, breaks those callers without any
 * error in this file. Anything that touches iGl, such as fromJNILoadBitmap, needs onSurfaceCreated
 * to have run first.
 */
class AppRenderer implements GLSurfaceView.Renderer
	{
	/**
	 * Bitmap ids accepted by fromJNILoadBitmap. Ids 2 to 5 select the four texture sheets, 100 to
	 * 102 the three pages of the first font and 104 the second font. Any other id, 103 included,
	 * loads nothing.
	 */
	private static final int EMbmFont1 = 100;
	private static final int EMbmFont2 = 104;
	private static final int EMbmTexture1 = 2;
	private static final int EMbmTexture2 = 3;
	private static final int EMbmTexture3 = 4;
	private static final int EMbmTexture4 = 5;
	private static final int ELastMbmTexture = 6;
	
	/**
	 * Bits of iAnimationPaused. Window focus and the app life cycle are tracked separately, so
	 * focus coming back does not clear a life-cycle pause. For example, losing focus and then
	 * pausing gives 1 | 2 = 3. Resuming then leaves 1 until focus returns.
	 */
	private static final int KAnimPausedWindowFocus = 1;
	private static final int KAnimPausedAppLifeCycle = 2;
	private int iAnimationPaused;
	
	/**
	 * String ids handed to fromJNILoadString. Each number is what a caller passes to get that
	 * text, so changing a value here changes which text such a caller receives. Adding a string
	 * needs a constant, a case in fromJNILoadString and a string resource.
	 */
	private static final int R_STR_APP_TITLE = 0x79;
	private static final int R_STR_PREFERENCES  = 0x1a;
	private static final int R_STR_HIGH_SCORES  = 0x18;
	private static final int R_STR_STATISTICS = 0x19;
	private static final int R_STR_SWITCH_PIECES        = 0x15;
	private static final int R_STR_SWITCH_BOARDS        = 0x14;
	private static final int R_STR_SWITCH_BACKGROUND        = 0x16;
	private static final int R_STR_SHOW_LEGAL_MOVES = 0x29;
	private static final int R_STR_YES	= 0x1e;
	private static final int R_STR_NO  = 0x1d;
	private static final int R_STR_ON  = 0x1c;
	private static final int R_STR_OFF = 0x1b;			
	private static final int R_STR_CANCEL       = 2;
	private static final int R_STR_OK           = 1;
	private static final int R_STR_OPTIONS      = 0;
	private static final int R_STR_EXIT         = 5;
	private static final int R_STR_DELETE_GAME  = 0xc;
	private static final int R_STR_RETRY        = 3;
	private static final int R_STR_SONGS        = 4;
	private static final int R_STR_GAME_DETAILS = 0xd;		
	private static final int R_STR_PLAYER_NAME = 0x2a;
	private static final int R_STR_MOVE  = 0x1f;
	private static final int R_STR_PLAY_HINT = 0x21;
	private static final int R_STR_HINT  = 0x20;
	private static final int R_STR_BACK  = 7;
	private static final int R_STR_PLAY   = 0xa;
	private static final int R_STR_NEW_GAME  = 0xb;
	private static final int R_STR_COUNTRY = 0x66;
	private static final int R_STR_FRIENDS = 0x68;
	private static final int R_STR_APP_VERSION_INFO = 0x7a;
	private static final int R_STR_ABOUT = 0x11;
	private static final int R_STR_SWITCH_VIEW = 0x17;
	private static final int R_STR_DONE = 9;
	private static final int R_STR_RESET = 6;
	private static final int R_STR_CHANGE = 8;
	private static final int R_STR_PLAYER = 0x38;
	private static final int R_STR_HELP      = 0xf;
	private static final int R_STR_REGISTER = 0xe;
	private static final int R_STR_VERSION = 0x10;	
	private static final int R_STR_REPLAY_GAME  = 0x13;
	private static final int R_STR_NEXT_GAME = 0x12;
	private static final int R_STR_PIECE_INFO = 0x34;
	private static final int R_STR_GAME_INFO  = 0x35;	
	private static final int R_STR_ADVERT_TEXT = 0x36;	
	
	private static final int R_STR_PERSON_NO_NAME  = 0x39;
	private static final int R_STR_PERSON_NAME_DIALOG_PROMPT = 0x3a;
	private static final int R_STR_HIGHSCORE_NAME_0 = 0x3b;
	private static final int R_STR_HIGHSCORE_NAME_1 = 0x3c;
	private static final int R_STR_HIGHSCORE_NAME_2 = 0x3d;
	private static final int R_STR_HIGHSCORE_NAME_3 = 0x3e;
	private static final int R_STR_HIGHSCORE_NAME_4 = 0x3f;
	private static final int R_STR_HIGHSCORE_NAME_5 = 0x40;
	private static final int R_STR_HIGHSCORE_SCORE_0 = 0x41;
	private static final int R_STR_HIGHSCORE_SCORE_1 = 0x42;
	private static final int R_STR_HIGHSCORE_SCORE_2 = 0x43;
	private static final int R_STR_HIGHSCORE_SCORE_3 = 0x44;
	private static final int R_STR_HIGHSCORE_SCORE_4 = 0x45;
	private static final int R_STR_HIGHSCORE_SCORE_5 = 0x46;
	private static final int R_STR_HINT_PLAY_HINT = 0x22;
	private static final int R_STR_PLAYER_NAME1 = 0x9c;
	private static final int R_STR_PLAYER_NAME2 = 0x9d;
	private static final int R_STR_PLAYER_NAME3 = 0x9e;
	private static final int R_STR_PLAYER_NAME4 = 0x9f;
	private static final int R_STR_PLAYER_NAME5 = 0xa0;
	private static final int R_STR_PLAYER_NAME6 = 0xa1;
	private static final int R_STR_NO_PLAYER_NAME = 0xa2;
	private static final int R_STR_PLAY_AGAINST = 0xa3;
	private static final int R_STR_GAME_OVER = 0x47;
	private static final int R_STR_GAME_OVER_GENERAL = 0x48;	
	private static final int R_STR_GAME_OVER_HIGHSCORE = 0x49;	
	private static final int R_STR_GAME_OVER_NEW_PB = 0x4a;		
	private static final int R_STR_GAME_OVER_AVG_UP = 0x4b;	
	private static final int R_STR_GAME_OVER_AVG_DOWN = 0x4c;
	private static final int R_STR_GAME_OVER_AVG_SAME = 0x4d;
	private static final int R_STR_GAME_OVER_LOSE = 0x4e;	
	private static final int R_STR_RESET_HIGHSCORES_DIALOG_TITLE = 0x4f;
	private static final int R_STR_RESET_HIGHSCORES_DIALOG_INFO = 0x50;
	private static final int R_STR_RESET_STATISTICS_DIALOG_TITLE = 0x51;
	private static final int R_STR_RESET_STATISTICS_DIALOG_INFO = 0x52;
	private static final int R_STR_RESIGN_GAME_TITLE = 0x53;
	private static final int R_STR_RESIGN_GAME_MESSAGE = 0x54;
	private static final int R_STR_INVALID_MOVE = 0x55;	
	private static final int R_STR_NO_FURTHER_MOVES = 0x56;
	private static final int R_STR_NO_PIECE_ONSQ = 0x57;		
	private static final int R_STR_NO_LEGALMOVES = 0x58;		
	private static final int R_STR_CROSS_PROMO_HEADER = 0x59;		
	private static final int R_STR_CROSS_PROMO_FOOTER = 0x5a;		
	private static final int R_STR_INVITE_TO_DOWNLOAD = 0x5f;
	private static final int R_STR_INVITE_TO_DOWNLOAD_DIALOG_TITLE = 0x60;
	private static final int R_STR_INVITE_TO_DOWNLOAD_DIALOG_INFO = 0x61;	
	private static final int R_STR_LEADERBOARD = 0x62;
	private static final int R_STR_SUBMIT = 0x64;
	private static final int R_STR_WORLD = 0x65;	
	private static final int R_STR_24HRS = 0x67;
	private static final int R_STR_LB_SCORE = 0x63;
	private static final int R_STR_NO_SCORES_AVAILABLE = 0x69;
	private static final int R_STR_CROSS_PROMO_APP_1 = 0x6a;	
	private static final int R_STR_CROSS_PROMO_APP_2 = 0x6b;
	private static final int R_STR_CROSS_PROMO_APP_3 = 0x6c;
	private static final int R_STR_CROSS_PROMO_APP_4 = 0x6d;
	private static final int R_STR_CROSS_PROMO_APP_5 = 0x6e;
	private static final int R_STR_CROSS_PROMO_APP_6 = 0x6f;
	private static final int R_STR_CROSS_PROMO_APP_7 = 0x70;
	private static final int R_STR_CROSS_PROMO_APP_8 = 0x71;
	private static final int R_STR_CROSS_PROMO_APP_9 = 0x72;
	private static final int R_STR_CROSS_PROMO_APP_10 = 0x73;
	private static final int R_STR_CROSS_PROMO_APP_11 = 0x74;
	private static final int R_STR_CROSS_PROMO_APP_12 = 0x75;
	private static final int R_STR_CROSS_PROMO_APP_13 = 0x76;
	private static final int R_STR_CROSS_PROMO_APP_14 = 0x77;
	private static final int R_STR_CROSS_PROMO_APP_15 = 0x78;	
	private static final int R_STR_GAMES_PLAYED = 0x7d;
	
	private static final int R_STR_LANGUAGE_CODE = 0x37;
    private static final int R_STR_BUY_NOW = 0x5b;
    private static final int R_STR_RESTORE = 0x5c;
    private static final int R_STR_REMOVE_ADVERTS = 0x5d;
    private static final int R_STR_PRODUCT_PRICE = 0x5e;
	
	private static final int R_STR_BEST_SCORE = 0x7b;		
	private static final int R_STR_AVERAGE_SCORE = 0x7c;
	private static final int R_STR_CURRENT_SCORE = 0x7e;
	private static final int R_STR_SCORE_TYPE_01      = 0x7f;
	private static final int R_STR_SCORE_TYPE_02      = 0x80;
	private static final int R_STR_SCORE_TYPE_03      = 0x81;
	private static final int R_STR_SCORE_TYPE_04      = 0x82;
	private static final int R_STR_SCORE_TYPE_05      = 0x83;
	private static final int R_STR_SCORE_TYPE_06      = 0x84;
	private static final int R_STR_SCORE_TYPE_07      = 0x85;
	private static final int R_STR_SCORE_TYPE_08      = 0x86;
	private static final int R_STR_SCORE_TYPE_09      = 0x87;
	private static final int R_STR_SCORE_TYPE_10      = 0x88;
	private static final int R_STR_SCORE_TYPE_11      = 0x89;
	private static final int R_STR_SCORE_TYPE_12      = 0x8a;
	private static final int R_STR_SCORE_TYPE_13      = 0x8b;
	private static final int R_STR_SCORE_TYPE_14      = 0x8c;
	private static final int R_STR_SCORE_TYPE_15      = 0x8d;
	private static final int R_STR_SCORE_TYPE_16      = 0x8e;
	private static final int R_STR_SCORE_TYPE_17      = 0x8f;
	private static final int R_STR_SCORE_TYPE_18      = 0x90;
	private static final int R_STR_ACTION_BUTTON_START = 0x91;
	private static final int R_STR_ACTION_BUTTON_ROLL1 = 0x92;
	private static final int R_STR_ACTION_BUTTON_ROLL2 = 0x93;
	private static final int R_STR_ACTION_BUTTON_ROLL3 = 0x94;
	private static final int R_STR_ACTION_BUTTON_SCORE = 0x95;
	private static final int R_STR_PICK_DICE = 0x96;
	private static final int R_STR_SCORE_NOW = 0x97;
	private static final int R_STR_ROLL_DICE_NOW = 0x98;
	private static final int R_STR_WAIT_FOR_DICE = 0x99;
	private static final int R_STR_SELECT_NEW_GAME = 0x9a;
	private static final int R_STR_THIS_SCORE_USED = 0x9b;	
	
	private static final int R_STR_UNDO = 0x23;
	private static final int R_STR_REDO = 0x24;
	private static final int R_STR_UNDO_ALL = 0x25;
	private static final int R_STR_REDO_ALL = 0x26;
	private static final int R_STR_CANCEL_UNDO = 0x27;
	private static final int R_STR_VIEW = 0x28;
	
	private static final int R_STR_TOOLTIP_SWITCH_VIEW = 0x2b;
	private static final int R_STR_TOOLTIP_SWITCH_BOARDS = 0x2c;
	private static final int R_STR_TOOLTIP_SWITCH_PIECES = 0x2d;
	private static final int R_STR_TOOLTIP_SWITCH_BACKGROUND = 0x2e;
	
	private static final int R_STR_SOUNDS = 0x2f;
	private static final int R_STR_SOUNDS_OFF = 0x30;
	private static final int R_STR_SOUNDS_LOW = 0x31;
	private static final int R_STR_SOUNDS_MEDIUM = 0x32;
	private static final int R_STR_SOUNDS_HIGH = 0x33;
	
	private static final int R_STR_GAME_COMPLETE_INFO_1 = 0xa4;
	private static final int R_STR_GAME_COMPLETE_INFO_2 = 0xa5;
	private static final int R_STR_GAME_COMPLETE_INFO_3 = 0xa6;
	private static final int R_STR_GAME_COMPLETE_INFO_4 = 0xa7;
	private static final int R_STR_GAME_COMPLETE_INFO_5 = 0xa8;
	private static final int R_STR_DETAILS = 0xa9;
    private static final int R_STR_PRIVACY_1 = 0xaa;
    private static final int R_STR_PRIVACY_2 = 0xab;
    private static final int R_STR_PRIVACY = 0xac;
    private static final int R_STR_CONSENT = 0xad;
    private static final int R_STR_TICKETS_REQUIRED_TITLE = 0xae;
    private static final int R_STR_TICKETS_REQUIRED_INFO = 0xaf;
    private static final int R_STR_NO_ADVERT_AVAILABLE = 0xb0;
    private static final int R_STR_BUY_TICKETZ_TITLE = 0xb1;
    private static final int R_STR_BUY_TICKETS_INFO = 0xb2;
    private static final int R_STR_BUY_250_TICKETZ = 0xb3;
    private static final int R_STR_BUY_500_TICKETZ = 0xb4;
    private static final int R_STR_BUY_1000_TICKETZ = 0xb5;
    private static final int R_STR_INSUFFICIENT_TICKETZ = 0xb6;
    private static final int R_STR_CLUBS_TITLE = 0xb7;
    private static final int R_STR_TOURNAMENTS_TITLE = 0xb8;
    private static final int R_STR_TTYPE_PLAYERS = 0xb9;
    private static final int R_STR_TTYPE_TIME = 0xba;
    private static final int R_STR_TTYPE_TIME_REMAINING = 0xbb;
    private static final int R_STR_TTYPE_STARTS_IN = 0xbc;
    private static final int R_STR_TOURNAMENT_RESULTS_TITLE = 0xbd;
    private static final int R_STR_NEW_CLUB = 0xbe;
    private static final int R_STR_DELETE_CLUB = 0xbf;
    private static final int R_STR_EDIT_CLUB = 0xc0;
    private static final int R_STR_JOIN_CLUB = 0xc1;
    private static final int R_STR_CLUBNAME_DIALOG_TITLE = 0xc2;
    private static final int R_STR_DELETE_CLUB_DIALOG_TITLE = 0xc3;
    private static final int R_STR_DELETE_CLUB_DIALOG_INFO = 0xc4;
    private static final int R_STR_ATTENTION = 0xc5;
    private static final int R_STR_UNABLE_TO_COMMUNICATE_INFO = 0xc6;
    private static final int R_STR_BUSY_COMMUNICATING = 0xc7;
    private static final int R_STR_ABANDON_TOURNAMENT_1 = 0xc8;
    private static final int R_STR_ABANDON_TOURNAMENT_2 = 0xc9;
    private static final int R_STR_IGNORE = 0xca;
    private static final int R_STR_REJECT = 0xcb;
    private static final int R_STR_ACCEPT = 0xcc;
    private static final int R_STR_AVAILABLE_CLUBS = 0xcd;
    private static final int R_STR_APPLY_TO_JOIN_CLUB = 0xce;
    private static final int R_STR_JOIN_CLUB_REQUEST = 0xcf;
    private static final int R_STR_APPLICATION_TO_JOIN_REJECTED = 0xd0;
    private static final int R_STR_APPLICATION_TO_JOIN_ACCEPTED = 0xd1;
    private static final int R_STR_TOO_MANY_CLUBS = 0xd2;
    private static final int R_STR_CLUB_HELP_1 = 0xd3;
    private static final int R_STR_CLUB_HELP_2 = 0xd4;
    private static final int R_STR_JOIN_CLUB_HELP_1 = 0xd5;
    private static final int R_STR_AVAILABLE_CLUB_HELP_1 = 0xd6;
    private static final int R_STR_AVAILABLE_CLUB_HELP_2 = 0xd7;
    private static final int R_STR_TAP_TO_COLLECT = 0xd8;
    private static final int R_STR_YOUR_BONUS = 0xd9;
    private static final int R_STR_BOGOF_TITLE = 0xda;
    private static final int R_STR_BOGOF_INFO = 0xdb;
    private static final int R_STR_GCLUB_TOURNAMENT_1 = 0xdc;
    private static final int R_STR_GCLUB_TOURNAMENT_2 = 0xdd;
    private static final int R_STR_GCLUB_TOURNAMENT_3 = 0xde;
    private static final int R_STR_GCLUB_TOURNAMENT_4 = 0xdf;
    private static final int R_STR_GCLUB_TOURNAMENT_5 = 0xe0;
    private static final int R_STR_GCLUB_TOURNAMENT_6 = 0xe1;
    private static final int R_STR_GCLUB_TOURNAMENT_7 = 0xe2;
    private static final int R_STR_GCLUB_TOURNAMENT_8 = 0xe3;
    private static final int R_STR_GCLUB_TOURNAMENT_9 = 0xe4;
    private static final int R_STR_GCLUB_TOURNAMENT_10 = 0xe5;
    private static final int R_STR_GCLUB_TOURNAMENT_11 = 0xe6;
    private static final int R_STR_GCLUB_TOURNAMENT_12 = 0xe7;
    private static final int R_STR_GCLUB_TOURNAMENT_13 = 0xe8;
    private static final int R_STR_GCLUB_TOURNAMENT_14 = 0xe9;
    private static final int R_STR_GCLUB_TOURNAMENT_15 = 0xea;
    private static final int R_STR_GCLUB_TOURNAMENT_16 = 0xeb;
    private static final int R_STR_GCLUB_TOURNAMENT_17 = 0xec;
    private static final int R_STR_GCLUB_TOURNAMENT_18 = 0xed;
    private static final int R_STR_GCLUB_TOURNAMENT_19 = 0xee;
    private static final int R_STR_GCLUB_TOURNAMENT_20 = 0xef;
    private static final int R_STR_GCLUB_TOURNAMENT_21 = 0xf0;
    private static final int R_STR_GCLUB_TOURNAMENT_22 = 0xf1;
    private static final int R_STR_GCLUB_TOURNAMENT_23 = 0xf2;
    private static final int R_STR_GCLUB_TOURNAMENT_24 = 0xf3;
    private static final int R_STR_TTYPE_MAX_ENTRANTS = 0xf4;
    private static final int R_STR_TPLAYED_TITLE = 0xf5;
    private static final int R_STR_TPLAYED_PLAYED = 0xf6;
    private static final int R_STR_TPLAYED_FIRST = 0xf7;
    private static final int R_STR_TPLAYED_SECOND = 0xf8;
    private static final int R_STR_TPLAYED_THIRD = 0xf9;
    private static final int R_STR_TPLAYED_ABANDONED = 0xfa;
    private static final int R_STR_TPLAYED_NORESULT = 0xfb;
    private static final int R_STR_TPLAYED_TICKETZ = 0xfc;
    private static final int R_STR_TPLAYED_WAITING = 0xfd;
    private static final int R_STR_TPLAYED_INFO_1 = 0xfe;
    private static final int R_STR_TPLAYED_INFO_2 = 0xff;
    private static final int R_STR_RESULTS_INFO_1 = 0x100;
    private static final int R_STR_RESULTS_INFO_2 = 0x101;
    
	/**
	 * Receives the messages built in fromJNIDisplayDialog and fromJNIDisplayMarketPlace.
	 * sendMessage queues them on the handler's looper, so the work happens there and not on the
	 * thread that made the request.
	 */
	private Handler iMessageHandler;
	
	/**
	 * Banner size in pixels, packed together with the surface size in onSurfaceChanged before it
	 * is passed to JNIResize.
	 */
	private int     iBannerWidth;
	private int     iBannerHeight;
	/**
	 * Any positive value sets extra bits in the startup flags built in onSurfaceCreated; zero or a
	 * negative value leaves those bits clear.
	 */
	private int iIsTablet;
	private int iPrivacyRequired;
	
	private static final int KGooglePlayCloudSlotId = 0;
	/**
	 * Size of the scratch bitmap used to draw one glyph. iPixels has the same 128 * 128 = 16384
	 * entries, so each copied glyph row starts at a multiple of 128.
	 */
	private static final int KMaxCharacterWidth = 128;
	private static final int KMaxCharacterHeight = 128;
	/**
	 * Number of Paint slots in iFontList, so at most 24 fonts can be loaded at the same time.
	 */
	private static final int KMaxFontListEntries = 24;
	/**
	 * Indexes into iMediaPlayers and iMediaPlayerSoundLoaded. ELastSoundEffect is both the array
	 * length and the exclusive upper bound checked in fromJNIPlaySound.
	 */
	private static final int ESoundIdBackground = 0;
	private static final int ESoundIdDialogArrive = 1;
	private static final int ESoundIdDialogRemove = 2;
	private static final int ESoundGameOver = 3;
	private static final int ESoundDiceRolling = 4;
	private static final int ESoundBelowParScore = 5;
	private static final int ESoundAboveParScore = 6;
	private static final int ESoundParScore = 7;
	private static final int ESoundYachtScore = 8;
	private static final int ESoundIdResult1 = 9;
	private static final int ESoundIdResult2 = 10;
	private static final int ESoundIdResult3 = 11;
	private static final int ESoundIdResultAbandoned = 12;
	private static final int ELastSoundEffect = 13;
	/**
	 * Values for Message.what sent to iMessageHandler: one for dialog requests and one for
	 * marketplace requests.
	 */
	public static final int EJniMsgShowDialog = 0;
	public static final int EJniMsgLaunchMarketPlace = 1;
	/**
	 * Bits kept in iBackgroundMusicPaused and passed to handlePauseResumeBackgroundMusic. Each of
	 * the first three is a separate reason to keep the music paused. The last bit marks that
	 * looping has not yet been switched on for the background player.
	 */
	public static final int ESoundFlagDisableVideoAd = 0x0001;
	public static final int ESoundFlagDisableUserSetting = 0x0002;
	public static final int ESoundFlagDisableAppPaused = 0x0004;
	public static final int ESoundFlagDisableLoopingRequired = 0x0008;
	
	private int iRenderCount;
	/**
	 * GL handle saved in onSurfaceCreated. It is null until then; onHandleCommand checks for that,
	 * and fromJNILoadBitmap needs it to be set.
	 */
	private GL10  iGl;
	private Context iThreadContext;
	/**
	 * Last text passed to fromJNIDialogMessage. It is public so other classes can read it
	 * directly.
	 */
	public String iDialogText;
    /**
     * Canvas that draws into iCanvasBitmap. Both are built in onSurfaceCreated and reused for
     * every glyph.
     */
    private Canvas iThreadCanvas;
    private Bitmap iCanvasBitmap;
    /**
     * Shared pixel buffer of 128 by 128 ints, created again on each onSurfaceCreated. It is passed
     * to JNIInit, JNIResize, JNIKeyEvent, JNIPointerEvent and JNIHandleCommand, and
     * fromJNIDrawCharacter copies glyph rows into it.
     */
    private  int[] iPixels;
    
    /**
     * Font slots. iFontListItemUsed[i] is -1 while slot i is free and i once it is taken.
     * fromJNILoadFont looks for a negative entry, and fromJNIDeleteFont writes -1 back.
     */
    private Paint[] iFontList;
    private int[] iFontListItemUsed;
    
    /**
     * One player per sound id. iMediaPlayerSoundLoaded[i] turns to 1 only after player i finishes
     * asynchronous preparation, and requests to play before that are dropped.
     */
    private MediaPlayer[] iMediaPlayers;
    private int[] iMediaPlayerSoundLoaded;
    /**
     * Static, so the pause reasons are shared by every AppRenderer instance and outlive any one of
     * them. The constructor writes it only when the background player exists.
     */
    private static int iBackgroundMusicPaused;
    
    /**
     * If this is non-zero when a resume command arrives, onHandleCommand sends native command 5
     * and resets it to zero, so the request goes out only once.
     */
    public int iClaimRewardRequired;
    
	/**
	 * Sets up only the Java-side resources that do not need GL: the font slots and the sound
	 * players. The glyph bitmap, the pixel buffer and the native init wait for onSurfaceCreated.
	 */
	public AppRenderer(Context context, Handler messageHandler, int aBannerWidth, int aBannerHeight, int aIsTablet, int aPrivacyRequired)
		{
		iThreadContext = context;
		iMessageHandler = messageHandler;
		iBannerWidth = aBannerWidth;
		iBannerHeight = aBannerHeight;
		iIsTablet = aIsTablet;
		iPrivacyRequired = aPrivacyRequired;
		iAnimationPaused = 0;
		iFontList = new Paint[KMaxFontListEntries];
		iFontListItemUsed = new int[KMaxFontListEntries];
		// Each slot starts with its own anti-aliased Paint and is marked free. fromJNILoadFont
		// only changes text size and stroke width, so the anti-aliasing set here applies to every
		// font later handed out.
		for (int lc=0;lc<KMaxFontListEntries;lc++)
			{
			iFontList[lc] = new Paint();
			iFontList[lc].setAntiAlias(true);
			iFontListItemUsed[lc] = -1;
			}
		// Loads a default font while all slots are free, so it always gets slot 0, with text size
		// 56 and stroke width 4.
		fromJNILoadFont(56, 4, 0);
		iRenderCount = 0;
		iMediaPlayers = new MediaPlayer[ELastSoundEffect];
		iMediaPlayerSoundLoaded = new int[ELastSoundEffect];
		for (int lc=0;lc<ELastSoundEffect;lc++)
			{
			iMediaPlayerSoundLoaded[lc] = 0;
			}
		// Starts preparation for 11 of the 13 ids. ESoundIdDialogArrive and ESoundIdDialogRemove
		// get no player, so their slots stay null and their loaded flags stay 0; fromJNIPlaySound
		// returns early for them.
		antiAndroidANRLoadingSounds(ESoundIdBackground, R.raw.background);
		antiAndroidANRLoadingSounds(ESoundGameOver, R.raw.gamecomplete);
		antiAndroidANRLoadingSounds(ESoundDiceRolling, R.raw.diceroll);
		antiAndroidANRLoadingSounds(ESoundBelowParScore, R.raw.belowpar);
		antiAndroidANRLoadingSounds(ESoundAboveParScore, R.raw.abovepar);
		antiAndroidANRLoadingSounds(ESoundParScore, R.raw.parscore);
		antiAndroidANRLoadingSounds(ESoundYachtScore, R.raw.yachtscore);
		antiAndroidANRLoadingSounds(ESoundIdResult1, R.raw.results1);
		antiAndroidANRLoadingSounds(ESoundIdResult2, R.raw.results2);
		antiAndroidANRLoadingSounds(ESoundIdResult3, R.raw.results3);
		antiAndroidANRLoadingSounds(ESoundIdResultAbandoned, R.raw.abandoned);
		// Configures each player that exists. Preparation may still be running at this point,
		// because prepareAsync returns at once.
		for (int lc=0;lc<ELastSoundEffect;lc++)
			{
			if (iMediaPlayers[lc] != null)
				{
				// The background player is not set to loop here. Instead this bit is recorded, so
				// that the next handlePauseResumeBackgroundMusic call that leaves no other pause
				// reason turns looping on.
				if (lc == ESoundIdBackground)
					{
					iBackgroundMusicPaused = ESoundFlagDisableLoopingRequired;
					}
				else
					{
					// One-shot effects play once per start call.
					iMediaPlayers[lc].setLooping(false);
					}
				iMediaPlayers[lc].setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Completion does nothing. A finished effect stays with its player and is started
				// again from the beginning by the next fromJNIPlaySound call for that id.
				iMediaPlayers[lc].setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
					   @Override
					   public void onCompletion(MediaPlayer mp)
					   {
					   }
					});
				// Returning true tells MediaPlayer the error has been handled, so it does not go
				// on to call the completion listener.
				iMediaPlayers[lc].setOnErrorListener(new MediaPlayer.OnErrorListener()
					{
					   @Override
					   public boolean onError(MediaPlayer mp, int what, int extra)
					   {
					      return true; // we trapped it
					   }
					});
				}
			}

		}
		
	//prepares sounds asynchronously to avoid Application Not Responding (ANR) issues while loading
	public void antiAndroidANRLoadingSounds(int soundEffect, int resId)
		{
		// Stored in its slot before the listener can run, because onPrepared finds its sound by
		// searching iMediaPlayers for this same player object.
		iMediaPlayers[soundEffect] = new MediaPlayer();
		iMediaPlayers[soundEffect].setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
			   @Override
			   public void onPrepared(MediaPlayer mp)
			   {
			   	// Searches all 13 slots by identity. The matching slot's flag becomes 1, which is
			   	// the condition fromJNIPlaySound checks before starting playback.
			   	for (int lc=0;lc<ELastSoundEffect;lc++)
			   		{
			   		if (iMediaPlayers[lc] == mp)
			   			{
			   			iMediaPlayerSoundLoaded[lc] = 1; //mediaplayer prepared, can now use it
			   			break;
			   			}
			   		}
			   }
			});
		// The raw resource is read through a descriptor with a start offset and a length, because
		// it sits inside the package file rather than in a file of its own.
		AssetFileDescriptor assetFileDescriptor = iThreadContext.getResources().openRawResourceFd(resId);
		// With no descriptor, the player stays in its slot unprepared. Its loaded flag stays 0, so
		// the sound never plays.
		if (assetFileDescriptor == null)
			{
			return;
			}
		try
			{
			// Any exception here is swallowed, which leaves the sound in the same never-loaded
			// state as a missing descriptor.
			iMediaPlayers[soundEffect].setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			iMediaPlayers[soundEffect].prepareAsync();
			// setDataSource has already taken what it needs, so the descriptor can be closed
			// before asynchronous preparation finishes.
			assetFileDescriptor.close();
			}
		catch(Exception exception)
			{
			}
		
		}	
		

	/**
	 * Allows the Renderer to do any clean-up when the object is no longer in use.
	 */
	@Override
	protected void finalize() 
		{ 
		// Drops the font Paints, releases every player that was created (including ones that never
		// finished preparing) and clears the glyph buffers. Slots that never had a player are only
		// set to null.
		for (int lc=0;lc<KMaxFontListEntries;lc++)
			{
			iFontList[lc] = null;
			}
		for (int lc=0;lc<ELastSoundEffect;lc++)
			{
			if (iMediaPlayers[lc] != null)
				{
				iMediaPlayers[lc].release();
				}
			iMediaPlayers[lc] = null;
			}
		iPixels  = null;
		iThreadCanvas = null;
		iCanvasBitmap = null;
		}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
		// Kept so fromJNILoadBitmap can upload textures and so onHandleCommand can tell whether
		// the surface exists yet.
		iGl = gl;
		// One 128 by 128 ARGB bitmap and its canvas are reused for every glyph that
		// fromJNIDrawCharacter draws.
		iCanvasBitmap = Bitmap.createBitmap(KMaxCharacterWidth, KMaxCharacterHeight, Bitmap.Config.ARGB_8888);		
		iThreadCanvas = new Canvas(iCanvasBitmap);
		// A new array is made on every call. That array goes to JNIInit below, and every later
		// call takes it from this field, so all of them use the same buffer until the surface is
		// created again.
		iPixels = new int[KMaxCharacterWidth*KMaxCharacterHeight];
		// Every entry starts at one fixed value before JNIInit receives the array.
		Arrays.fill(iPixels, 0, KMaxCharacterWidth*KMaxCharacterHeight, 0xff123456);
		// The parent of getFilesDir() is the application's private data folder. A separator is
		// appended so the file name below joins onto it correctly.
		String appPrivateFolder = iThreadContext.getFilesDir().getParent().concat(File.separator);
		String gameServerFile = appPrivateFolder.concat("ZmGameServerZ2.bin");
		//startup flags passed to the native engine
		int flags;
		// The flag values come only from the two constructor arguments plus a bit that is always
		// set. For example, a tablet with privacy required gives 3 | 4 | 8 = 15, and a phone
		// without it gives 1 | 8 = 9.
		if (iIsTablet > 0)
			{
			flags = 3;
			}
		else
			{
			flags = 1;
			}
		if (iPrivacyRequired > 0)
			{
			flags |= 4;
			}
	    flags |= 8;
		JNIInit(gameServerFile, appPrivateFolder, flags, iPixels);
		}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
		{
		// Packs the height into the upper 16 bits and the width into the lower 16. A 1080 by 1920
		// surface gives 1920 * 65536 + 1080 = 125830200. Both values must stay below 65536 to
		// unpack cleanly.
		int surfaceWidthHeight = (height << 16) + width;
		// Banner size packed the same way: a 320 by 50 banner gives 50 * 65536 + 320 = 3277120.
		int bannerWidthHeight = (iBannerHeight << 16) + iBannerWidth;
		JNIResize(surfaceWidthHeight, bannerWidthHeight, iPixels);
		}

	@Override
	public void onDrawFrame(GL10 gl)
		{
		// The whole frame is drawn by native code; the only Java-side work is counting frames in
		// iRenderCount.
		JNIRender();
		iRenderCount++;
		}
		
	private native void JNIInit(String gameServerPath, String applicationPath, int flags, int[] pixels);
	private native void JNIResize(int surfaceWidthHeight, int bannerWidthHeight, int[] pixels);
	private native void JNIRender();

	/**
	 * Forwards key input unchanged, together with the shared pixel buffer.
	 */
	public void onKeyEvent(int keycode, int keyevent)
		{
		JNIKeyEvent(keycode, keyevent, iPixels);
		}
		
	private native void JNIKeyEvent(int keycode, int keyevent, int[] pixels);

	/**
	 * Forwards a pointer event code and its coordinates unchanged, together with the shared pixel
	 * buffer; nothing here checks the values.
	 */
	public void onPointerEvent(int pointerevent, int xco, int yco)
		{
		JNIPointerEvent(pointerevent, xco, yco, iPixels);
		}
		
	private native void JNIPointerEvent(int pointerevent, int xco, int yco, int[] pixels);
		
	/**
	 * Turns two life-cycle ids into native commands and passes every other id through unchanged.
	 * Commands that arrive before onSurfaceCreated has set iGl are logged and dropped, not queued,
	 * so a pause or resume sent too early is lost.
	 */
	public void onHandleCommand(int commandId)
		{
		if (iGl == null)
			{
			Log.i("onHandleCommand", "iGl is NULL!");
			return;
			}

		if (commandId == 200) // app paused
			{
			// On pause, native command 2 goes out before JNIExternalize, and the life-cycle pause
			// bit is set last.
			JNIHandleCommand(2, iPixels);
			JNIExternalize();
			iAnimationPaused |= KAnimPausedAppLifeCycle;
			}
		else if (commandId == 201) // app resumed
			{
			// On resume, command 3 goes out first and the life-cycle bit is cleared. Any pending
			// reward request follows as command 5 only after the engine has been resumed.
			JNIHandleCommand(3, iPixels);
			iAnimationPaused = iAnimationPaused & ~KAnimPausedAppLifeCycle;
			if (iClaimRewardRequired != 0)
				{
				Log.i("AppRenderer", "claimReward was paused, poked it");
				JNIHandleCommand(5, iPixels);
				iClaimRewardRequired = 0;
				}
			}
		else
			{
			// Any other id is forwarded as is, so a caller sending 2, 3 or 5 directly gets the
			// same native command but none of the bookkeeping above.
			JNIHandleCommand(commandId, iPixels);
			}
		}

	private native void JNIHandleCommand(int commandId, int[] pixels);



	public void fromJNIExternalize(byte[] bytes)
		{
		}

	/**
	 * Answers integer queries by key. Key 0 (EJniGetIntIsSignedIn) always returns 1 and any other
	 * key returns -1.
	 */
	public int fromJNIGetInteger(int key)
		{
		switch (key)
			{
			case EJniGetIntIsSignedIn:
				{
				return 1;
				}
			}
		return -1;
		}
		
	/**
	 * Dialog types accepted by fromJNIDisplayDialog, numbered 0 to 23. Each one is mapped there to
	 * a dialog id for the message handler.
	 */
	private static final int EJniShowDialogSignInSignOut = 0;
	private static final int EJniShowDialogShareScore = 1;
	private static final int EJniShowDialogGetIAPPrices = 2;
	private static final int EJniShowDialogPurchaseIAPItem = 3;
	private static final int EJniShowDialogAppStarted = 4;
	private static final int EJniShowDialogBackgroundMusicAllowed = 5;
	private static final int EJniShowDialogInterstitialAd = 6;
	private static final int EJniShowDialogRemoveAdverts = 7;
	private static final int EJniShowDialogExitRequested = 8;
	private static final int EJniShowDialogUpdateLeaderboard = 9;
	private static final int EJniShowDialogDisplayLeaderboard = 10;
	private static final int EJniShowDialogPrivacyDetails = 11;
	private static final int EJniShowDialogRateApplication = 12;
	private static final int EJniShowDialogReconstructed = 13;
	private static final int EJniShowDialogConsent = 14;
	private static final int EJniShowDialogEditPlayerName = 15;
	private static final int EJniShowDialogEditClubName = 16;
	private static final int EJniShowDialogNewClubName = 17;
	private static final int EJniShowDialogTournamentId = 18;
	private static final int EJniShowDialogRequestResults = 19;
	private static final int EJniShowDialogTournamentScore = 20;
	private static final int EJniShowDialogStartChannels = 21;
	private static final int EJniShowDialogStopChannel = 22;
	private static final int EJniShowDialogDebugInfo = 23;
	
		
	/**
	 * Key accepted by fromJNIGetInteger; it is the only key with its own answer.
	 */
	private static final int EJniGetIntIsSignedIn = 0;

	/**
	 * Changes only the window-focus bit, so a life-cycle pause set by onHandleCommand stays in
	 * place.
	 */
	public void handleWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus == true)
			{
			iAnimationPaused = iAnimationPaused & ~KAnimPausedWindowFocus;
			}
		else
			{
			iAnimationPaused |= KAnimPausedWindowFocus;
			}
	}		
	

	private native void JNIExternalize();
	/**
	 * Frees a slot so fromJNILoadFont can hand it out again. The Paint keeps its old size and
	 * stroke until that slot is reused.
	 */
	public void fromJNIDeleteFont(int id)
		{
		iFontListItemUsed[id] = -1;	
		}
	
	/**
	 * Returns the lowest free slot, from 0 to 23, after applying the size and stroke to it. When
	 * all 24 slots are taken it returns -1 and changes nothing. The slot's own index is stored as
	 * its used marker.
	 */
	public int fromJNILoadFont(int maxCharacterHeight, int outlineThickness, int flags)
		{
		int id = -1;
		for (int lc=0;lc<KMaxFontListEntries;lc++)
			{
			if (iFontListItemUsed[lc] < 0)
				{
				id = lc;
				break;
				}
			}
			
			
		if (id >= 0)
			{
			// setTextSize works in pixels, so maxCharacterHeight becomes the text size, not a
			// measured height. fromJNIDrawCharacter works out the real line height from ascent and
			// descent.
			iFontList[id].setTextSize(maxCharacterHeight);
			iFontList[id].setStrokeWidth(outlineThickness);
			iFontListItemUsed[id] = id;
			}
		return id;
		}
		
	//loads the texture and font bitmaps into GL textures, hardcoded to the native bitmap ids
	public void fromJNILoadBitmap(int id)
		{
		// Decodes the drawable for the given id, uploads it as a new GL texture and reports the
		// texture name and pixel size through JNISetBitmapInfo. It uses iGl, so it must run after
		// onSurfaceCreated on the thread that owns that GL context.
		Resources resources = iThreadContext.getResources();
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Without this, decodeResource would rescale for screen density, and the width and height
		// reported to native code would not match the image file.
		options.inScaled = false;
		// Ids 101 and 102 are derived from EMbmFont1, so changing EMbmFont1 moves them too. Id 103
		// has no case.
		switch (id)
			{
			case EMbmTexture1:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.texture1_2048x2048, options);
				break;
			case EMbmTexture2:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.texture2_2048x2048, options);
				break;
			case EMbmTexture3:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.texture3_1024x1024, options);
				break;
			case EMbmTexture4:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.texture4_2048x2048, options);
				break;
			case EMbmFont1:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.font2_1024x1024_0, options);
				break;
			case EMbmFont1+1:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.font2_1024x1024_1, options);
				break;
			case EMbmFont1+2:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.font2_1024x1024_2, options);
				break;
			case EMbmFont2:
				bitmap = BitmapFactory.decodeResource(resources, R.drawable.font2_48_1024x1024_0, options);
				break;
			}
			
		// An unknown id leaves bitmap null, so no texture is created and JNISetBitmapInfo is not
		// called.
		if (bitmap != null)
			{
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();				
			// iTextureList holds a single name and is reused. Each load overwrites it, so only the
			// value passed to JNISetBitmapInfo keeps track of each texture.
			iGl.glGenTextures(1, iTextureList, 0);
			iGl.glBindTexture(GL10.GL_TEXTURE_2D, iTextureList[0]);
			// Nearest filtering for both magnification and minification, so each texel is sampled
			// without blending with its neighbours.
			iGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			iGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			// Uploads to mip level 0 in the bitmap's own pixel format.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			JNISetBitmapInfo(id, iTextureList[0], w, h);
			// Recycled straight after the upload, since GL now holds its own copy of the pixels.
			bitmap.recycle();
			}
		}
	/**
	 * Scratch output array for glGenTextures; only index 0 is used.
	 */
	private int[] iTextureList = new int[1];
	private native void JNISetBitmapInfo(int id, int textureId, int width, int height);
	
	/**
	 * Draws only characters[0] with font slot id and returns its size packed as height << 16 plus
	 * width. For example, with ascent -40 and descent 10 the height is 50 + 1 = 51; with a width
	 * of 25 the result is 51 * 65536 + 25 = 3342361.
	 */
	public int fromJNIDrawCharacter(char[] characters, int id)
		{
		int width = 0;
		int height = 0;
		Paint paint = iFontList[id];			
		// The +1 adds one row beyond the truncated span from ascent to descent.
		height = (int)(paint.descent()-paint.ascent())+1;
		width = (int)paint.measureText(characters, 0, 1);				
		// A zero width, as for a glyph with no advance, skips drawing and leaves iPixels as it
		// was, but the height is still returned.
		if (width > 0)
			{
			// CLEAR mode wipes the previous glyph, so pixels the new glyph does not touch stay
			// fully transparent.
			iThreadCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			paint.setColor(Color.WHITE);	
			// Putting the baseline at -ascent places the top of the ascent at row 0 of the bitmap.
			iThreadCanvas.drawText(characters, 0, 1, 0, -paint.ascent(), paint);
			// Copies only the first height rows, with a stride of 128, into the start of iPixels.
			// This is the same buffer the native calls receive.
			iCanvasBitmap.getPixels(iPixels, 0, KMaxCharacterWidth, 0, 0, KMaxCharacterWidth, height);
			}
		// height in the upper 16 bits, width in the lower 16 bits
		width = (height << 16) + width;
		return width;
		}
		
		/**
		 * Plays a one-shot effect by index, but only while the ringer is in normal mode and the
		 * player has finished preparing. Ids outside 0 to 12 are ignored.
		 */
		public void fromJNIPlaySound(int soundEffect)
		{
		AudioManager audioManager = (AudioManager) iThreadContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
			{
			return;
			}
		if ((soundEffect >= 0) && (soundEffect < ELastSoundEffect))
			{
			if (iMediaPlayerSoundLoaded[soundEffect] == 0)
				{
				return; //we created the mediaplayer but it has not got to "prepared" yet, nothing to play
				}
			if (iMediaPlayers[soundEffect] != null)
				{
				iMediaPlayers[soundEffect].start();
				}
			}
		}
		
		/**
		 * Updates the set of pause reasons and acts on the result. unsetFlag bits are cleared
		 * first and setFlag bits set afterwards, so a bit present in both ends up set.
		 */
		public void handlePauseResumeBackgroundMusic(int setFlag, int unsetFlag)
		{
		int newState = iBackgroundMusicPaused & ~unsetFlag;
		newState |= setFlag;
		iBackgroundMusicPaused = newState;
		// While the looping bit is set, nothing plays or pauses. When it is the only bit left,
		// looping is turned on and the state becomes 0. Example: state 8 with setFlag 4 gives 12
		// and nothing happens; a later unsetFlag 4 gives 8, which enables looping and sets the
		// state to 0. The music does not start in that call; the next call that leaves the state
		// at 0 starts it.
		if ((newState & ESoundFlagDisableLoopingRequired) != 0) // switch to looping
			{
			if ((newState & (~ESoundFlagDisableLoopingRequired)) == 0)
				{
				if (iMediaPlayers[ESoundIdBackground] != null)
					{
					// Clears every bit, the looping bit included, so later calls reach the pause
					// and play branches below.
					iBackgroundMusicPaused = 0;
					iMediaPlayers[ESoundIdBackground].setLooping(true);
					}
				}				
			}
		else if (newState != 0) // if in any pause state
			{
			// Any remaining pause reason pauses the music if it is playing. For example, state 0
			// with setFlag 2 gives 2 and lands here.
			if ((iMediaPlayers[ESoundIdBackground] != null) && (iMediaPlayers[ESoundIdBackground].isPlaying()))
				{
				iMediaPlayers[ESoundIdBackground].pause();
				}
			}
		else
			{
			// With no reasons left, the music starts if it is not already playing. For example,
			// clearing 2 from state 2 gives 0 and reaches this branch.
			if ((iMediaPlayers[ESoundIdBackground] != null) && (iMediaPlayers[ESoundIdBackground].isPlaying() == false))
				{
				iMediaPlayers[ESoundIdBackground].start();
				}
			}
		}

	
	/**
	 * Turns a dialog type into a message whose what is EJniMsgShowDialog, whose arg1 is the
	 * matching dialog id and whose arg2 is the caller's id. Every type from 0 to 23 has a case.
	 */
	public void fromJNIDisplayDialog(int type, int id)
		{
		Message msg = iMessageHandler.obtainMessage();
		msg.what = EJniMsgShowDialog;
		// Placeholder that every case overwrites. The default case returns before the message is
		// sent, so -1 never reaches the handler.
		msg.arg1 = -1;
		switch (type)
			{
			case EJniShowDialogInterstitialAd:
				{
				msg.arg1 = FiveOakFree.KDialogIdShowInterstitialAd;
				break;
				}
				
			case EJniShowDialogStartChannels:
				{
				msg.arg1 = FiveOakFree.KDialogStartChannels;
				break;
				}
				
			case EJniShowDialogStopChannel:
				{
				msg.arg1 = FiveOakFree.KDialogStopChannel;
				break;
				}
				
			case EJniShowDialogSignInSignOut:
				{
				msg.arg1 = FiveOakFree.KDialogIdSignInSignOut;
				break;
				}
				
			case EJniShowDialogShareScore:
				{
				msg.arg1 = FiveOakFree.KDialogIdShareScore;
				break;
				}
				
			case EJniShowDialogGetIAPPrices:
				{
				msg.arg1 = FiveOakFree.KDialogIdGetIAPPrices;
				break;
				}
				
			case EJniShowDialogPurchaseIAPItem:
				{
				msg.arg1 = FiveOakFree.KDialogIdPurchaseIAPItem;
				break;
				}
				
			case EJniShowDialogAppStarted:
				{
				msg.arg1 = FiveOakFree.KDialogIdAppStarted;
				break;
				}
				
			case EJniShowDialogBackgroundMusicAllowed:
				{
				msg.arg1 = FiveOakFree.KDialogIdBackgroundMusicAllowed;
				break;
				}
				
			case EJniShowDialogRemoveAdverts:
				{
				msg.arg1 = FiveOakFree.KDialogIdRemoveAdverts;
				break;
				}
				
			case EJniShowDialogExitRequested:
				{
				msg.arg1 = FiveOakFree.KDialogIdExitApplication;
				break;
				}
				
			case EJniShowDialogUpdateLeaderboard:
				{
				msg.arg1 = FiveOakFree.KDialogIdUpdateLeaderboard;
				break;
				}
				
			case EJniShowDialogDisplayLeaderboard:
				{
				msg.arg1 = FiveOakFree.KDialogIdDisplayLeaderboard;
				break;
				}
				
			case EJniShowDialogPrivacyDetails:
				{
				msg.arg1 = FiveOakFree.KDialogIdPrivacyDetails;
				break;
				}
				
			case EJniShowDialogRateApplication:
				{
				msg.arg1 = FiveOakFree.KDialogIdRateApplication;
				break;
				}
				
			case EJniShowDialogReconstructed:
				{
				msg.arg1 = FiveOakFree.KDialogIdReconstructed;
				break;
				}

			case EJniShowDialogConsent:
				{
				msg.arg1 = FiveOakFree.KDialogIdConsent;
				break;
				}
				
			case EJniShowDialogEditPlayerName:
				{
				msg.arg1 = FiveOakFree.KDialogIdEditPlayerName;
				break;
				}
				
			case EJniShowDialogEditClubName:
				{
				msg.arg1 = FiveOakFree.KDialogIdEditClubName;
				break;
				}
				
			case EJniShowDialogNewClubName:
				{
				msg.arg1 = FiveOakFree.KDialogIdNewClubName;
				break;
				}
				
			case EJniShowDialogTournamentId:
				{
				msg.arg1 = FiveOakFree.KDialogIdTournamentId;
				break;
				}
				
			case EJniShowDialogRequestResults:
				{
				msg.arg1 = FiveOakFree.KDialogIdRequestResults;
				break;
				}
				
			case EJniShowDialogTournamentScore:
				{
				msg.arg1 = FiveOakFree.KDialogTournamentScore;
				break;
				}
				
			case EJniShowDialogDebugInfo:
				{
				msg.arg1 = FiveOakFree.KDialogDebugInfo;
				break;
				}
				
			default:
				{
				return; // unknown dialog type, nothing is sent
				}
			}
		// id is passed through unchanged so the handler receives it along with the dialog id.
		msg.arg2 = id;
		iMessageHandler.sendMessage(msg);
		}		
		
	public void fromJNIDialogMessage(char[] characters, int length)
		{
		// Replaces iDialogText with a new String built from every element of characters.
		iDialogText = new String(characters);
		}	
		
	
	public void fromJNIDisplayMarketPlace(int id)
		{
		// Sends EJniMsgLaunchMarketPlace with id in arg1; arg2 is fixed at -1 because this request
		// has no second value.
		Message msg = iMessageHandler.obtainMessage();
		msg.what = EJniMsgLaunchMarketPlace;
		msg.arg1 = id;
		msg.arg2 = -1;
		iMessageHandler.sendMessage(msg);
		}
		
	 /**
	  * Maps a numeric string id to a localised resource and returns it as plain text. Any id
	  * without a case returns the empty string, as do the three invite ids grouped further down.
	  */
	 public String fromJNILoadString(int id)
		{
		Resources res = iThreadContext.getResources(); 
		CharSequence string = "";
		switch (id)
			{
			// getText resolves through the current configuration, so each case returns the text
			// for the device's locale.
			case R_STR_OPTIONS:
				{
				string = res.getText(R.string.R_STR_OPTIONS);
				break;
				}
				
			case R_STR_CANCEL:
				{
				string = res.getText(R.string.R_STR_CANCEL); 
				break;
				}

			case R_STR_LANGUAGE_CODE:
				{
				string = res.getText(R.string.R_STR_LANGUAGE_CODE); 
				break;
				}
				
			case R_STR_OK:
				{
				string = res.getText(R.string.R_STR_OK); 
				break;
				}
				
			case R_STR_DELETE_GAME:
				{
				string = res.getText(R.string.R_STR_DELETE_GAME); 
				break;
				}
				
			case R_STR_EXIT:
				{
				string = res.getText(R.string.R_STR_EXIT); 
				break;
				}
				
			case R_STR_RETRY:
				{
				string = res.getText(R.string.R_STR_RETRY); 
				break;
				}
				
			case R_STR_SONGS:
				{
				string = res.getText(R.string.R_STR_SONGS); 
				break;
				}
				
			case R_STR_RESET:
				{
				string = res.getText(R.string.R_STR_RESET); 
				break;
				}
				
			case R_STR_DONE:
				{
				string = res.getText(R.string.R_STR_DONE); 
				break;
				}
				
			case R_STR_REGISTER:
				{
				string = res.getText(R.string.R_STR_REGISTER); 
				break;
				}
				
			case R_STR_PREFERENCES:
				{
				string = res.getText(R.string.R_STR_PREFERENCES); 
				break;
				}
				
			case R_STR_HIGH_SCORES:
				{
				string = res.getText(R.string.R_STR_HIGH_SCORES); 
				break;
				}
				
			case R_STR_STATISTICS:
				{
				string = res.getText(R.string.R_STR_STATISTICS); 
				break;
				}
				
			case R_STR_ABOUT:
				{
				string = res.getText(R.string.R_STR_ABOUT); 
				break;
				}
				
			case R_STR_PLAY:
				{
				string = res.getText(R.string.R_STR_PLAY); 
				break;
				}
				
			case R_STR_PLAYER_NAME:
				{
				string = res.getText(R.string.R_STR_PLAYER_NAME);
				break;
				}
				
			case R_STR_MOVE:
				{
				string = res.getText(R.string.R_STR_MOVE);
				break;
				}
				
			case R_STR_PLAY_HINT:
				{
				string = res.getText(R.string.R_STR_PLAY_HINT);
				break;
				}
				
			case R_STR_HINT:
				{
				string = res.getText(R.string.R_STR_HINT);
				break;
				}
				
			case R_STR_HINT_PLAY_HINT:
				{
				string = res.getText(R.string.R_STR_HINT_PLAY_HINT);
				break;
				}
				
			case R_STR_BACK:
				{
				string = res.getText(R.string.R_STR_BACK); 
				break;
				}
				
			case R_STR_NEW_GAME:
				{
				string = res.getText(R.string.R_STR_NEW_GAME); 
				break;
				}
				
			case R_STR_COUNTRY:
				{
				string = res.getText(R.string.R_STR_COUNTRY); 
				break;
				}
				
			case R_STR_VERSION:
				{
				string = res.getText(R.string.R_STR_VERSION); 
				break;
				}
				
			case R_STR_APP_VERSION_INFO:
				{
				string = res.getText(R.string.R_STR_APP_VERSION_INFO); 
				break;
				}
				
			case R_STR_YES:
				{
				string = res.getText(R.string.R_STR_YES); 
				break;
				}
				
			case R_STR_NO:
				{
				string = res.getText(R.string.R_STR_NO); 
				break;
				}
				
			case R_STR_ON:
				{
				string = res.getText(R.string.R_STR_ON); 
				break;
				}
				
			case R_STR_OFF:
				{
				string = res.getText(R.string.R_STR_OFF); 
				break;
				}
				
			case R_STR_SWITCH_PIECES:
				{
				string = res.getText(R.string.R_STR_SWITCH_PIECES); 
				break;
				}
				
			case R_STR_SWITCH_BOARDS:
				{
				string = res.getText(R.string.R_STR_SWITCH_BOARDS); 
				break;
				}
				
			case R_STR_SWITCH_BACKGROUND:
				{
				string = res.getText(R.string.R_STR_SWITCH_BACKGROUND); 
				break;
				}
				
			case R_STR_SWITCH_VIEW:
				{
				string = res.getText(R.string.R_STR_SWITCH_VIEW); 
				break;
				}
				
			case R_STR_SHOW_LEGAL_MOVES:
				{
				string = res.getText(R.string.R_STR_SHOW_LEGAL_MOVES); 
				break;
				}
				
			case R_STR_REPLAY_GAME:
				{
				string = res.getText(R.string.R_STR_REPLAY_GAME); 
				break;
				}
				
			case R_STR_NEXT_GAME:
				{
				string = res.getText(R.string.R_STR_NEXT_GAME); 
				break;
				}
				
			case R_STR_GAME_DETAILS:
				{
				string = res.getText(R.string.R_STR_GAME_DETAILS); 
				break;
				}
				
			case R_STR_CHANGE:
				{
				string = res.getText(R.string.R_STR_CHANGE); 
				break;
				}
				
			case R_STR_HELP:
				{
				string = res.getText(R.string.R_STR_HELP); 
				break;
				}
				
			case R_STR_UNDO:
				{
				string = res.getText(R.string.R_STR_UNDO); 
				break;
				}
				
			case R_STR_REDO:
				{
				string = res.getText(R.string.R_STR_REDO); 
				break;
				}
				
			case R_STR_UNDO_ALL:
				{
				string = res.getText(R.string.R_STR_UNDO_ALL); 
				break;
				}
				
			case R_STR_REDO_ALL:
				{
				string = res.getText(R.string.R_STR_REDO_ALL); 
				break;
				}
				
			case R_STR_CANCEL_UNDO:
				{
				string = res.getText(R.string.R_STR_CANCEL_UNDO); 
				break;
				}
				
			case R_STR_VIEW:
				{
				string = res.getText(R.string.R_STR_VIEW); 
				break;
				}
				
			case R_STR_TOOLTIP_SWITCH_VIEW:
				{
				string = res.getText(R.string.R_STR_TOOLTIP_SWITCH_VIEW); 
				break;
				}
				
			case R_STR_TOOLTIP_SWITCH_BOARDS:
				{
				string = res.getText(R.string.R_STR_TOOLTIP_SWITCH_BOARDS); 
				break;
				}
				
			case R_STR_TOOLTIP_SWITCH_PIECES:
				{
				string = res.getText(R.string.R_STR_TOOLTIP_SWITCH_PIECES); 
				break;
				}
				
			case R_STR_TOOLTIP_SWITCH_BACKGROUND:
				{
				string = res.getText(R.string.R_STR_TOOLTIP_SWITCH_BACKGROUND); 
				break;
				}
				
			case R_STR_SOUNDS:
				{
				string = res.getText(R.string.R_STR_SOUNDS); 
				break;
				}
				
			case R_STR_SOUNDS_OFF:
				{
				string = res.getText(R.string.R_STR_SOUNDS_OFF); 
				break;
				}
				
			case R_STR_SOUNDS_LOW:
				{
				string = res.getText(R.string.R_STR_SOUNDS_LOW); 
				break;
				}
				
			case R_STR_SOUNDS_MEDIUM:
				{
				string = res.getText(R.string.R_STR_SOUNDS_MEDIUM); 
				break;
				}
				
			case R_STR_SOUNDS_HIGH:
				{
				string = res.getText(R.string.R_STR_SOUNDS_HIGH); 
				break;
				}
				
			case R_STR_PIECE_INFO:
				{
				string = res.getText(R.string.R_STR_PIECE_INFO); 
				break;
				}
				
			case R_STR_GAME_INFO:
				{
				string = res.getText(R.string.R_STR_GAME_INFO); 
				break;
				}
				
			case R_STR_ADVERT_TEXT:
				{
				string = res.getText(R.string.R_STR_ADVERT_TEXT); 
				break;
				}
				
			case R_STR_PLAYER:
				{
				string = res.getText(R.string.R_STR_PLAYER); 
				break;
				}
				
			case R_STR_PERSON_NO_NAME:
				{
				string = res.getText(R.string.R_STR_PERSON_NO_NAME); 
				break;
				}
				
			case R_STR_PERSON_NAME_DIALOG_PROMPT:
				{
				string = res.getText(R.string.R_STR_PERSON_NAME_DIALOG_PROMPT); 
				break;
				}
				
			// Six name ids, 0x3b to 0x40, and six score ids, 0x41 to 0x46, each map to a resource
			// of their own. A seventh entry would need a new constant, a new case and a new
			// resource.
			case R_STR_HIGHSCORE_NAME_0:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_0); 
				break;
				}
				
			case R_STR_HIGHSCORE_NAME_1:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_1); 
				break;
				}
				
			case R_STR_HIGHSCORE_NAME_2:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_2); 
				break;
				}
				
			case R_STR_HIGHSCORE_NAME_3:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_3); 
				break;
				}
				
			case R_STR_HIGHSCORE_NAME_4:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_4); 
				break;
				}
				
			case R_STR_HIGHSCORE_NAME_5:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_NAME_5); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_0:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_0); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_1:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_1); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_2:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_2); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_3:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_3); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_4:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_4); 
				break;
				}
				
			case R_STR_HIGHSCORE_SCORE_5:
				{
				string = res.getText(R.string.R_STR_HIGHSCORE_SCORE_5); 
				break;
				}
				
			// Game-over texts 0x47 to 0x4e; which of them is requested is up to the caller.
			case R_STR_GAME_OVER:
				{
				string = res.getText(R.string.R_STR_GAME_OVER); 
				break;
				}
				
			case R_STR_GAME_OVER_GENERAL:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_GENERAL); 
				break;
				}
				
			case R_STR_GAME_OVER_HIGHSCORE:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_HIGHSCORE); 
				break;
				}
				
			case R_STR_GAME_OVER_NEW_PB:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_NEW_PB); 
				break;
				}
				
			case R_STR_GAME_OVER_AVG_UP:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_AVG_UP); 
				break;
				}
				
			case R_STR_GAME_OVER_AVG_DOWN:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_AVG_DOWN); 
				break;
				}
				
			case R_STR_GAME_OVER_AVG_SAME:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_AVG_SAME); 
				break;
				}
				
			case R_STR_GAME_OVER_LOSE:
				{
				string = res.getText(R.string.R_STR_GAME_OVER_LOSE); 
				break;
				}
				
			case R_STR_RESET_HIGHSCORES_DIALOG_TITLE:
				{
				string = res.getText(R.string.R_STR_RESET_HIGHSCORES_DIALOG_TITLE); 
				break;
				}
				
			case R_STR_RESET_HIGHSCORES_DIALOG_INFO:
				{
				string = res.getText(R.string.R_STR_RESET_HIGHSCORES_DIALOG_INFO); 
				break;
				}
				
			case R_STR_RESET_STATISTICS_DIALOG_TITLE:
				{
				string = res.getText(R.string.R_STR_RESET_STATISTICS_DIALOG_TITLE); 
				break;
				}
				
			case R_STR_RESET_STATISTICS_DIALOG_INFO:
				{
				string = res.getText(R.string.R_STR_RESET_STATISTICS_DIALOG_INFO); 
				break;
				}
				
			case R_STR_RESIGN_GAME_TITLE:
				{
				string = res.getText(R.string.R_STR_RESIGN_GAME_TITLE); 
				break;
				}
				
			case R_STR_RESIGN_GAME_MESSAGE:
				{
				string = res.getText(R.string.R_STR_RESIGN_GAME_MESSAGE); 
				break;
				}
				
			case R_STR_INVALID_MOVE:
				{
				string = res.getText(R.string.R_STR_INVALID_MOVE); 
				break;
				}
				
			case R_STR_NO_FURTHER_MOVES:
				{
				string = res.getText(R.string.R_STR_NO_FURTHER_MOVES); 
				break;
				}
				
			case R_STR_NO_PIECE_ONSQ:
				{
				string = res.getText(R.string.R_STR_NO_PIECE_ONSQ); 
				break;
				}
				
			case R_STR_NO_LEGALMOVES:
				{
				string = res.getText(R.string.R_STR_NO_LEGALMOVES); 
				break;
				}
				
			case R_STR_CROSS_PROMO_HEADER:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_HEADER); 
				break;
				}
				
			case R_STR_CROSS_PROMO_FOOTER:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_FOOTER); 
				break;
				}
				
			case R_STR_BUY_NOW:
				{
				string = res.getText(R.string.R_STR_BUY_NOW); 
				break;
				}
				
			case R_STR_RESTORE:
				{
				string = res.getText(R.string.R_STR_RESTORE); 
				break;
				}
				
			case R_STR_REMOVE_ADVERTS:
				{
				string = res.getText(R.string.R_STR_REMOVE_ADVERTS); 
				break;
				}
				
			case R_STR_PRODUCT_PRICE:
				{
				string = res.getText(R.string.R_STR_PRODUCT_PRICE); 
				break;
				}	
				
			// These three ids share one case and return empty text without reading any resource.
			case R_STR_INVITE_TO_DOWNLOAD:
			case R_STR_INVITE_TO_DOWNLOAD_DIALOG_TITLE:
			case R_STR_INVITE_TO_DOWNLOAD_DIALOG_INFO:
				{
				string = ""; 
				break;
				}
				
			case R_STR_LEADERBOARD:
				{
				string = res.getText(R.string.R_STR_LEADERBOARD); 
				break;
				}
				
			case R_STR_LB_SCORE:
				{
				string = res.getText(R.string.R_STR_LB_SCORE); 
				break;
				}
				
			case R_STR_SUBMIT:
				{
				string = res.getText(R.string.R_STR_SUBMIT); 
				break;
				}
				
			case R_STR_WORLD:
				{
				string = res.getText(R.string.R_STR_WORLD); 
				break;
				}
				
			case R_STR_24HRS:
				{
				string = res.getText(R.string.R_STR_24HRS); 
				break;
				}
				
			case R_STR_FRIENDS:
				{
				string = res.getText(R.string.R_STR_FRIENDS); 
				break;
				}
				
			case R_STR_NO_SCORES_AVAILABLE:
				{
				string = res.getText(R.string.R_STR_NO_SCORES_AVAILABLE); 
				break;
				}		

			// Fifteen promotion ids, 0x6a to 0x78, with one case each.
			case R_STR_CROSS_PROMO_APP_1:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_1); 
				break;
				}	
				
			case R_STR_CROSS_PROMO_APP_2:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_2); 
				break;
				}	
				
			case R_STR_CROSS_PROMO_APP_3:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_3); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_4:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_4); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_5:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_5); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_6:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_6); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_7:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_7); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_8:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_8); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_9:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_9); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_10:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_10); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_11:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_11); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_12:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_12); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_13:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_13); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_14:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_14); 
				break;
				}	
			case R_STR_CROSS_PROMO_APP_15:
				{
				string = res.getText(R.string.R_STR_CROSS_PROMO_APP_15); 
				break;
				}	
				
				
			case R_STR_APP_TITLE:
				{
				string = res.getText(R.string.R_STR_APP_TITLE); 
				break;
				}
			// From here many resource names differ from the constant names; for example
			// R_STR_BEST_SCORE reads r_string_best_score. Renaming a resource means following the
			// name used in the case, not the constant.
			case R_STR_BEST_SCORE:
				{
				string = res.getText(R.string.r_string_best_score); 
				break;
				}
				
			case R_STR_AVERAGE_SCORE:
				{
				string = res.getText(R.string.r_string_average_score); 
				break;
				}	
				
			case R_STR_GAMES_PLAYED:
				{
				string = res.getText(R.string.r_string_games_played); 
				break;
				}
				
			case R_STR_CURRENT_SCORE:
				{
				string = res.getText(R.string.r_string_current_score); 
				break;
				}	
				
			// Score type ids 0x7f to 0x90 map, in order, onto eighteen resources whose names do
			// not follow the constant numbering.
			case R_STR_SCORE_TYPE_01:
				{
				string = res.getText(R.string.r_string_ones); 
				break;
				}		
				
			case R_STR_SCORE_TYPE_02:
				{
				string = res.getText(R.string.r_string_twos); 
				break;
				}	
			case R_STR_SCORE_TYPE_03:
				{
				string = res.getText(R.string.r_string_threes); 
				break;
				}	
			case R_STR_SCORE_TYPE_04:
				{
				string = res.getText(R.string.r_string_fours); 
				break;
				}	
			case R_STR_SCORE_TYPE_05:
				{
				string = res.getText(R.string.r_string_fives); 
				break;
				}	
			case R_STR_SCORE_TYPE_06:
				{
				string = res.getText(R.string.r_string_sixes); 
				break;
				}	
			case R_STR_SCORE_TYPE_07:
				{
				string = res.getText(R.string.r_string_any3); 
				break;
				}	
			case R_STR_SCORE_TYPE_08:
				{
				string = res.getText(R.string.r_string_any4); 
				break;
				}	
			case R_STR_SCORE_TYPE_09:
				{
				string = res.getText(R.string.r_string_house); 
				break;
				}	
			case R_STR_SCORE_TYPE_10:
				{
				string = res.getText(R.string.r_string_lowrun); 
				break;
				}	
			case R_STR_SCORE_TYPE_11:
				{
				string = res.getText(R.string.r_string_highrun); 
				break;
				}	
			case R_STR_SCORE_TYPE_12:
				{
				string = res.getText(R.string.r_string_yacht); 
				break;
				}	
			case R_STR_SCORE_TYPE_13:
				{
				string = res.getText(R.string.r_string_chance); 
				break;
				}	
			case R_STR_SCORE_TYPE_14:
				{
				string = res.getText(R.string.r_string_totala); 
				break;
				}	
			case R_STR_SCORE_TYPE_15:
				{
				string = res.getText(R.string.r_string_bonusa); 
				break;
				}	
			case R_STR_SCORE_TYPE_16:
				{
				string = res.getText(R.string.r_string_totalb); 
				break;
				}	
			case R_STR_SCORE_TYPE_17:
				{
				string = res.getText(R.string.r_string_bonusb); 
				break;
				}	
			case R_STR_SCORE_TYPE_18:
				{
				string = res.getText(R.string.r_string_score); 
				break;
				}	
			// Action button ids 0x91 to 0x95. The three roll labels are separate resources, so
			// each roll stage can have its own text.
			case R_STR_ACTION_BUTTON_START:
				{
				string = res.getText(R.string.r_string_start); 
				break;
				}	
			case R_STR_ACTION_BUTTON_ROLL1:
				{
				string = res.getText(R.string.r_string_roll1); 
				break;
				}	
			case R_STR_ACTION_BUTTON_ROLL2:
				{
				string = res.getText(R.string.r_string_roll2); 
				break;
				}	
			case R_STR_ACTION_BUTTON_ROLL3:
				{
				string = res.getText(R.string.r_string_roll3); 
				break;
				}	
			case R_STR_ACTION_BUTTON_SCORE:
				{
				string = res.getText(R.string.r_string_scoreit); 
				break;
				}	
			case R_STR_PICK_DICE:
				{
				string = res.getText(R.string.r_string_choose_dice); 
				break;
				}	
			case R_STR_SCORE_NOW:
				{
				string = res.getText(R.string.r_string_score_hand); 
				break;
				}	
			case R_STR_ROLL_DICE_NOW:
				{
				string = res.getText(R.string.r_string_roll_dice); 
				break;
				}	
			case R_STR_WAIT_FOR_DICE:
				{
				string = res.getText(R.string.r_string_wait_dice); 
				break;
				}	
			case R_STR_SELECT_NEW_GAME:
				{
				string = res.getText(R.string.r_string_start_next); 
				break;
				}	
			case R_STR_THIS_SCORE_USED:
				{
				string = res.getText(R.string.r_string_score_used); 
				break;
				}	
			// Player name ids 0x9c to 0xa1 map to r_string_player_1 through r_string_player_6.
			case R_STR_PLAYER_NAME1:
				{
				string = res.getText(R.string.r_string_player_1); 
				break;
				}	
			case R_STR_PLAYER_NAME2:
				{
				string = res.getText(R.string.r_string_player_2); 
				break;
				}	
			case R_STR_PLAYER_NAME3:
				{
				string = res.getText(R.string.r_string_player_3); 
				break;
				}	
			case R_STR_PLAYER_NAME4:
				{
				string = res.getText(R.string.r_string_player_4); 
				break;
				}	
			case R_STR_PLAYER_NAME5:
				{
				string = res.getText(R.string.r_string_player_5); 
				break;
				}	
			case R_STR_PLAYER_NAME6:
				{
				string = res.getText(R.string.r_string_player_6); 
				break;
				}	
			case R_STR_NO_PLAYER_NAME:
				{
				string = res.getText(R.string.r_string_no_player_name); 
				break;
				}	
			case R_STR_PLAY_AGAINST:
				{
				string = res.getText(R.string.r_string_play_against); 
				break;
				}	
			// From 0xa4 onward the resources are named after their constants again.
			case R_STR_GAME_COMPLETE_INFO_1:
				{
				string = res.getText(R.string.R_STR_GAME_COMPLETE_INFO_1); 
				break;
				}	
			case R_STR_GAME_COMPLETE_INFO_2:
				{
				string = res.getText(R.string.R_STR_GAME_COMPLETE_INFO_2); 
				break;
				}
			case R_STR_GAME_COMPLETE_INFO_3:
				{
				string = res.getText(R.string.R_STR_GAME_COMPLETE_INFO_3); 
				break;
				}	
			case R_STR_GAME_COMPLETE_INFO_4:
				{
				string = res.getText(R.string.R_STR_GAME_COMPLETE_INFO_4); 
				break;
				}	
			case R_STR_GAME_COMPLETE_INFO_5:
				{
				string = res.getText(R.string.R_STR_GAME_COMPLETE_INFO_5); 
				break;
				}		
			case R_STR_DETAILS:
				{
				string = res.getText(R.string.R_STR_DETAILS); 
				break;
				}	
			case R_STR_PRIVACY_1:
				{
				string = res.getText(R.string.R_STR_PRIVACY_1); 
				break;
				}
			case R_STR_PRIVACY_2:
				{
				string = res.getText(R.string.R_STR_PRIVACY_2); 
				break;
				}
			case R_STR_PRIVACY:
				{
				string = res.getText(R.string.R_STR_PRIVACY); 
				break;
				}
			case R_STR_CONSENT:
				{
				string = res.getText(R.string.R_STR_CONSENT); 
				break;
				}
			// Ticket texts 0xae to 0xb6; each purchase amount has its own string, so its number
			// lives in the resource rather than being built here.
			case R_STR_TICKETS_REQUIRED_TITLE:
				{
				string = res.getText(R.string.R_STR_TICKETS_REQUIRED_TITLE); 
				break;
				}
			case R_STR_TICKETS_REQUIRED_INFO:
				{
				string = res.getText(R.string.R_STR_TICKETS_REQUIRED_INFO); 
				break;
				}
			case R_STR_NO_ADVERT_AVAILABLE:
				{
				string = res.getText(R.string.R_STR_NO_ADVERT_AVAILABLE); 
				break;
				}
			case R_STR_BUY_TICKETZ_TITLE:
				{
				string = res.getText(R.string.R_STR_BUY_TICKETZ_TITLE); 
				break;
				}
			case R_STR_BUY_TICKETS_INFO:
				{
				string = res.getText(R.string.R_STR_BUY_TICKETS_INFO); 
				break;
				}
			case R_STR_BUY_250_TICKETZ:
				{
				string = res.getText(R.string.R_STR_BUY_250_TICKETZ); 
				break;
				}
			case R_STR_BUY_500_TICKETZ:
				{
				string = res.getText(R.string.R_STR_BUY_500_TICKETZ); 
				break;
				}
			case R_STR_BUY_1000_TICKETZ:
				{
				string = res.getText(R.string.R_STR_BUY_1000_TICKETZ); 
				break;
				}
			case R_STR_INSUFFICIENT_TICKETZ:
				{
				string = res.getText(R.string.R_STR_INSUFFICIENT_TICKETZ); 
				break;
				}
			// Club and tournament texts 0xb7 to 0xdb, with one case and resource per id.
			case R_STR_CLUBS_TITLE:
				{
				string = res.getText(R.string.R_STR_CLUBS_TITLE); 
				break;
				}
			case R_STR_TOURNAMENTS_TITLE:
				{
				string = res.getText(R.string.R_STR_TOURNAMENTS_TITLE); 
				break;
				}
			case R_STR_TTYPE_PLAYERS:
				{
				string = res.getText(R.string.R_STR_TTYPE_PLAYERS); 
				break;
				}
			case R_STR_TTYPE_TIME:
				{
				string = res.getText(R.string.R_STR_TTYPE_TIME); 
				break;
				}
			case R_STR_TTYPE_TIME_REMAINING:
				{
				string = res.getText(R.string.R_STR_TTYPE_TIME_REMAINING); 
				break;
				}
			case R_STR_TTYPE_STARTS_IN:
				{
				string = res.getText(R.string.R_STR_TTYPE_STARTS_IN); 
				break;
				}
			case R_STR_TOURNAMENT_RESULTS_TITLE:
				{
				string = res.getText(R.string.R_STR_TOURNAMENT_RESULTS_TITLE); 
				break;
				}
			case R_STR_NEW_CLUB:
				{
				string = res.getText(R.string.R_STR_NEW_CLUB); 
				break;
				}
			case R_STR_DELETE_CLUB:
				{
				string = res.getText(R.string.R_STR_DELETE_CLUB); 
				break;
				}
			case R_STR_EDIT_CLUB:
				{
				string = res.getText(R.string.R_STR_EDIT_CLUB); 
				break;
				}
			case R_STR_JOIN_CLUB:
				{
				string = res.getText(R.string.R_STR_JOIN_CLUB); 
				break;
				}
			case R_STR_CLUBNAME_DIALOG_TITLE:
				{
				string = res.getText(R.string.R_STR_CLUBNAME_DIALOG_TITLE); 
				break;
				}
			case R_STR_DELETE_CLUB_DIALOG_TITLE:
				{
				string = res.getText(R.string.R_STR_DELETE_CLUB_DIALOG_TITLE); 
				break;
				}
			case R_STR_DELETE_CLUB_DIALOG_INFO:
				{
				string = res.getText(R.string.R_STR_DELETE_CLUB_DIALOG_INFO); 
				break;
				}
			case R_STR_ATTENTION:
				{
				string = res.getText(R.string.R_STR_ATTENTION); 
				break;
				}
			case R_STR_UNABLE_TO_COMMUNICATE_INFO:
				{
				string = res.getText(R.string.R_STR_UNABLE_TO_COMMUNICATE_INFO); 
				break;
				}
			case R_STR_BUSY_COMMUNICATING:
				{
				string = res.getText(R.string.R_STR_BUSY_COMMUNICATING); 
				break;
				}
			case R_STR_ABANDON_TOURNAMENT_1:
				{
				string = res.getText(R.string.R_STR_ABANDON_TOURNAMENT_1); 
				break;
				}
			case R_STR_ABANDON_TOURNAMENT_2:
				{
				string = res.getText(R.string.R_STR_ABANDON_TOURNAMENT_2); 
				break;
				}
			case R_STR_IGNORE:
				{
				string = res.getText(R.string.R_STR_IGNORE); 
				break;
				}
			case R_STR_REJECT:
				{
				string = res.getText(R.string.R_STR_REJECT); 
				break;
				}
			case R_STR_ACCEPT:
				{
				string = res.getText(R.string.R_STR_ACCEPT); 
				break;
				}
			case R_STR_AVAILABLE_CLUBS:
				{
				string = res.getText(R.string.R_STR_AVAILABLE_CLUBS); 
				break;
				}
			case R_STR_APPLY_TO_JOIN_CLUB:
				{
				string = res.getText(R.string.R_STR_APPLY_TO_JOIN_CLUB); 
				break;
				}
			case R_STR_JOIN_CLUB_REQUEST:
				{
				string = res.getText(R.string.R_STR_JOIN_CLUB_REQUEST); 
				break;
				}
			case R_STR_APPLICATION_TO_JOIN_REJECTED:
				{
				string = res.getText(R.string.R_STR_APPLICATION_TO_JOIN_REJECTED); 
				break;
				}
			case R_STR_APPLICATION_TO_JOIN_ACCEPTED:
				{
				string = res.getText(R.string.R_STR_APPLICATION_TO_JOIN_ACCEPTED); 
				break;
				}
			case R_STR_TOO_MANY_CLUBS:
				{
				string = res.getText(R.string.R_STR_TOO_MANY_CLUBS); 
				break;
				}
			case R_STR_CLUB_HELP_1:
				{
				string = res.getText(R.string.R_STR_CLUB_HELP_1); 
				break;
				}
			case R_STR_CLUB_HELP_2:
				{
				string = res.getText(R.string.R_STR_CLUB_HELP_2); 
				break;
				}
			case R_STR_JOIN_CLUB_HELP_1:
				{
				string = res.getText(R.string.R_STR_JOIN_CLUB_HELP_1); 
				break;
				}
			case R_STR_AVAILABLE_CLUB_HELP_1:
				{
				string = res.getText(R.string.R_STR_AVAILABLE_CLUB_HELP_1); 
				break;
				}
			case R_STR_AVAILABLE_CLUB_HELP_2:
				{
				string = res.getText(R.string.R_STR_AVAILABLE_CLUB_HELP_2); 
				break;
				}
			case R_STR_TAP_TO_COLLECT:
				{
				string = res.getText(R.string.R_STR_TAP_TO_COLLECT); 
				break;
				}
			case R_STR_YOUR_BONUS:
				{
				string = res.getText(R.string.R_STR_YOUR_BONUS); 
				break;
				}
			case R_STR_BOGOF_TITLE:
				{
				string = res.getText(R.string.R_STR_BOGOF_TITLE); 
				break;
				}
			case R_STR_BOGOF_INFO:
				{
				string = res.getText(R.string.R_STR_BOGOF_INFO); 
				break;
				}
			// Twenty-four tournament ids, 0xdc to 0xf3, each with its own resource.
			case R_STR_GCLUB_TOURNAMENT_1:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_1); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_2:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_2); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_3:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_3); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_4:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_4); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_5:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_5); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_6:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_6); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_7:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_7); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_8:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_8); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_9:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_9); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_10:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_10); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_11:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_11); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_12:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_12); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_13:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_13); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_14:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_14); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_15:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_15); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_16:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_16); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_17:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_17); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_18:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_18); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_19:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_19); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_20:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_20); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_21:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_21); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_22:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_22); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_23:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_23); 
				break;
				}
			case R_STR_GCLUB_TOURNAMENT_24:
				{
				string = res.getText(R.string.R_STR_GCLUB_TOURNAMENT_24); 
				break;
				}
			case R_STR_TTYPE_MAX_ENTRANTS:
				{
				string = res.getText(R.string.R_STR_TTYPE_MAX_ENTRANTS); 
				break;
				}
			// Tournament history ids 0xf5 to 0xfd, followed by two info texts.
			case R_STR_TPLAYED_TITLE:
				{
				string = res.getText(R.string.R_STR_TPLAYED_TITLE); 
				break;
				}
			case R_STR_TPLAYED_PLAYED:
				{
				string = res.getText(R.string.R_STR_TPLAYED_PLAYED); 
				break;
				}
			case R_STR_TPLAYED_FIRST:
				{
				string = res.getText(R.string.R_STR_TPLAYED_FIRST); 
				break;
				}
			case R_STR_TPLAYED_SECOND:
				{
				string = res.getText(R.string.R_STR_TPLAYED_SECOND); 
				break;
				}
			case R_STR_TPLAYED_THIRD:
				{
				string = res.getText(R.string.R_STR_TPLAYED_THIRD); 
				break;
				}
			case R_STR_TPLAYED_ABANDONED:
				{
				string = res.getText(R.string.R_STR_TPLAYED_ABANDONED); 
				break;
				}
			case R_STR_TPLAYED_NORESULT:
				{
				string = res.getText(R.string.R_STR_TPLAYED_NORESULT); 
				break;
				}
			case R_STR_TPLAYED_TICKETZ:
				{
				string = res.getText(R.string.R_STR_TPLAYED_TICKETZ); 
				break;
				}
			case R_STR_TPLAYED_WAITING:
				{
				string = res.getText(R.string.R_STR_TPLAYED_WAITING); 
				break;
				}
			case R_STR_TPLAYED_INFO_1:
				{
				string = res.getText(R.string.R_STR_TPLAYED_INFO_1); 
				break;
				}
			case R_STR_TPLAYED_INFO_2:
				{
				string = res.getText(R.string.R_STR_TPLAYED_INFO_2); 
				break;
				}
			// The results texts 0x100 and 0x101 are the highest ids handled. Anything above them
			// falls through to the empty string.
			case R_STR_RESULTS_INFO_1:
				{
				string = res.getText(R.string.R_STR_RESULTS_INFO_1); 
				break;
				}
			case R_STR_RESULTS_INFO_2:
				{
				string = res.getText(R.string.R_STR_RESULTS_INFO_2); 
				break;
				}
			}

		// toString drops any styling spans that getText kept in the CharSequence, so callers
		// always get plain text; an unmatched id returns "".
		return string.toString();		
		}
		
	}
