/*
 * Runs a game whose drawing and logic live in a native library, and carries out the requests that
 * native layer raises from inside one Android activity. A Handler given to the GL view turns
 * show-dialog and marketplace messages into calls to doDisplayDialog, which dispatches by id to
 * billing, adverts and consent, sign-in, leaderboards, review and tournament-channel work. Results
 * go back either through direct calls on the view or as numbered commands queued onto the GL
 * thread for the renderer. Advert providers each keep a KAdState value, summarised to the view as
 * bit masks, and nothing is fetched until the consent chain sets iAdsEnabled to enabled.
 * Tournament requests share one lazily created pub/sub client: a request whose club channel is not
 * yet connected stays pending and is sent from the subscribe status callback when that channel
 * connects.
 */
package com.bradelia.fiveoakfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNLogVerbosity;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PurchasesUpdatedListener so that the billing client built in onCreate reports the
 * result of every launched purchase flow to onPurchasesUpdated.
 */
public class FiveOakFree extends Activity implements PurchasesUpdatedListener
{
	/**
	 * Loads the native library once, when the class is initialised, so it is present before
	 * onCreate builds the GL view and its renderer.
	 */
	static  
	{
		System.loadLibrary("fiveoak");
	}
	
	/**
	 * Feature switches read by the advert, banner and marketplace code. removeAdsFromDisplay
	 * clears the banner and interstitial switches at run time, while the rewarded switches keep
	 * their values for the life of the activity.
	 */
	private boolean iExternalMarketAllowed = true;
	private boolean iInAppPurchaseAllowed = true;
	private boolean iAdmobRewardedAdsAllowed = true;
	private boolean iAdmobInterstitialAdsAllowed = true;
	private boolean iAdmobBannerAdsAllowed = true;
	private boolean iOguryRewardedAdsAllowed = true;
	private boolean iOguryInterstitialAdsAllowed = true;
	private boolean iOguryBannerAdsAllowed = false;
	private boolean iIronSourceRewardedAdsAllowed = true;
	private boolean iIronSourceInterstitialAdsAllowed = true;
	/**
	 * Set by displayInterstitalAd before each show: true for a non-zero placement (a rewarded
	 * request), false for placement 0. Every reward callback checks it before granting, so an ad
	 * shown for an interstitial request grants nothing.
	 */
	private boolean iDisplayedRewardedAd = false;
	/**
	 * Splits traffic between the two providers when both have a suitable ad ready; see
	 * displayInterstitalAd.
	 */
	private Random iRandNo = new Random();
	private String iIronSourceAppKey = new String("YOUR_IRONSOURCE_APP_KEY");
	
	private String iAdmobProductId = new String("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
	private String iAdmobBannerId = new String("YOUR_ADMOB_BANNER_AD_UNIT_ID");
	private String iAdmobRewardedProductId = new String("YOUR_ADMOB_REWARDED_AD_UNIT_ID");
	/**
	 * The game's surface view. It owns the renderer that receives queued commands, supplies
	 * request data to the channel code and receives all results.
	 */
	private AppGLSurfaceView iGLView;
	/**
	 * Anchored adaptive banner size worked out in onCreate from the screen width in dp; its pixel
	 * width and height are also handed to the view constructor.
	 */
	private AdSize iAdmobAdSize;
	private InterstitialAd iAdmobInterstitialAd;
	private RewardedAd iAdmobRewardedAd;
	/**
	 * Each of these four holds a KAdState value. onCreate starts all four at disabled. startSdk
	 * moves the allowed AdMob ones and the ironSource interstitial to idle, and the ironSource
	 * rewarded state is then driven by its availability callback.
	 */
	private int iAdmobInterstitialAdState;
	private int iAdmobRewardedAdState;
	private int iIronSourceInterstitialAdState;
	private int iIronSourceRewardedAdState;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only acts on the sign-in
	 * code, so the leaderboard screen's result is ignored.
	 */
	static final int RC_GOOGLE_PLAY_SIGN_IN = 10402;
	static final int RC_GPS_GET_LEADERBOARD = 10403;
	/**
	 * Ids sent by the native layer in arg1 of an EJniMsgShowDialog message. The switch in
	 * doDisplayDialog matches arg1 against these values, so changing a value changes which request
	 * it answers.
	 */
	public static final int KDialogIdSignInSignOut = 0;
	public static final int KDialogIdShareScore = 1;
	public static final int KDialogIdGetIAPPrices = 100;
	public static final int KDialogIdPurchaseIAPItem = 101;
	public static final int KDialogIdAppStarted = 102;
	public static final int KDialogIdBackgroundMusicAllowed = 103;
	public static final int KDialogIdShowInterstitialAd = 104;
	public static final int KDialogIdRemoveAdverts = 105;
	public static final int KDialogIdExitApplication = 106;
	public static final int KDialogIdUpdateLeaderboard = 107;
	public static final int KDialogIdDisplayLeaderboard = 108;
	public static final int KDialogIdPrivacyDetails = 109;
	public static final int KDialogIdRateApplication = 110;
	public static final int KDialogIdConsent = 111;
	public static final int KDialogIdEditPlayerName = 112;
	public static final int KDialogIdEditClubName = 113;
	public static final int KDialogIdNewClubName = 114;
	public static final int KDialogIdTournamentId = 115;
	public static final int KDialogIdRequestResults = 116;
	public static final int KDialogTournamentScore = 117;
	public static final int KDialogStartChannels = 118;
	public static final int KDialogStopChannel = 119;
	public static final int KDialogIdReconstructed = 120;
	public static final int KDialogDebugInfo = 121;
	
	private static final String GPS_LEADERBOARD_ID_CLASSIC = "YOUR_LEADERBOARD_ID";
	/**
	 * KLastDialogId works out to 2, so onSaveInstanceState removes managed dialogs 0 and 1 only.
	 */
	public static final int KInitEngineAsTrial = 1;
	public static final int KLastDialogId = KInitEngineAsTrial+1;
	static final int KOverrideAdmobWithIronSource = 5;
	static final int KOverrideRewardedAdmobWithIronSource = 5;
	/**
	 * Item indices shared with the view: setIapItemPrice receives them with each price, and the
	 * native layer passes one as the placement of a KDialogIdPurchaseIAPItem request.
	 */
	private static final int EIapItemRemoveAdverts = 0;
	private static final int EIapItem_250Ticketz = 1;
	private static final int EIapItem_500Ticketz = 2;
	private static final int EIapItem_1000Ticketz = 3;
	/**
	 * Store product ids. isConsumable treats only the three ticket packs as consumable; the
	 * remove-ads product is acknowledged instead, so it stays owned.
	 */
	static final String IAP_SKU_REMOVEADS	= "com.brightleaf.fiveoakfree.removeads";
	static final String IAP_SKU_250_TICKETZ	= "com.brightleaf.fiveoakfree.item1";
	static final String IAP_SKU_500_TICKETZ	= "com.brightleaf.fiveoakfree.item2";
	static final String IAP_SKU_1000_TICKETZ = "com.brightleaf.fiveoakfree.item3";
	/**
	 * Built in onCreate with this activity as the purchase listener, then ended and set to null in
	 * onDestroy; asynchronous callbacks re-check it for null because of that.
	 */
	private BillingClient iBillingClient;
	/**
	 * Counts banner loads that failed with no fill; onStop finishes the activity once the count is
	 * above 1.
	 */
	private int iFinishRequiredCount;
	/**
	 * Set when onKeyDown forwards a key to the view, so that the matching onKeyUp is routed there
	 * as well.
	 */
	private boolean iDispatchedKeyToView;
	/**
	 * Mirrors onPause and onResume. Reward callbacks that arrive while paused set
	 * iClaimRewardRequired on the renderer instead of queueing command 5, and silent sign-in is
	 * skipped while it is true.
	 */
	private boolean iThisActivityPaused;
	public static int iDisplayWidth;		// pixels
	public static int iDisplayHeight;		// pixels
	/**
	 * Set to 1 in onCreate and passed to the view constructor.
	 */
	public static int iPrivacyReqd;
	/**
	 * Holds a KAdsEnabledState value; fetching, displaying and the ironSource pause and resume
	 * calls all require it to be at least enabled.
	 */
	public static int iAdsEnabled;
	/**
	 * 1 from onCreate until removeAdsFromDisplay sets it to 0; consent updates and enableAdverts
	 * return early once it is 0.
	 */
	private int iIsTrialVersion;
	/**
	 * 1 when the physical diagonal computed in onCreate is over 6 inches, otherwise 0; passed to
	 * the view constructor.
	 */
	public static int iDisplayIsTablet;
	
	/**
	 * Ordered values: the code tests iAdsEnabled < Enabled to refuse adverts and iAdsEnabled >
	 * Disabled to avoid starting a second consent request.
	 */
	private static final int KAdsEnabledStateDisabled = 0;
	private static final int KAdsEnabledStateAskingConsent = 1;
	private static final int KAdsEnabledStateEnabled = 2;
	/**
	 * Error is -1 so that it sits apart from the live states; fetchInterstitialAdvert treats idle
	 * and error alike as ready for a new request.
	 */
	private static final int KAdStateIdle = 0;
	private static final int KAdStateFetching = 1;
	private static final int KAdStateAvailable = 2;
	private static final int KAdStateDisabled = 3;
	private static final int KAdStateDisplaying = 4;
	private static final int KAdStateError = -1;
	/**
	 * A three-step cycle in displayInterstitalAd: Enabled becomes NextAd on a placement-0 request,
	 * and NextAd replaces the next such request with the remove-ads purchase flow and drops to
	 * Disabled.
	 */
	private static final int KSuggestPurchaseDisabled = 0;
	private static final int KSuggestPurchaseNextAd = 1;
	private static final int KSuggestPurchaseEnabled = 2;
	
	
	/**
	 * Obtained in enableAdverts. KDialogIdConsent calls updateAdmobConsent only once this is
	 * non-null, so consent cannot be reopened before the first consent request has started.
	 */
	private ConsentInformation iAdmobConsentInformation;
	/**
	 * Retry machinery for a failed consent request: scheduleConsentFormRetry replaces the timer,
	 * and its task calls enableAdverts back on the UI thread.
	 */
	private Timer iConsentFormRefreshTimer;
	private TimerTask iConsentFormTimerTask;
    private ConsentForm iAdmobConsentForm;
    /**
     * Null until a silent or manual sign-in succeeds; both leaderboard handlers return at once
     * while it is null.
     */
    private GoogleSignInAccount iGoogleAccount;
    /**
     * Set after a failed or cancelled manual sign-in, or an exception during silent sign-in;
     * googlePlaySignInSilently returns early while it is true, and only onCreate clears it.
     */
    private boolean iGooglePlayConnectionBroken;
    private int iSuggestPurchase;
    /**
     * Created once by initPubNubEngine and force-destroyed in onDestroy.
     */
    private PubNub iPubNubEngine;
    /**
     * Table of club channels and their connection status, indexed by slot and looked up by club id
     * or by channel name.
     */
    private ServerChannelInfo iServerChannelInfo;
    /**
     * Pending requests filled in by the view. A non-null iUserId marks a request still waiting for
     * its club channel; it is set to null once the request is sent or has failed.
     */
    private TournamentIdRequestInfo iTournamentIdRequestInfo;
    private ResultRequestInfo iResultRequestInfo;
    private SubmitResultInfo iTournamentResultInfo;
    /**
     * True while channelStartChannels waits on a batch subscribe; the connect handler reports 0
     * when every club channel is connected, and the disconnect or error handlers report -1 on the
     * first failure, each clearing it.
     */
    private boolean iBulkStartChannelMode;
    /**
     * Attached as meta to each publish; it carries this client's uuid, the same value used in the
     * subscribe filter expression set in initPubNubEngine.
     */
    private Map<String, Object> iPubNubFilter;
    /**
     * 0 when idle and 1 while getIAPProductPrices has a connection or price query in flight; it
     * goes back to 0 after a successful price reply or a service disconnect.
     */
    private int iBillingStatus;
    
    /**
     * In-memory copy of the IAB TCF consent values kept in default shared preferences; getPrefs
     * fills these fields and setPrefs writes them back.
     */
    private int iCmpSdkID;
    private int iCmpSdkVersion;
    private int iPolicyVersion;
    private String iPublisherCC;
    private String iPublisherCustomPurposesConsents;
    private String iPublisherCustomPurposesLegitimateInterests;
    private String iPublisherConsent;
    private String iTCString;
    private String iPurposeConsents;
    private String iSpecialFeaturesOptIns;
    private String iPurposeLegitimateInterests;
    private String iVendorConsents;
    private String iVendorLegitimateInterests;
    private String iPublisherLegitimateInterests;
    private String iAddtlConsent;
    private int iGdprApplies;
    private int iPurposeOneTreatment;
    private int iUseNonStandardTexts;
	
	private static final String KPubnubSubscribeKey = "YOUR_PUBNUB_SUBSCRIBE_KEY";
	private static final String KPubnubPublishKey = "YOUR_PUBNUB_PUBLISH_KEY";
	private static final String KPubnubAdvertizeClubChannelName = "PresenceIsDisabledServerSide";
	/**
	 * Publish channels used by the id request, results request, debug info and score helpers
	 * respectively.
	 */
	private static final String KPubnubTournamentIdRequest = "tournament_idv3";
	private static final String KPubnubTournamentResults = "tournament_resultv3";
	private static final String KPubnubTournamentInfo = "tournament_infov3";
	private static final String KPubnubTournamentScore = "tournament_scorev3";

	
	/**
	 * Timer tasks run on the timer's own thread, so run hops to the UI thread before calling
	 * enableAdverts, which starts consent requests and changes activity state.
	 */
	class ManualConsentFormRefreshTimerTask extends TimerTask
	{
		@Override
		public final void run()
		{
			FiveOakFree.this.runOnUiThread(new Runnable() { public void run() { 
				Log.i("Consent","timer task expired");
				enableAdverts(); } });
		}
	}
	
	/**
	 * Classifies a purchase by its first product id only: the 250, 500 and 1000 ticket packs are
	 * consumable, and anything else, remove-ads or an unknown id, is not.
	 */
	private boolean isConsumable(Purchase purchase)
	{
		boolean isConsumeable = 
				purchase.getProducts().get(0).equals(IAP_SKU_250_TICKETZ);
		
		if (purchase.getProducts().get(0).equals(IAP_SKU_500_TICKETZ))
		{
			isConsumeable = true;
		}
		
		if (purchase.getProducts().get(0).equals(IAP_SKU_1000_TICKETZ))
		{
			isConsumeable = true;
		}
		
		return isConsumeable;
	}
	
	/**
	 * Credits a purchase by queueing a renderer command on the GL thread: remove-ads sends 1, and
	 * the 250, 500 and 1000 ticket packs send 7, 8 and 9. Unknown product ids are only logged and
	 * credit nothing.
	 */
	private void deliverPurchase(Purchase purchase)
	{
		if (purchase.getProducts().get(0).equals(IAP_SKU_REMOVEADS))
		{
			Log.i("IAP", "Remove ads");
			// queueEvent runs the command on the GL thread, where the renderer is driven, rather
			// than on the UI thread that delivers billing callbacks.
			iGLView.queueEvent(new Runnable() { public void run() { 
			iGLView.iRenderer.onHandleCommand(1); }});
		}
		else if (purchase.getProducts().get(0).equals(IAP_SKU_250_TICKETZ))
		{
			Log.i("IAP", "250 ticketz");
			iGLView.queueEvent(new Runnable() { public void run() { 
			iGLView.iRenderer.onHandleCommand(7); }});
		}
		else if (purchase.getProducts().get(0).equals(IAP_SKU_500_TICKETZ))
		{
			Log.i("IAP", "500 ticketz");
			iGLView.queueEvent(new Runnable() { public void run() { 
			iGLView.iRenderer.onHandleCommand(8); }});
		}
		else if (purchase.getProducts().get(0).equals(IAP_SKU_1000_TICKETZ))
		{
			Log.i("IAP", "1000 ticketz");
			iGLView.queueEvent(new Runnable() { public void run() { 
			iGLView.iRenderer.onHandleCommand(9); }});
		}
		else
		{
			Log.i("IAP", "Unknown SKU:"+purchase.getProducts().get(0));
		}
	}

	/**
	 * Two paths: ITEM_ALREADY_OWNED consumes owned ticket packs without crediting them and credits
	 * non-consumables again; OK credits each purchased item, then consumes packs or acknowledges
	 * the rest. Any other response code, such as a user cancel, does nothing, and a null result or
	 * list returns at once.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) 
	{
		if (billingResult == null)
		{
			return;
		}
		
		if (purchaseList == null)
		{
			return;
		}
		
		if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
		{
			for (Purchase purchase : purchaseList)
			{
				// On this path a ticket pack is consumed but not credited, which frees it to be
				// bought again.
				if (isConsumable(purchase))
				{
					ConsumeParams consumeParams =
							ConsumeParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
					
					iBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String outToken)
						{		
							int responseCode = billingResult.getResponseCode();
						}
					});	
				}
				else
				{
					deliverPurchase(purchase);
				}
			}

		}
		else
		{
			if (billingResult.getResponseCode() == BillingResponseCode.OK)
			{
				for (Purchase purchase : purchaseList)
				{
					// Only PURCHASED items are credited; a PENDING purchase is left untouched
					// here.
					if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
					{
						// The credit is queued before the consume or acknowledge request is sent,
						// so it does not depend on that second call succeeding.
						deliverPurchase(purchase);
		                
						if (isConsumable(purchase))
						{
							ConsumeParams consumeParams =
									ConsumeParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();

							iBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
								    	@Override
								public void onConsumeResponse(BillingResult billingResult, String outToken)
								{		
									int responseCode = billingResult.getResponseCode();
								}
							});	
						}
						else
						{
							// Non-consumables are acknowledged once; the isAcknowledged check
							// stops a repeat for a purchase already acknowledged.
							if (!purchase.isAcknowledged())
							{
								AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
										.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();

								iBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() 
								{
									@Override
									public void onAcknowledgePurchaseResponse(BillingResult billingResult) 
									{
										if (billingResult.getResponseCode() == BillingResponseCode.OK)
										{
											Log.i("IAP","onAcknowledgePurchaseResponse:OK");
										}
									}
								});
							}
						}  
					}
				}
			}
		}
	}
	
	/**
	 * Restores purchases the store still holds: it queries in-app purchases, credits each
	 * non-consumable again and consumes each ticket pack without crediting it. It returns quietly
	 * when the client is missing or not connected, which is why it runs from the billing setup
	 * callback.
	 */
	private void checkOutstandingPurchases()
	{
		Log.i("IAP","check outstanding purchases");
		if (iBillingClient == null)
		{
			return;
		}
		
		if (!iBillingClient.isReady())
		{
			return;
		}
		
		// Only the INAPP product type is queried, matching the four one-time products.
		QueryPurchasesParams queryParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		
		iBillingClient.queryPurchasesAsync(queryParams, new  PurchasesResponseListener() 
		{
			public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> outstandingPurchasesList) 
			{
				// A failed query and a null list are both logged with the same message and
				// skipped.
				if ((billingResult.getResponseCode() == BillingResponseCode.OK) && (outstandingPurchasesList != null))
				{
					Log.i("IAP","Outstanding list is non-null");
					if (!outstandingPurchasesList.isEmpty())
					{
						Log.i("IAP","Outstanding list is non-empty");
						for (Purchase purchase : outstandingPurchasesList)
						{
							Log.i("IAP","Outstanding item:"+purchase.getProducts());
							
							if (isConsumable(purchase))
							{
								// just consume.
								Log.i("IAP","Just consume item:"+purchase.getProducts());

								ConsumeParams consumeParams =
										ConsumeParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
								
								iBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
								    	@Override
									public void onConsumeResponse(BillingResult billingResult, String outToken)
									{		
										int responseCode = billingResult.getResponseCode();
									}
								});	
							}
							else // premium upgrade
							{
								Log.i("IAP","Deliver item:"+purchase.getProducts());
				                deliverPurchase(purchase);
							}
						}
					}
					else
					{
						Log.i("IAP","Outstanding list is empty");
					}
				}
				else
				{
					Log.i("IAP","getPurchaseList is NULL");					
				}
			}
		});
	}
	
	/**
	 * Connects the billing client and, once setup succeeds, asks for all four products' details
	 * and pushes each formatted price to the view by item index, then checks outstanding
	 * purchases. iBillingStatus stops overlapping calls from opening a second connection.
	 */
	private void getIAPProductPrices()
	{
		if (iBillingClient == null)
		{
			return;
		}
		
		if (iBillingStatus != 0)
		{
			return;
		}
		
		Log.i("IAP","billing getIAPProductPrices");
		iBillingStatus = 1;
		iBillingClient.startConnection(new BillingClientStateListener() 
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) 
			{
				Log.i("IAP","billing setup finished");
				
				if (billingResult == null)
				{
					return;
				}
				
				// The activity may have been destroyed, which sets the client to null, before
				// setup finishes.
				if (iBillingClient == null)
				{
					return;
				}
				
				if (billingResult.getResponseCode() == BillingResponseCode.OK)
				{
					// All four products go into one details query, so a single reply carries every
					// price.
					List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
					productList.add(QueryProductDetailsParams.Product.newBuilder()
						    .setProductId(IAP_SKU_REMOVEADS)
						    .setProductType(BillingClient.ProductType.INAPP)
						    .build());
					productList.add(QueryProductDetailsParams.Product.newBuilder()
						    .setProductId(IAP_SKU_250_TICKETZ)
						    .setProductType(BillingClient.ProductType.INAPP)
						    .build());
					productList.add(QueryProductDetailsParams.Product.newBuilder()
						    .setProductId(IAP_SKU_500_TICKETZ)
						    .setProductType(BillingClient.ProductType.INAPP)
						    .build());
					productList.add(QueryProductDetailsParams.Product.newBuilder()
						    .setProductId(IAP_SKU_1000_TICKETZ)
						    .setProductType(BillingClient.ProductType.INAPP)
						    .build());
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
							.setProductList(productList)
						    .build();
					Log.i("IAP","obtain product prices");
					iBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
							new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse( BillingResult billingResult, List<ProductDetails> productDetailsList) {
							if (billingResult == null)
							{
								return;
							}
							
							if (productDetailsList == null)
							{
								return;
							}
							
							if (billingResult.getResponseCode() == BillingResponseCode.OK)
							{
								// Each reply entry is matched against the four ids ignoring case
								// and sent with its item index; for example the 500 pack's price
								// goes to index 2.
								for (ProductDetails productDetails : productDetailsList)
								{
									String pricingStr = "";
									ProductDetails.OneTimePurchaseOfferDetails oneTimeDetails = productDetails.getOneTimePurchaseOfferDetails(); 
									
									pricingStr = oneTimeDetails.getFormattedPrice();
					                Log.i("IAP", "Price for"+productDetails.getProductId()+" is "+pricingStr);
						    
					            	if (productDetails.getProductId().equalsIgnoreCase(IAP_SKU_REMOVEADS))
					            	{
										iGLView.setIapItemPrice(EIapItemRemoveAdverts, pricingStr);
					            	}
					            	if (productDetails.getProductId().equalsIgnoreCase(IAP_SKU_250_TICKETZ))
					            	{
										iGLView.setIapItemPrice(EIapItem_250Ticketz, pricingStr);
					            	}
					            	if (productDetails.getProductId().equalsIgnoreCase(IAP_SKU_500_TICKETZ))
					            	{
										iGLView.setIapItemPrice(EIapItem_500Ticketz, pricingStr);
					            	}
					            	if (productDetails.getProductId().equalsIgnoreCase(IAP_SKU_1000_TICKETZ))
					            	{
										iGLView.setIapItemPrice(EIapItem_1000Ticketz, pricingStr);
					            	}
								}
								// Reset only after a successful price reply, so a later call can
								// start a fresh connection.
								iBillingStatus = 0;
							}
						}
					});
					// Issued straight after the price query rather than from its reply, so
					// outstanding purchases are checked even if the price query fails.
					checkOutstandingPurchases();
				}
			}
			@Override
			public void onBillingServiceDisconnected()
			{
			   	Log.i("IAP","disconnected");
				// Clearing the status lets the next price request start a new connection.
				iBillingStatus = 0;
			}
		});
	}
	
	/**
	 * Starts a purchase for one item index: builds the product entry, fetches its details, then
	 * launches the billing flow with the first detail returned; results arrive in
	 * onPurchasesUpdated. An index outside 0..3 leaves productItem null and nothing is sent.
	 */
	private void handlePurchaseIAPItem(int aIapItem)
	{
		Log.i("IAP","handlePurchaseIAPItem");
		// isReady is false until getIAPProductPrices has completed setup, so a purchase requested
		// before then does nothing.
		if (!iBillingClient.isReady())
		{
			return;
		}
		QueryProductDetailsParams.Product productItem = null;
		
		switch (aIapItem)
		{
		case EIapItemRemoveAdverts:
			productItem = QueryProductDetailsParams.Product.newBuilder()
				    .setProductId(IAP_SKU_REMOVEADS)
				    .setProductType(BillingClient.ProductType.INAPP)
				    .build();
				break;
		case EIapItem_250Ticketz:
			productItem = QueryProductDetailsParams.Product.newBuilder()
				    .setProductId(IAP_SKU_250_TICKETZ)
				    .setProductType(BillingClient.ProductType.INAPP)
				    .build();
				break;
		case EIapItem_500Ticketz:
			productItem = QueryProductDetailsParams.Product.newBuilder()
				    .setProductId(IAP_SKU_500_TICKETZ)
				    .setProductType(BillingClient.ProductType.INAPP)
				    .build();
				break;
		case EIapItem_1000Ticketz:
			productItem = QueryProductDetailsParams.Product.newBuilder()
				    .setProductId(IAP_SKU_1000_TICKETZ)
				    .setProductType(BillingClient.ProductType.INAPP)
				    .build();
				break;
		}
		if (productItem != null)
		{
			List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
			productList.add(productItem);
			
			QueryProductDetailsParams queryProductDetailsParams =
					QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
				    .build();
			// Details are fetched again for each purchase because the flow needs a ProductDetails
			// object; the price query does not keep the ones it received.
			iBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
					if (billingResult == null)
					{
						return;
					}
					
					if (productDetailsList == null)
					{
						return;
					}
					
					if (productDetailsList.isEmpty())
					{
						return;
					}
					
					if (iBillingClient == null)
					{
						return;
					}
					else
					{
						List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
						// Only the first entry is used, since the query names a single product.
						productDetailsParamsList.add(
							    BillingFlowParams.ProductDetailsParams.newBuilder()
							        .setProductDetails(productDetailsList.get(0))
							        .build());
						
						BillingFlowParams billingFlowParams;

					    // Build the billing params
						billingFlowParams =
							    BillingFlowParams.newBuilder()
							        .setProductDetailsParamsList(productDetailsParamsList)
							        .build();

					// Launch the billing flow
					iBillingClient.launchBillingFlow(FiveOakFree.this, billingFlowParams);
					}
				}
			});
		}
	}
    
	/**
	 * Packs provider availability into two masks for the view: bit 0 is set when the AdMob ad is
	 * available and bit 3 (value 8) when the ironSource one is. For example, both interstitials
	 * ready gives 1|8 = 9, and only an ironSource rewarded video gives a rewarded mask of 8.
	 */
	private void setInterstitialAvailable()
	{
		int lAdmobInterstitialAvailable = 0;
		if (iAdmobInterstitialAdState == KAdStateAvailable)
		{
			lAdmobInterstitialAvailable = 1;
		}
		
		int lAdmobRewardedAvailable = 0;
		if (iAdmobRewardedAdState == KAdStateAvailable)
		{
			lAdmobRewardedAvailable = 1;
		}
		
		if (iIronSourceInterstitialAdState == KAdStateAvailable)
		{
			lAdmobInterstitialAvailable = lAdmobInterstitialAvailable | 8;
		}
		
		if (iIronSourceRewardedAdState == KAdStateAvailable)
		{
			lAdmobRewardedAvailable = lAdmobRewardedAvailable | 8;
		}
		
		iGLView.setInterstitialAvailable(lAdmobInterstitialAvailable, lAdmobRewardedAvailable);
	}
	
	/**
	 * Requests each of the three fetchable ads whose state is idle or error: AdMob interstitial,
	 * AdMob rewarded and ironSource interstitial. The ironSource rewarded video is not fetched
	 * here; its availability arrives through the listener set in startSdk. Nothing happens until
	 * consent has set iAdsEnabled to enabled.
	 */
	private void fetchInterstitialAdvert()
	{
		if (iAdsEnabled < KAdsEnabledStateEnabled)
		{
			Log.i("fetchInterstitialAdvert","Rejected, state:"+iAdsEnabled);
			return;
		}
		// A provider already fetching, available, displaying or disabled is left alone, so
		// repeated calls from onResume and the close callbacks cannot start duplicate loads.
		if ((iAdmobInterstitialAdState != KAdStateDisabled) && ((iAdmobInterstitialAdState == KAdStateIdle) || (iAdmobInterstitialAdState == KAdStateError)))
		{
			// Dropping the old ad first means displayInterstitalAd finds no AdMob interstitial
			// while the new one loads.
			iAdmobInterstitialAd = null;
			iAdmobInterstitialAdState = KAdStateFetching;

		    AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("sports")
                .addKeyword("games")
                .addKeyword("spa")
                .addKeyword("phone")
                .addKeyword("camera")
                .addKeyword("shoes")
                .addKeyword("clothes")
                .addKeyword("jewellery")
                .addKeyword("cars")
                .addKeyword("gadgets")
                .addKeyword("food")
                .addKeyword("resturants")
                .addKeyword("offers")
                .build();
		
		    InterstitialAd.load(this, iAdmobProductId, adRequest,
		            new InterstitialAdLoadCallback() {
		        @Override
		        public void onAdLoaded(InterstitialAd interstitialAd) {
		            super.onAdLoaded(interstitialAd);
		        	Log.i("admob interstial","Loaded OK");
		            iAdmobInterstitialAd = interstitialAd;
		            iAdmobInterstitialAdState = KAdStateAvailable;
		    		setInterstitialAvailable();
		    		// Reloads the TCF values from preferences into the cached fields; setPrefs
		    		// writes these cached values back when onStop finishes the activity.
		    		getPrefs();
		            iAdmobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
		                @Override
		                public void onAdDismissedFullScreenContent()
		                {
		                	Log.i("admob interstial","dismissed");
		                }
		                @Override
		                public void onAdFailedToShowFullScreenContent(AdError adError)
		                {
		                	Log.i("admob interstial","failed to show");
		                    // Called when fullscreen content failed to show.
		                    iAdmobInterstitialAd = null;
		                    // A failed show frees the state but does not refetch; the next fetch
		                    // comes from onResume or another provider's close callback.
		                    iAdmobInterstitialAdState = KAdStateIdle;
		                }
		                @Override
		                public void onAdShowedFullScreenContent() {
		                	Log.i("admob interstial","displayed");
		                    // Called when fullscreen content is shown.
		                    iAdmobInterstitialAd = null;
		                    // State returns to idle as soon as the ad shows rather than on
		                    // dismiss, so the refetch below can start while the ad is still on
		                    // screen.
		                    iAdmobInterstitialAdState = KAdStateIdle;
		                    // When a rewarded request fell back to this interstitial, showing it
		                    // grants the reward: command 5 is queued, or iClaimRewardRequired is
		                    // set on the renderer while the activity is paused.
		                    if (iDisplayedRewardedAd)
		                    {
		                    	if (iThisActivityPaused)
		                    	{
		                    		iGLView.iRenderer.iClaimRewardRequired = 1;
		                    	}
		                    	else
		                    	{
		                    		iGLView.queueEvent(new Runnable() { public void run() { iGLView.iRenderer.onHandleCommand(5); } });
		                    	}
		                    }
		                	// so lets look for a new ad
		                    fetchInterstitialAdvert();
		                }
		            });
		        }

		        @Override
		        public void onAdFailedToLoad(LoadAdError loadAdError) {
		            super.onAdFailedToLoad(loadAdError);
		        	Log.i("admob interstial","Load failed:"+loadAdError.getMessage());
		            iAdmobInterstitialAd = null;
		            // Error state lets the next fetch call retry; no retry is scheduled here.
		            iAdmobInterstitialAdState = KAdStateError;
		        }
		    });
		}
	
		// Same idle-or-error test for the rewarded ad, with its own state field, so both AdMob ads
		// can load at once.
		if ((iAdmobRewardedAdState != KAdStateDisabled) && ((iAdmobRewardedAdState == KAdStateIdle) || (iAdmobRewardedAdState == KAdStateError)))
		{
			Log.i("fetchInterstitialAdvert","AdmobRewardedVideoAd");
			iAdmobRewardedAd = null;
			iAdmobRewardedAdState = KAdStateFetching;
		    AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("sports")
                .addKeyword("games")
                .addKeyword("spa")
                .addKeyword("phone")
                .addKeyword("camera")
                .addKeyword("shoes")
                .addKeyword("clothes")
                .addKeyword("jewellery")
                .addKeyword("cars")
                .addKeyword("gadgets")
                .addKeyword("food")
                .addKeyword("resturants")
                .addKeyword("offers")
                .build();

		    RewardedAd.load(this, iAdmobRewardedProductId, adRequest, new RewardedAdLoadCallback() {

		        @Override
		        public void onAdLoaded(RewardedAd rewardedAd) {
		            super.onAdLoaded(rewardedAd);
		        	Log.i("AdMobRewarded","onAdLoaded");
		            iAdmobRewardedAd = rewardedAd;
		            iAdmobRewardedAdState = KAdStateAvailable;
		    		setInterstitialAvailable();
		            iAdmobRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
		            	
		                @Override
		                public void onAdShowedFullScreenContent()
		                {
		                	Log.i("AdMobRewarded","ad displayed");
		                	// Only the ad object is dropped on show; the state stays displaying
		                	// until dismiss or failure, so no new rewarded fetch starts while the
		                	// ad plays.
		                	iAdmobRewardedAd = null;
		                }
		                
		                @Override
		                public void onAdFailedToShowFullScreenContent(AdError adError)
		                {
		                	Log.i("AdMobRewarded","ad failed to show");
		                	iAdmobRewardedAdState = KAdStateIdle;
		                	iAdmobRewardedAd = null;
		                }
		                
		                @Override
		                public void onAdDismissedFullScreenContent()
		                {
		                	Log.i("AdMobRewarded","ad dismissd");
		                	iAdmobRewardedAd = null;
		                	// Dismissal frees the state but, unlike the interstitial path, does
		                	// not call fetchInterstitialAdvert itself.
		                	iAdmobRewardedAdState = KAdStateIdle;
		                }
		            });
		        }

		        @Override
		        public void onAdFailedToLoad(LoadAdError adError) {
		            super.onAdFailedToLoad(adError);
		            Log.i("AdMobRewarded","Load failed:"+adError.getMessage());
					iAdmobRewardedAd = null;
		            iAdmobRewardedAdState = KAdStateError;
		        }
		    });
		}
		
		// Only the load is started here; its outcome comes back through the InterstitialListener
		// installed in startSdk.
		if (iIronSourceInterstitialAdsAllowed && ((iIronSourceInterstitialAdState != KAdStateDisabled) && ((iIronSourceInterstitialAdState == KAdStateIdle) || (iIronSourceInterstitialAdState == KAdStateError))))
		{
	    	iIronSourceInterstitialAdState = KAdStateFetching;
	    	IronSource.loadInterstitial();
		}
		// Publishes the new states, so providers now fetching lose their bits in the masks.
		setInterstitialAvailable();
	}
	
	private AdView	iAdmobBannerAd;
	RelativeLayout iAdmobBannerContainer;
	
	/**
	 * Detaches the banner container from its parent and destroys the banner. A second call does
	 * nothing because the banner reference is set to null.
	 */
	private void removeBannerAds()
	{
		Log.i("removeBannerAds","removeBannerAds");
		if (iAdmobBannerAd != null)
		{
			Log.i("removeBannerAds","adMob");
            iAdmobBannerContainer.setVisibility(View.GONE);
            ((ViewGroup)iAdmobBannerContainer.getParent()).removeView(iAdmobBannerContainer);
            iAdmobBannerContainer = null;
			Log.i("removeBannerAds","destroyAdmob");
			iAdmobBannerAd.destroy();
			iAdmobBannerAd = null;
		}
	}
	
	/**
	 * Builds a RelativeLayout holding the banner aligned to its bottom, adds it over the GL
	 * content view, and loads one banner request. It does nothing unless banner ads are allowed,
	 * which removeAdsFromDisplay turns off.
	 */
	private void addBannerAds()
	{
		Log.i("addBannerAds","addBannerAds");
		
		if (iAdmobBannerAdsAllowed)
		{
			Log.i("EnableAds","iAdmobBannerAdsAllowed");
			iAdmobBannerAd = new AdView(this);
			// The ad size must be set before loadAd; it uses the adaptive size computed in
			// onCreate.
			iAdmobBannerAd.setAdSize(iAdmobAdSize);
			iAdmobBannerAd.setAdUnitId(iAdmobBannerId);
			iAdmobBannerAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            }

	            @Override
	            public void onAdFailedToLoad(LoadAdError errorCode) 
	            {
	            	// Only no-fill failures count toward the finish check in onStop; network and
	            	// other load errors do not.
	            	if (errorCode.getCode() == AdRequest.ERROR_CODE_NO_FILL)
	            	{
	            		iFinishRequiredCount++;
	            	}
	            }

	            @Override
	            public void onAdOpened() 
				{
	            }

	            @Override
	            public void onAdClosed() {
	            }

	            @Override
	            public void onAdClicked() {
	            }

	            @Override
	            public void onAdImpression() {
	            }
	      });

	      iAdmobBannerContainer = new RelativeLayout(this);
          iAdmobBannerContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
          RelativeLayout.LayoutParams mainContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          // The bottom alignment rule places the banner along the bottom edge of its container.
          mainContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          iAdmobBannerAd.setLayoutParams(mainContainerParams);
          iAdmobBannerContainer.addView(iAdmobBannerAd);
          // Add the banner container on top of the existing content view.
          this.addContentView(iAdmobBannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          iAdmobBannerAd.setBackgroundColor(Color.TRANSPARENT);
    	    AdRequest adRequest = new AdRequest.Builder()
                    .addKeyword("sports")
                    .addKeyword("games")
                    .addKeyword("spa")
                    .addKeyword("phone")
                    .addKeyword("camera")
                    .addKeyword("shoes")
                    .addKeyword("clothes")
                    .addKeyword("jewellery")
                    .addKeyword("cars")
                    .addKeyword("gadgets")
                    .addKeyword("food")
                    .addKeyword("resturants")
                    .addKeyword("offers")
                    .build();

    		iAdmobBannerAd.loadAd(adRequest);
		}
	}
	  
	/**
	 * Removes the listed IABTCF keys from default preferences with a synchronous commit, so the
	 * removal is on disk before the caller continues.
	 */
	private void clearTestPrefs()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor lEditor = prefs.edit();            		        		

        lEditor.remove("IABTCF_CmpSdkID");
        lEditor.remove("IABTCF_CmpSdkVersion");
        lEditor.remove("IABTCF_PolicyVersion");
        lEditor.remove("IABTCF_gdprApplies");
        lEditor.remove("IABTCF_PublisherCC");
        lEditor.remove("IABTCF_PurposeOneTreatment");
        lEditor.remove("IABTCF_UseNonStandardTexts");
        lEditor.remove("IABTCF_TCString");
        lEditor.remove("IABTCF_VendorConsents");
        lEditor.remove("IABTCF_VendorLegitimateInterests");
        lEditor.remove("IABTCF_PurposeConsents");
        lEditor.remove("IABTCF_PurposeLegitimateInterests");
        lEditor.remove("IABTCF_SpecialFeaturesOptIns");
        lEditor.remove("IABTCF_PublisherConsent");
        lEditor.remove("IABTCF_PublisherLegitimateInterests");
        lEditor.remove("IABTCF_PublisherCustomPurposesConsents");
        lEditor.remove("IABTCF_PublisherCustomPurposesLegitimateInterests");
        lEditor.commit();
	}
	
	/**
	 * Logs each TCF key, with -1 or n/a shown for a missing value; called before the consent form
	 * is reopened.
	 */
	private void logPrefs()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Log.i("TCF Consent Info","IABTCF_CmpSdkID:"+prefs.getInt("IABTCF_CmpSdkID",-1));
        Log.i("TCF Consent Info","IABTCF_CmpSdkVersion:"+prefs.getInt("IABTCF_CmpSdkVersion",-1));
        Log.i("TCF Consent Info","IABTCF_PolicyVersion:"+prefs.getInt("IABTCF_PolicyVersion",-1));
        Log.i("TCF Consent Info","IABTCF_gdprApplies:"+prefs.getInt("IABTCF_gdprApplies",-1));
        Log.i("TCF Consent Info","IABTCF_PublisherCC:"+prefs.getString("IABTCF_PublisherCC","n/a"));
        Log.i("TCF Consent Info","IABTCF_PurposeOneTreatment:"+prefs.getInt("IABTCF_PurposeOneTreatment",-1));
        Log.i("TCF Consent Info","IABTCF_UseNonStandardTexts:"+prefs.getInt("IABTCF_UseNonStandardTexts",-1));
        Log.i("TCF Consent Info","IABTCF_TCString:"+prefs.getString("IABTCF_TCString","n/a"));
        Log.i("TCF Consent Info","IABTCF_VendorConsents:"+prefs.getString("IABTCF_VendorConsents","n/a"));
        Log.i("TCF Consent Info","IABTCF_VendorLegitimateInterests:"+prefs.getString("IABTCF_VendorLegitimateInterests","n/a"));
        Log.i("TCF Consent Info","IABTCF_PurposeConsents:"+prefs.getString("IABTCF_PurposeConsents","n/a"));
        Log.i("TCF Consent Info","IABTCF_PurposeLegitimateInterests:"+prefs.getString("IABTCF_PurposeLegitimateInterests","n/a"));
        Log.i("TCF Consent Info","IABTCF_SpecialFeaturesOptIns:"+prefs.getString("IABTCF_SpecialFeaturesOptIns","n/a"));
        Log.i("TCF Consent Info","IABTCF_PublisherConsent:"+prefs.getString("IABTCF_PublisherConsent","n/a"));
        Log.i("TCF Consent Info","IABTCF_PublisherLegitimateInterests:"+prefs.getString("IABTCF_PublisherLegitimateInterests","n/a"));
        Log.i("TCF Consent Info","IABTCF_PublisherCustomPurposesConsents:"+prefs.getString("IABTCF_PublisherCustomPurposesConsents","n/a"));
        Log.i("TCF Consent Info","IABTCF_PublisherCustomPurposesLegitimateInterests:"+prefs.getString("IABTCF_PublisherCustomPurposesLegitimateInterests","n/a"));
        Log.i("TCF Consent Info","IABTCF_AddtlConsent:"+prefs.getString("IABTCF_AddtlConsent","n/a"));
	}
	
	private void setPrefs()
	{
		// A cached CMP id or policy version of 0, which getPrefs returns when those keys are
		// absent, skips the write entirely.
		if ((iCmpSdkID == 0) || (iPolicyVersion == 0))
		{
			return;
		}
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor lEditor = prefs.edit();            		        		

        lEditor.putInt("IABTCF_CmpSdkID",iCmpSdkID);
        lEditor.putInt("IABTCF_CmpSdkVersion",iCmpSdkVersion);
        lEditor.putInt("IABTCF_PolicyVersion",iPolicyVersion);
        lEditor.putInt("IABTCF_gdprApplies",iGdprApplies);
        lEditor.putString("IABTCF_PublisherCC",iPublisherCC);
        lEditor.putInt("IABTCF_PurposeOneTreatment",iPurposeOneTreatment);
        lEditor.putInt("IABTCF_UseNonStandardTexts",iUseNonStandardTexts);
        lEditor.putString("IABTCF_TCString",iTCString);
        lEditor.putString("IABTCF_VendorConsents",iVendorConsents);
        lEditor.putString("IABTCF_VendorLegitimateInterests",iVendorLegitimateInterests);
        lEditor.putString("IABTCF_PurposeConsents",iPurposeConsents);
        lEditor.putString("IABTCF_PurposeLegitimateInterests",iPurposeLegitimateInterests);
        lEditor.putString("IABTCF_SpecialFeaturesOptIns",iSpecialFeaturesOptIns);
        lEditor.putString("IABTCF_PublisherConsent",iPublisherConsent);
        lEditor.putString("IABTCF_PublisherLegitimateInterests",iPublisherLegitimateInterests);
        lEditor.putString("IABTCF_PublisherCustomPurposesConsents",iPublisherCustomPurposesConsents);
        lEditor.putString("IABTCF_PublisherCustomPurposesLegitimateInterests",iPublisherCustomPurposesLegitimateInterests);
        lEditor.commit();
	}
	
	/**
	 * Defaults of 0 and empty strings stand for a missing key; setPrefs relies on the 0 defaults
	 * to decide whether to write.
	 */
	private void getPrefs()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        iCmpSdkID = prefs.getInt("IABTCF_CmpSdkID",0);
        iCmpSdkVersion = prefs.getInt("IABTCF_CmpSdkVersion",0);
        iPolicyVersion = prefs.getInt("IABTCF_PolicyVersion",0);
        iGdprApplies = prefs.getInt("IABTCF_gdprApplies",0);
        iPublisherCC = prefs.getString("IABTCF_PublisherCC","");
        iPurposeOneTreatment = prefs.getInt("IABTCF_PurposeOneTreatment",0);
        iUseNonStandardTexts = prefs.getInt("IABTCF_UseNonStandardTexts",0);
        iTCString = prefs.getString("IABTCF_TCString","");
        iVendorConsents = prefs.getString("IABTCF_VendorConsents","");
        iVendorLegitimateInterests = prefs.getString("IABTCF_VendorLegitimateInterests","");
        iPurposeConsents = prefs.getString("IABTCF_PurposeConsents","");
        iPurposeLegitimateInterests = prefs.getString("IABTCF_PurposeLegitimateInterests","");
        iSpecialFeaturesOptIns = prefs.getString("IABTCF_SpecialFeaturesOptIns","");
        iPublisherConsent = prefs.getString("IABTCF_PublisherConsent","");
        iPublisherLegitimateInterests = prefs.getString("IABTCF_PublisherLegitimateInterests","");
        iPublisherCustomPurposesConsents = prefs.getString("IABTCF_PublisherCustomPurposesConsents","");
        iPublisherCustomPurposesLegitimateInterests = prefs.getString("IABTCF_PublisherCustomPurposesLegitimateInterests","");
        iAddtlConsent = prefs.getString("IABTCF_AddtlConsent","");
	}
	/**
	 * Clears the stored TCF consent once its TC string is more than 365 days old; an empty or
	 * missing string leaves everything as it is.
	 */
	public void deletePrefsIfOutOfDate()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lTCString = prefs.getString("IABTCF_TCString","");
        if (lTCString.length() == 0)
        {
        	return;
        }
        // characters 1..6 of the TC string hold the creation time in deciseconds, base64 encoded
        String lTimeStr = lTCString.substring(1, 7);
        final String lCode = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        int lLen = lTimeStr.length();
        long lResult = 0;
        for (int lCtr = 0; lCtr < lLen; lCtr++)
        {
        	// Shifts left one base-64 digit before adding the next, most significant first; each
        	// digit's value is its position in lCode, so digits B then C give 1*64+2 = 66.
        	lResult *=64;
    		char lChar = lTimeStr.charAt(lCtr);
    		int index = lCode.indexOf(lChar);
    		lResult += index;
        }
        long lSystemTime = System.currentTimeMillis();
        // Multiplying by 100 turns deciseconds into milliseconds; the age in ms is then divided by
        // 86,400,000 ms per day and truncated, so 365.9 days counts as 365 and is kept.
        lSystemTime -= lResult*100;
        lSystemTime /= (1000*60*60*24);
        long lDaysOld = lSystemTime;
        if (lDaysOld > 365)
        {
        	clearTestPrefs();
        }
        
	}
	
	/**
	 * Runs once consent is resolved, whether the form was shown, not needed or failed to load. It
	 * marks ads enabled, resets the allowed providers to idle, installs the ironSource listeners
	 * and initialises ironSource, then adds the banner and starts fetching.
	 */
	private void startSdk()
	{
		Log.i("startSDK","incoming iAdsEnabled:"+iAdsEnabled);
		iAdsEnabled = KAdsEnabledStateEnabled;
		if (iAdmobInterstitialAdsAllowed)
		{
			// Providers whose switch is off keep their disabled state, so fetchInterstitialAdvert
			// skips them.
			iAdmobInterstitialAdState = KAdStateIdle;
		}
		if (iAdmobRewardedAdsAllowed)
		{
			iAdmobRewardedAdState = KAdStateIdle;
		}
		if (iIronSourceInterstitialAdsAllowed)
		{
			iIronSourceInterstitialAdState = KAdStateIdle;
		}
		if (iIronSourceRewardedAdsAllowed)
		{
			// ironSource manages rewarded loading itself; this listener mirrors its availability
			// into iIronSourceRewardedAdState and grants rewards.
			IronSource.setRewardedVideoListener(new RewardedVideoListener()
			{
				@Override
				public void onRewardedVideoAdOpened()
				{
					Log.i("ironSource","onRewardedVideoAdOpened");
				}
	        
				@Override
				public void onRewardedVideoAdClosed()
				{
					Log.i("ironSource","onRewardedVideoAdOpened");
				}
			
				@Override
				public void onRewardedVideoAvailabilityChanged(boolean hasAvailableAds)
				{
					Log.i("ironSource","onRewardedVideoAvailabilityChanged");
					if (hasAvailableAds)
					{
						// Availability is published to the view straight away; losing availability
						// only resets the state, and the view is updated by the next
						// setInterstitialAvailable call.
						iIronSourceRewardedAdState = KAdStateAvailable;
			    		setInterstitialAvailable();
					}
					else
					{
						iIronSourceRewardedAdState = KAdStateIdle;
					}
				}
			
				@Override
				public void onRewardedVideoAdStarted()
				{
					Log.i("ironSource","onRewardedVideoAdStarted");
				}
	        
				@Override
				public void onRewardedVideoAdEnded()
				{
		        	Log.i("ironSource","onRewardedVideoAdEnded");
					// A finished video frees the state and refetches the other providers.
					iIronSourceRewardedAdState = KAdStateIdle;
		    	    // so lets look for a new ad
		            fetchInterstitialAdvert();
				}
	        
				@Override
				public void onRewardedVideoAdRewarded(Placement placement)
				{
		        	Log.i("ironSource","onRewardedVideoAdRewarded");
                    // Granting matches the other providers: command 5 is queued on the GL thread,
                    // or the renderer flag is set while the activity is paused.
                    if (iDisplayedRewardedAd)
                    {
                    	if (iThisActivityPaused)
                    	{
                    		iGLView.iRenderer.iClaimRewardRequired = 1;
                    	}
                    	else
                    	{
                    		iGLView.queueEvent(new Runnable() { public void run() { iGLView.iRenderer.onHandleCommand(5); } });
                    	}
                    }
				}
	        
				@Override
				public void onRewardedVideoAdShowFailed(IronSourceError error)
				{
		        	Log.i("ironSource","onRewardedVideoAdShowFailed");
					iIronSourceRewardedAdState = KAdStateIdle;
				}
	        
				@Override
				public void onRewardedVideoAdClicked(Placement placement)
				{
		        	Log.i("ironSource","onRewardedVideoAdClicked");
				}
			});
		}
		
		if (iIronSourceInterstitialAdsAllowed)
		{
			IronSource.setInterstitialListener(new InterstitialListener()
			{
				@Override
				public void onInterstitialAdReady()
				{
		        	Log.i("ironSource","onInterstitialAdReady");
					// Only the ready callback publishes availability; a failed load just returns
					// to idle for a later fetch.
					iIronSourceInterstitialAdState = KAdStateAvailable;
		    		setInterstitialAvailable();
				}
	        
				@Override
				public void onInterstitialAdLoadFailed(IronSourceError error)
				{
		        	Log.i("ironSource","onInterstitialAdLoadFailed");
					iIronSourceInterstitialAdState = KAdStateIdle;
				}
	        
				@Override
				public void onInterstitialAdOpened()
				{
		        	Log.i("ironSource","onInterstitialAdOpened");
				}
	        
				@Override
				public void onInterstitialAdClosed()
				{
		        	Log.i("ironSource","onInterstitialAdClosed");
					// Closing frees the state and starts a new fetch round, which includes
					// reloading this interstitial.
					iIronSourceInterstitialAdState = KAdStateIdle;

	            	// so lets look for a new ad
		            fetchInterstitialAdvert();
				}
	        
				@Override
				public void onInterstitialAdShowSucceeded()
				{
		        	Log.i("ironSource","onInterstitialAdShowSucceeded");
				}
	        
				@Override
				public void onInterstitialAdShowFailed(IronSourceError error)
				{
		        	Log.i("ironSource","onInterstitialAdShowFailed");
					iIronSourceInterstitialAdState = KAdStateIdle;
				}
	        
				@Override
				public void onInterstitialAdClicked()
				{
		        	Log.i("ironSource","onInterstitialAdClicked");
				}
			}
		    );
		}

		// init is called once per allowed ad unit, so a unit whose switch is off is not
		// initialised.
		if (iIronSourceRewardedAdsAllowed || iIronSourceInterstitialAdsAllowed)
		{
        	Log.i("ironSource","setConsent+attmemptInit");
			IronSource.setConsent(true);
			if (iIronSourceRewardedAdsAllowed)
			{
				IronSource.init(this, iIronSourceAppKey, IronSource.AD_UNIT.REWARDED_VIDEO);
			}
			if (iIronSourceInterstitialAdsAllowed)
			{
				IronSource.init(this, iIronSourceAppKey, IronSource.AD_UNIT.INTERSTITIAL);
			}
		}
		// Banner first, then the fetch, which now passes the enabled check set at the top of this
		// method.
		addBannerAds();
	    fetchInterstitialAdvert();
	}
	
    /**
     * Loads the consent form and shows it when forced or when consent is required or unknown.
     * Every outcome, form dismissed, form not needed or load failure, ends in startSdk, so adverts
     * start even without a form.
     */
    public void loadAdmobConsentForm(boolean aForcedView)
    {
    	Log.i("Consent","loadAdmobConsentForm");
    	UserMessagingPlatform.loadConsentForm(
  	          this,
  	          new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
  	              @Override
  	              public void onConsentFormLoadSuccess(ConsentForm consentForm) {
  	            	iAdmobConsentForm = consentForm;
  	            	Log.i("Consent","onConsentFormLoadSuccess");
    	            	
  	            	if (aForcedView || (iAdmobConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) || (iAdmobConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN))
  	            	{
  	            		consentForm.show(
  	            				FiveOakFree.this,
  	            				new ConsentForm.OnConsentFormDismissedListener() {
  	            					@Override
  	            					public void onConsentFormDismissed(FormError formError) {
  	            						Log.i("Consent","onConsentFormDismissed");
                    	    	    	Log.i("Consent","consent status="+iAdmobConsentInformation.getConsentStatus());
  	            						startSdk();
  	            					}
  	            	          });
  	            	}
  	            	else
  	            	{
  	            		// keep going, we are ready for adverts
       	    	    	Log.i("Consent","consent status="+iAdmobConsentInformation.getConsentStatus());
  	            		startSdk();
  	            	}
  	              }
  	          },
  	          new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
  	              @Override
  	              public void onConsentFormLoadFailure(FormError formError) {
  	            	Log.i("Consent","onConsentFormLoadFailure");
  	            	startSdk(); // still want to look for an advert
  	              }
  	          }
  	        );	
    }
    
    /**
     * Reopens consent from the consent dialog request. After refreshing consent information it
     * removes the banner and disables all four providers, so nothing can be fetched or shown until
     * startSdk runs again, then shows the form forced or restarts the SDK. A refresh failure only
     * shows a toast and leaves adverts as they were.
     */
    private void updateAdmobConsent()
    {
    	if (iIsTrialVersion == 0)
    	{
    		Log.i("updateAdmobConsent","not a trial version");
    		return;
    	}
    	
		ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
		iAdmobConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess()
                {
                	Log.i("Consent","onConsentInfoUpdateSuccess");
            		// The consent information state was updated.
            		// You are now ready to check if a form is available.
                	removeBannerAds();
        			iAdmobInterstitialAd = null;
        			iAdmobInterstitialAdState = KAdStateDisabled;
        			iAdmobRewardedAd = null;
        			iAdmobRewardedAdState = KAdStateDisabled;
        			iIronSourceInterstitialAdState = KAdStateDisabled;
        			iIronSourceRewardedAdState = KAdStateDisabled;
        			// Publishes the disabled states, clearing every bit in the view's masks while
        			// the form is pending.
        			setInterstitialAvailable();
        			
   			     	if (iAdmobConsentInformation.isConsentFormAvailable())
        			{
     	            	loadAdmobConsentForm(true);
        			}
        			else
        			{
        				startSdk();
        			}
                }
    		},
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError)
                    {
                    	Log.i("Consent","onConsentInfoUpdateFailure");
                        // Handle the error.
                    	Context context = getApplicationContext();
                    	// The toast text combines the form error message with its numeric code,
                    	// for example a message followed by ", code:" and the code.
                    	CharSequence text = formError.getMessage()+", code:"+formError.getErrorCode();
                    	int duration = Toast.LENGTH_LONG;
                    	Toast toast = Toast.makeText(context, text, duration);
                    	toast.show();
                    }
                });

    }
    
    /**
     * Cancels any previous timer so only one retry is pending, then fires the task after aSeconds;
     * 120 gives a delay of 120000 ms. A cancelled java.util.Timer cannot be reused, so a new one
     * is created each time.
     */
    private void scheduleConsentFormRetry(int aSeconds)
    {
    	if (iConsentFormRefreshTimer != null)
    	{
    		iConsentFormRefreshTimer.cancel();
    	}
    	iConsentFormRefreshTimer = new Timer();
    	iConsentFormTimerTask = new FiveOakFree.ManualConsentFormRefreshTimerTask();
    	iConsentFormRefreshTimer.schedule(iConsentFormTimerTask, aSeconds * 1000);
    }
    
	/**
	 * Starts the consent-then-ads chain at most once at a time: trial builds only, and only from
	 * the disabled state, so repeated calls from the privacy and reconstructed requests or the
	 * retry timer do nothing while consent is being asked or ads are enabled.
	 */
	private void enableAdverts()
	{	
    	Log.i("Consent","enableAdverts");
    	if (iIsTrialVersion == 0)
    	{
    		Log.i("enableAdverts","not a trial version");
    		return;
    	}
        if (iAdsEnabled > KAdsEnabledStateDisabled)
        {
        	return;
        }
		// Marking asking-consent before the asynchronous request blocks re-entry from other
		// requests while it runs.
		iAdsEnabled = KAdsEnabledStateAskingConsent;
		ConsentRequestParameters params = new ConsentRequestParameters
		.Builder()
		.setTagForUnderAgeOfConsent(false)
		.build();
		iAdmobConsentInformation = UserMessagingPlatform.getConsentInformation(this);
		iAdmobConsentInformation.requestConsentInfoUpdate(
			this,
			params,
			new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
			@Override
			public void onConsentInfoUpdateSuccess() {
				Log.i("TCF Consent Info","onConsentInfoUpdateSuccess");
				iAdsEnabled = KAdsEnabledStateEnabled;
				// With a form available it loads it unforced, so it is shown only when consent is
				// required or unknown.
				if (iAdmobConsentInformation.isConsentFormAvailable()) {
					loadAdmobConsentForm(false);
				} else {
					startSdk();
				}
			}
			},
			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
				@Override
				public void onConsentInfoUpdateFailure(FormError formError) {
					// Handle the error.
					Log.i("Consent", "onConsentInfoUpdateFailure");
					// Dropping back to disabled lets the retry's enableAdverts call pass the state
					// check two minutes later.
					iAdsEnabled = KAdsEnabledStateDisabled;
					scheduleConsentFormRetry(120);
				}
			});
	}
	
	/**
	 * Applies the remove-ads entitlement: the banner goes, both interstitial providers are
	 * disabled by clearing their switches, and trial mode ends. Rewarded providers keep their
	 * state, so rewarded ads can still be shown afterwards.
	 */
	private void removeAdsFromDisplay()
	{
		removeBannerAds();
		iAdmobBannerAdsAllowed = false;
		iOguryBannerAdsAllowed = false;
		iAdmobInterstitialAd = null;
		iAdmobInterstitialAdState = KAdStateDisabled; // this will stop also stop adverts
		iAdmobInterstitialAdsAllowed = false;
		iIronSourceInterstitialAdState = KAdStateDisabled; // this will stop also stop adverts
		iIronSourceInterstitialAdsAllowed = false;
		setInterstitialAvailable();
		// Ending trial mode makes updateAdmobConsent and enableAdverts return early from now on.
		iIsTrialVersion = 0;
	}

	/**
	 * Shows one advert for a native request: placement 0 asks for an interstitial, any other value
	 * for a rewarded ad. It may first swap the request for a remove-ads purchase offer, then
	 * checks which providers really have an ad, narrows the choice, and shows the first one left
	 * in the order ironSource rewarded, AdMob rewarded, ironSource interstitial, AdMob
	 * interstitial.
	 */
	private void displayInterstitalAd(int aPlacement)
	{
		Log.i("displayInterstitalAd","displayInterstitalAd");
		if (aPlacement == 0)				
		{
			if (iSuggestPurchase == KSuggestPurchaseNextAd)
			{
				// While billing is not ready the offer is not lost: the state stays NextAd and the
				// ad is shown normally.
				if (iBillingClient.isReady())
				{
					iSuggestPurchase = KSuggestPurchaseDisabled; // we have now suggested
					handlePurchaseIAPItem(EIapItemRemoveAdverts);
					return;
				}
			}
			else if (iSuggestPurchase == KSuggestPurchaseEnabled)
			{
				iSuggestPurchase = KSuggestPurchaseNextAd; // will suggest the next ad is available
			}
		}
		if (iAdsEnabled < KAdsEnabledStateEnabled)
		{
			return;
		}

		boolean lIronSourceInterstitialAdAvailable = false;
		// The ironSource state can still say available after the SDK has lost its ad, so readiness
		// is checked again and a stale state is reset to idle.
		if (iIronSourceInterstitialAdState == KAdStateAvailable)
		{
			if (IronSource.isInterstitialReady())
			{
				lIronSourceInterstitialAdAvailable = true;
			}
			else
			{
				iIronSourceInterstitialAdState = KAdStateIdle;
			}
		}

		boolean lIronSourceRewardedAdAvailable = false;
		if (iIronSourceRewardedAdState == KAdStateAvailable)
		{
			if (IronSource.isRewardedVideoAvailable())
			{
				lIronSourceRewardedAdAvailable = true;
			}
			else
			{
				iIronSourceRewardedAdState = KAdStateIdle;
			}
		}
		
		boolean lAdmobRewardedAdAvailable = false;
		// AdMob availability is judged by the held ad object, which the callbacks set to null once
		// it is shown, fails or is dismissed.
		if (iAdmobRewardedAd != null)
		{
			lAdmobRewardedAdAvailable = true;
		}
		
		boolean lAdmobInterstitialAdAvailable = false;
		if (iAdmobInterstitialAd != null)
		{
			lAdmobInterstitialAdAvailable = true;
		}
		
		// For an interstitial request, rewarded ads are ruled out whenever an interstitial is
		// ready. With both interstitials ready, nextInt(100) below 5 keeps only ironSource, about
		// 5 requests in 100; a draw of 3 keeps ironSource, a draw of 42 keeps AdMob.
		if (aPlacement == 0)
		{
			iDisplayedRewardedAd = false;
			if (lIronSourceInterstitialAdAvailable)
			{
				if (lAdmobInterstitialAdAvailable)
				{		
					int lVal = iRandNo.nextInt(100);
					if (lVal < 5)
					{
						lIronSourceRewardedAdAvailable = false;
						lAdmobRewardedAdAvailable = false;
						lAdmobInterstitialAdAvailable = false;
					}
					else
					{
						lIronSourceRewardedAdAvailable = false;
						lIronSourceInterstitialAdAvailable = false;
						lAdmobRewardedAdAvailable = false;
					}
				}
				else
				{
					lIronSourceRewardedAdAvailable = false;
					lAdmobRewardedAdAvailable = false;
				}
			}
			// If neither interstitial is ready, rewarded ads stay eligible and may be shown in
			// their place, with no reward because iDisplayedRewardedAd is false.
			if (lAdmobInterstitialAdAvailable)
			{
				lAdmobRewardedAdAvailable = false;
				lIronSourceRewardedAdAvailable = false;
			}
		}
		else
		{
			// For a rewarded request the same 5-in-100 split applies when both rewarded ads are
			// ready, with AdMob kept on the larger share. Interstitials stay eligible as a
			// fallback; an AdMob interstitial then grants the reward when shown, while the
			// ironSource interstitial listener grants nothing.
			iDisplayedRewardedAd = true;
			if (lIronSourceRewardedAdAvailable && lAdmobRewardedAdAvailable)
			{
				int lVal = iRandNo.nextInt(100);
				if (lVal < 5)
				{
					lAdmobRewardedAdAvailable = false;
				}
				else
				{
					lIronSourceRewardedAdAvailable = false;
				}
			}
		}

		if (lIronSourceRewardedAdAvailable)
		{
			Log.i("displayInterstitalAd","IronSourceRewarded");
	    	// Setting displaying before the show clears this provider's bit in the view's mask and
	    	// keeps fetchInterstitialAdvert from reloading it during playback.
	    	iIronSourceRewardedAdState = KAdStateDisplaying;
    		setInterstitialAvailable();
    	    IronSource.showRewardedVideo();
			return;
		}
		if (lAdmobRewardedAdAvailable)
		{
			Log.i("displayInterstitalAd","AdmobRewarded");
	    	iAdmobRewardedAdState = KAdStateDisplaying;
    		setInterstitialAvailable();
    	    // The earned-reward callback grants the reward in the same way as the other providers.
    	    iAdmobRewardedAd.show(this, new OnUserEarnedRewardListener() 
    	    {
    	    		@Override
    	    		public void onUserEarnedReward(RewardItem rewardItem) 
    	    		{
    	    			Log.i("AdMobRewarded","rewarded claimed");
	                    if (iDisplayedRewardedAd)
	                    {
	                    	if (iThisActivityPaused)
	                    	{
	                    		iGLView.iRenderer.iClaimRewardRequired = 1;
	                    	}
	                    	else
	                    	{
	                    		iGLView.queueEvent(new Runnable() { public void run() { iGLView.iRenderer.onHandleCommand(5); } });
	                    	}
	                    }
    	    		}
    	    	});   	    
			return;
		}
		
		if (lIronSourceInterstitialAdAvailable)
		{
			Log.i("displayInterstitalAd","IronSource");
			iIronSourceInterstitialAdState = KAdStateDisplaying;
    		setInterstitialAvailable();
    	    IronSource.showInterstitial();
			return;
		}

		if (lAdmobInterstitialAdAvailable)
		{
			Log.i("displayInterstitalAd","AdMob");
			iAdmobInterstitialAdState = KAdStateDisplaying;
    		setInterstitialAvailable();
			// The interstitial's FullScreenContentCallback, installed at load time, resets its
			// state and refetches once it shows.
			iAdmobInterstitialAd.show(this);
			return;
		}
		Log.i("displayInterstitalAd","no provider");
	}
	
	/**
	 * Switches to immersive sticky full screen; onResume and both buttons of the player-name
	 * dialog call it again to restore this mode.
	 */
	private void hideNavbar()
	{
		getWindow().getDecorView().setSystemUiVisibility(
			      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			    | View.SYSTEM_UI_FLAG_FULLSCREEN
			    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          	    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
	}
	
    /**
     * Handles only the manual sign-in result: success stores the account and fetches the player
     * name, while failure or cancel marks the connection broken so silent sign-in is not tried
     * again.
     */
    @Override protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
    	super.onActivityResult(requestCode, responseCode, intent);
    	if (requestCode == RC_GOOGLE_PLAY_SIGN_IN)
    	{
    		Log.i("FiveOak", "ManualSignIn - activityResult");
    		
    		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
    		if (result.isSuccess())
    		{
    			Log.i("FiveOak", "ManualSignIn ok");
    			// The signed in account is stored in the result.
    			iGoogleAccount = result.getSignInAccount();
    			updatePlayerInfoFromGoogleAccount();
    		}
    		else
    		{
    			Log.i("FiveOak", "ManualSignIn failed/cancelled");
    			iGooglePlayConnectionBroken = true;
    		}
    	}
    }
    
    /**
     * Pushes the signed-in player's display name to the view once the asynchronous player query
     * completes; it does nothing without an account, and a failed query is only logged.
     */
    private void updatePlayerInfoFromGoogleAccount()
    {
    	if (iGoogleAccount != null)
    	{
    		//1. fetch the player's client
    		PlayersClient playersClient = Games.getPlayersClient(this, this.iGoogleAccount);
    		
    		//2. we want to associate the popups with our gameview
    		Games.getGamesClient(this, this.iGoogleAccount).setViewForPopups(iGLView);
    		
    		//3. lets fetch the player
    		Task<Player> task = playersClient.getCurrentPlayer();
    		
    		//4. When task completes, it contains either the player's information or an exception.
    		task.addOnCompleteListener(new OnCompleteListener<Player>() {
    		  @Override
    		  public void onComplete(Task<Player> task) {
    		    if (task.isSuccessful()) 
    		    {
    		      Player player = task.getResult();
    		      Log.i("FiveOak","Update player name:"+player.getDisplayName());
    		      iGLView.setPlayerName(player.getDisplayName());
    		    } 
    		    else 
    		    {
    			      Log.i("FiveOak","Failed to get a name");
    		    }
    		  }
    		});
    	}
    }
    
    /**
     * Launches the interactive sign-in activity; its answer comes back in onActivityResult under
     * RC_GOOGLE_PLAY_SIGN_IN.
     */
    private void googlePlayStartManualSignIn()
    {
    	Log.i("FiveOak","googlePlayStartManualSignIn");
	    
	    GoogleSignInOptions signInOptions =new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
	    GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, signInOptions);
    	
	    startActivityForResult(googleSignInClient.getSignInIntent(), RC_GOOGLE_PLAY_SIGN_IN);
    }
    
    /**
     * Tries sign-in without UI. It is skipped when Play services are unavailable, an account is
     * already held, an earlier attempt broke the connection, or the activity is paused. A cached
     * account that already has the games scopes is used at once; otherwise silentSignIn runs, and
     * only a SIGN_IN_REQUIRED failure falls back to the interactive flow.
     */
    private void googlePlaySignInSilently()
    {
		Log.i("FiveOak","googlePlaySignInSilently");
		
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(FiveOakFree.this) != ConnectionResult.SUCCESS) 
		{
			return;
		}

		if (iGoogleAccount != null)
		{
			return;
		}
		
		if (iGooglePlayConnectionBroken)
		{
			return;
		}

		if (iThisActivityPaused)
		{
			return;
		}
    	
		Log.i("FiveOak","need to sign in");
    	try
    	{
			GoogleSignInOptions signInOptions =new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build();
    		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
    		// check if 'permissions' are already granted
    		if (GoogleSignIn.hasPermissions( account, signInOptions.getScopeArray()))
    		{
    			Log.i("FiveOak","signInSilently - alreadySigned in");

    			iGoogleAccount = account;
    			updatePlayerInfoFromGoogleAccount();
    		}
    		else
    		{
    			Log.i("FiveOak","not already signed in");
	    		GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
	    		// Passing the activity ties the listener to its lifecycle, so it is removed if the
	    		// activity stops before the task completes.
	    		signInClient.silentSignIn().addOnCompleteListener(this,
	    			new OnCompleteListener<GoogleSignInAccount>() {
	    			@Override
	    			public void onComplete(Task<GoogleSignInAccount> task) {
	    				Log.i("FiveOak","Signed in task completed");
	    			    if (task.isSuccessful())
	    			    {
			    			Log.i("FiveOak","now signed in");
	    			      // The signed in account is stored in the task's result.
	    			      iGoogleAccount = task.getResult();
			    		  updatePlayerInfoFromGoogleAccount();
	    			    } 
	    			    else 
	    			    {
	    			        if (task.getException() instanceof ApiException) 
	    			        {
	    			        	ApiException lApiException = (ApiException)task.getException();
	    			        	int lStatusCode = lApiException.getStatusCode();
		    			        // Other failure codes leave the player signed out without marking
		    			        // the connection broken, so a later call may try again.
		    			        if (lStatusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
		    						googlePlayStartManualSignIn();
	    			        } 
	    			}
	    		  }
	    		});
    		}
    	}
    	catch (Exception e)
    	{
    		Log.i("FiveOak", "Sign in exception:"+e.getMessage());
   		    // Any exception here stops further silent attempts for the life of this activity.
   		    iGooglePlayConnectionBroken = true;
    	}
    }

	/**
	 * Prepares everything before any native request can arrive: display size and tablet test,
	 * banner size, every ad state disabled, the GL view with its message handler, and the billing
	 * client. Consent and adverts do not start here; they wait for a reconstructed or privacy
	 * request from the native side.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		Log.i("FiveOak","onCreate");
        super.onCreate(savedInstanceState);
        hideNavbar();
        deletePrefsIfOutOfDate();
        iServerChannelInfo = new ServerChannelInfo();
        iTournamentIdRequestInfo = new TournamentIdRequestInfo();
        iResultRequestInfo = new ResultRequestInfo();
        iTournamentResultInfo = new SubmitResultInfo();
        // We work out what the real size is here.
        final Display lDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final Point size = new Point();
		lDisplay.getSize(size);
		iDisplayWidth = size.x;
        iDisplayHeight = size.y;
        final DisplayMetrics metrics = new DisplayMetrics();
        lDisplay.getMetrics(metrics);
        // Physical size in inches is pixels divided by dpi; 1080 x 2340 px at 440 dpi gives about
        // 2.45 x 5.32 in, a diagonal near 5.86, so the display is not a tablet.
        double lWidth = (double) metrics.widthPixels/metrics.densityDpi;
        double lHeight = (double) metrics.heightPixels/metrics.densityDpi;
        double lSize = Math.sqrt(lWidth*lWidth + lHeight*lHeight);
        iDisplayIsTablet = 0;
        if (lSize > 6)
        {
        	iDisplayIsTablet = 1;
        }
        
        // The width in dp is pixels over density, truncated; 1080 px at density 2.75 gives 392 dp.
        iAdmobAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (metrics.widthPixels / metrics.density));	    
        iIsTrialVersion = 1;
        iAdmobBannerAd = null;
        iAdmobInterstitialAd = null;
        iAdmobRewardedAd = null;
		iAdmobInterstitialAdState = KAdStateDisabled;
		iAdmobRewardedAdState = KAdStateDisabled;
        iIronSourceInterstitialAdState = KAdStateDisabled;
        iIronSourceRewardedAdState = KAdStateDisabled;
		iAdsEnabled = KAdsEnabledStateDisabled;
        iPrivacyReqd = 1;
        iFinishRequiredCount = 0;
        iSuggestPurchase = KSuggestPurchaseDisabled;
	    iDispatchedKeyToView = false;
	    // The Handler is created on the main thread, so messages posted from the renderer thread
	    // run on the UI thread. arg1 and arg2 carry the dialog id and placement, or the game id
	    // and placement for a marketplace request.
	    iGLView = new AppGLSurfaceView(this, new Handler() { public void handleMessage(Message m) { switch (m.what) {
        case AppRenderer.EJniMsgShowDialog:
            displayDialog(m.arg1,m.arg2);
        	break;
        case AppRenderer.EJniMsgLaunchMarketPlace:
            displayMarketPlace(m.arg1,m.arg2);
        	break;
        }}}, iAdmobAdSize.getWidthInPixels(this), iAdmobAdSize.getHeightInPixels(this), iDisplayIsTablet, iPrivacyReqd);
        // Keeps the GL context across pause, so the native side's textures and buffers survive
        // onPause.
        iGLView.setPreserveEGLContextOnPause(true);
        setContentView(iGLView);
        
        iBillingStatus = 0;
        // The billing library requires enablePendingPurchases before build; with it, pending
        // purchases reach onPurchasesUpdated with state PENDING.
        iBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        
    	iGoogleAccount = null;
    	iGooglePlayConnectionBroken = false;
    }
	
    /**
     * Releases the banner, billing connection, retry timer and pub/sub client. The billing client
     * is set to null so late callbacks that check it return early.
     */
    @Override protected void onDestroy()
    {
    	Log.i("FiveOak", "onDestroy");
    	if (iAdmobBannerAd != null)
    	{
   		iAdmobBannerAd.destroy();
    	}

    	iAdmobInterstitialAd = null;
    	iAdmobRewardedAd = null;

		if (iBillingClient != null)
		{
			iBillingClient.endConnection();
			iBillingClient = null;
		}
		if (iConsentFormRefreshTimer != null)
		{
			iConsentFormRefreshTimer.cancel();
		}
		if (iPubNubEngine != null)
		{
			iPubNubEngine.forceDestroy();
		}
    	
    	super.onDestroy();
    }
    
    @Override protected void onStart()
    {
    	Log.i("FiveOak", "onStart");
    	super.onStart();
    }
    
    @Override protected void onStop()
    {
    	super.onStop();
    	// After more than one banner no-fill, the TCF keys are cleared and rewritten from the
    	// cached fields before the activity finishes. When the cache holds no CMP id or policy
    	// version, setPrefs writes nothing and the keys stay cleared.
    	if (iFinishRequiredCount > 1)
    	{
    		clearTestPrefs();
    		setPrefs();
    		finish();
    	}
    }
    
    @Override protected void onPause() {
        super.onPause();
        // ironSource is told about the pause only once startSdk could have initialised it, that is
        // once ads are enabled and an ironSource unit is allowed.
        if ((iAdsEnabled >= KAdsEnabledStateEnabled) && (iIronSourceRewardedAdsAllowed || iIronSourceInterstitialAdsAllowed))
        {
        	IronSource.onPause(this);
        }
       	// Set after the ad SDK call and before the view pauses, so reward callbacks from here on
       	// set the renderer flag.
       	iThisActivityPaused = true;
        iGLView.onPause();
    }
    
    @Override protected void onResume()
    {
        super.onResume();
       	iThisActivityPaused = false;
		hideNavbar();
		iGLView.onResume();
        if ((iAdsEnabled >= KAdsEnabledStateEnabled) && (iIronSourceRewardedAdsAllowed || iIronSourceInterstitialAdsAllowed))
        {
        	IronSource.onResume(this);
        }
		// Resuming also restarts any fetch that had failed or gone idle while paused.
		fetchInterstitialAdvert();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back goes to the view first and closes the activity only when the view does not consume
    	// it; the event is reported as handled either way.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// first lets make sure the view doesn't want to handle it first
    		boolean consumed = iGLView.onKeyDown(keyCode, event);
    		if (!consumed)
    		{
        		// nah lets shutdown
        		finish();
    		}
    		return true;
    	}
    	else if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9))
    	{
    		// dispatch to main view
    		iDispatchedKeyToView = true;
    		return iGLView.onKeyDown(keyCode, event);
    	}
    	else if ((keyCode >= KeyEvent.KEYCODE_A) && (keyCode <= KeyEvent.KEYCODE_Z))
    	{
    		// dispatch to main view
    		iDispatchedKeyToView = true;
    		return iGLView.onKeyDown(keyCode, event);
    	}
    	else if ((keyCode == KeyEvent.KEYCODE_POUND) || (keyCode == KeyEvent.KEYCODE_STAR) || (keyCode == KeyEvent.KEYCODE_DEL))
    	{
    		// dispatch to main view
    		iDispatchedKeyToView = true;
    		return iGLView.onKeyDown(keyCode, event);
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Only the first key-up after a forwarded key-down goes to the view; the flag is cleared
		// so later key-ups take the default path.
		if (iDispatchedKeyToView)
		{
			iDispatchedKeyToView = false;
    		return iGLView.onKeyUp(keyCode, event);
		}
		else
		{	
			return super.onKeyUp(keyCode, event);
		}
	}

    /**
     * Removes managed dialogs with ids 0 to KLastDialogId-1, that is 0 and 1, and stores nothing
     * in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        for(int nCount=0;nCount<KLastDialogId;++nCount)
        {
        	removeDialog(nCount);
        }
    }
    
	/**
	 * Placement 1 runs the in-app review flow; any other placement opens this package's store
	 * page, falling back to the store's web page when no store app handles the intent.
	 */
	private void handleRateApplication(int aPlacement)
	{
		Log.i("FiveOak","handleRateApplication:"+aPlacement);
		if (aPlacement == 1)
		{
	    	try
	    	{
	    		ReviewManager reviewManager = ReviewManagerFactory.create(this);
	    		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
	    		request.addOnCompleteListener(task -> {
	    	      if (task.isSuccessful()) 
	    	      {
	    				Log.i("FiveOak","handleRateApplication launchReviewFlow");
	    	        // We got the ReviewInfo object
	    	        ReviewInfo reviewInfo = task.getResult();
	    	        // launchReviewFlow completes without telling whether a review was left, so
	    	        // completion is only logged.
	    	        Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
	    	        flow.addOnCompleteListener(task2 -> {
	    				Log.i("FiveOak","handleRateApplication completed");
	    	        });
	    	      } else {
	    				Log.i("FiveOak","handleRateApplication FAILED");
	    	      }
	    	    });
	    	}
	    	catch (Exception e)
	    	{
	    		Log.i("FiveOak", "More undocumented exceptions");
	    	}
		}
		else
		{
			try
			{
				Intent lMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName()));
				// These flags open the store page in its own task without keeping it in history.
				lMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(lMarketIntent);
			}
			catch (ActivityNotFoundException e)
			{
				try 
				{
		    		Intent lMarketWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					startActivity(lMarketWebIntent);
				} 
				catch (ActivityNotFoundException anfe) 
				{
				}
			}
		}
	}
	
    /**
     * Shows a text dialog filled with the view's current player name; OK writes the edited text
     * back to the view and cancel leaves it unchanged, and both restore immersive mode.
     */
    private void editPlayerName()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getText(R.string.R_STR_PLAYER_NAME));
		// Set an EditText view to get user input 
		final EditText editor = new EditText(this);
		editor.setText(iGLView.getPlayerNameText());
		editor.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(editor);

		builder.setPositiveButton(getResources().getText(R.string.R_STR_OK), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) 
		  {
		  	iGLView.setPlayerNameText(editor.getText().toString());
			dialog.dismiss();
			hideNavbar();
		  }
		});

		builder.setNegativeButton(getResources().getText(R.string.R_STR_CANCEL), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) 
		  {
			  // Canceled.
			  dialog.cancel();
			  hideNavbar();
		  }
		});

		builder.show();
    }
	
	
    /**
     * Dispatches a native request by id, with aPlacement as its single argument. Ids without a
     * case, including sign-in, share score and the club name ids, are ignored.
     */
    private void doDisplayDialog(int aDialogId, int aPlacement)
	{
		Log.i("doDisplayDialog","aDialogId:"+aDialogId+" param:"+aPlacement);
		// only displays predetermined dialogs
		switch (aDialogId)
		{
		case KDialogIdSignInSignOut:
			break;
		case KDialogIdShareScore:
			break;
		case KDialogIdGetIAPPrices:
			getIAPProductPrices();
			break;
		case KDialogIdPurchaseIAPItem:
			handlePurchaseIAPItem(aPlacement);
			break;
		// App start applies the stored music setting, removes ads when aPlacement is non-zero, and
		// fetches prices, which also restores outstanding purchases.
		case KDialogIdAppStarted:
			// A stored state of 0 passes the disable flag as the first argument; any other value
			// passes it as the second.
			if (iGLView.getBackgroundMusicState() == 0)
			{
				iGLView.iRenderer.handlePauseResumeBackgroundMusic(AppRenderer.ESoundFlagDisableUserSetting, 0);
			}
			else
			{
				iGLView.iRenderer.handlePauseResumeBackgroundMusic(0, AppRenderer.ESoundFlagDisableUserSetting);				
			}
			if (aPlacement != 0)
			{
				removeAdsFromDisplay();
			}
			getIAPProductPrices();
			break;
		case KDialogIdBackgroundMusicAllowed:
			if (aPlacement == 0)
			{
				iGLView.iRenderer.handlePauseResumeBackgroundMusic(AppRenderer.ESoundFlagDisableUserSetting, 0);
			}
			else
			{
				iGLView.iRenderer.handlePauseResumeBackgroundMusic(0, AppRenderer.ESoundFlagDisableUserSetting);				
			}
			break;
		case KDialogIdShowInterstitialAd:
			displayInterstitalAd(aPlacement);
			break;
		case KDialogIdReconstructed:
			// Placement 0 also starts the consent and advert chain; other placements only try
			// silent sign-in.
			googlePlaySignInSilently();
			if (aPlacement == 0)
			{
				enableAdverts();
			}
			break;
		case KDialogIdRemoveAdverts:
			removeAdsFromDisplay();
			break;
		case KDialogIdExitApplication:
			finish();
			break;
		case KDialogIdUpdateLeaderboard:
			handleUpdateLeaderboard(aPlacement);
			break;
		case KDialogIdDisplayLeaderboard:
			handleDisplayLeaderboard(aPlacement);
			break;
		case KDialogIdPrivacyDetails:
			// The privacy request also starts sign-in and the consent chain, then opens the
			// privacy page when aPlacement is 0 or more.
			googlePlaySignInSilently();
	    	enableAdverts();
			if (aPlacement >= 0)
			{
				displayWebPage(aPlacement);
			}
			break;
		case KDialogIdRateApplication:
			handleRateApplication(aPlacement);
			break;
		case KDialogIdConsent:
				Log.i("Consent","pre edit settings");
				logPrefs();
				// Reopening consent needs the consent information created by the first
				// enableAdverts call.
				if (iAdmobConsentInformation != null)
				{
					updateAdmobConsent();
				}
			break;
		case KDialogIdEditPlayerName:
			editPlayerName();
			break;
		case KDialogIdTournamentId:
			channelTournamentIdRequest();
			break;
		case KDialogIdRequestResults:
			channelResultsRequest();
			break;
		case KDialogTournamentScore:
			channelSubmitTournamentScore();
			break;
		case KDialogStartChannels:
			channelStartChannels(aPlacement);
			break;
		case KDialogStopChannel:
			channelStopChannel();
			break;
		case KDialogDebugInfo:
			channelDebugInfo();
			break;
		default:
			break;
		}
	}

    /**
     * Called on the UI thread by the handler; any exception from a request is logged and dropped,
     * so one bad request does not end the activity.
     */
    private void displayDialog(int aDialogId, int aPlacement)
    {
    	try
    	{
        	doDisplayDialog(aDialogId, aPlacement);
    	}
    	catch (Exception E)
    	{
    		Log.i("displayDialog", "exception:"+E.getMessage());
    	}
    	
    }
    
    /**
     * aPlacement is not used; the same privacy page opens every time, and a missing browser is
     * ignored.
     */
    private void displayWebPage(int aPlacement)
    {
    	try
    	{
    		Intent lWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.brightleaf.example/about-1/privacy-policy"));
			startActivity(lWebIntent);
        }
		catch (ActivityNotFoundException e)
		{
		}
    }
    
    /**
     * Only id 0 maps to a leaderboard; other ids are logged and ignored, as is any request before
     * sign-in.
     */
    private void handleDisplayLeaderboard(int aLeaderboardId)
    {
		Log.i("FiveOakFree", "handleDisplayLeaderboard");
    	if (iGoogleAccount == null)
    	{
    		return;
    	}
    			
    	String lLeaderboardId = null;
    	
		switch (aLeaderboardId)
		{
			case 0:
				lLeaderboardId = GPS_LEADERBOARD_ID_CLASSIC;
				break;
			default:
				Log.i("FiveOak", "unknown Leaderboard");
				break;
		}
    	
    	if (lLeaderboardId != null)
    	{
    		Games.getLeaderboardsClient(this,iGoogleAccount)
            .getLeaderboardIntent(lLeaderboardId)
            .addOnSuccessListener(new OnSuccessListener< Intent >() 
            {
                @Override
                public void onSuccess( Intent intent )
                {
                startActivityForResult( intent, RC_GPS_GET_LEADERBOARD );
                }
            }
            );
    	}
    }

	private void handleUpdateLeaderboard(int aPacked)
	{
		Log.i("FiveOakFree", "KDialogIdUpdateLeaderboard");
    	if (iGoogleAccount == null)
    	{
    		return;
    	}
    			
    	LeaderboardsClient lLeaderboardsClient = Games.getLeaderboardsClient(this, iGoogleAccount);
    	
		// low 26 bits hold the score, the next 6 bits the leaderboard id
		int lLeaderboardScore = aPacked&((1<<26)-1);
		int lLeaderboardId = (aPacked >> 26)&63;

		// For example aPacked 0x04000064 gives score 100 and id 1, which has no case and is
		// dropped, while 100 alone gives id 0 and submits 100.
		switch (lLeaderboardId)
		{
			case 0:
				lLeaderboardsClient.submitScore(GPS_LEADERBOARD_ID_CLASSIC, lLeaderboardScore);
				break;
			default:
				break;
		}
    	Log.i("FiveOakFree", "updatedScore");
	}
    
    /**
     * Opens the store page for one of twelve games by id 0 to 11, or a publisher search for any
     * other id. With no store app it tries a web search, and failure of that is ignored;
     * aPlacement is not used.
     */
    private void displayMarketPlace(int aGameId, int aPlacement)
    {
    	if (iExternalMarketAllowed)
    	{
	    	try
	    	{
	    		switch (aGameId)
	    		{
	    		case 0:
	        	    Uri marketUri = Uri.parse("market://details?id=com.brightleaf.bridgevfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 1:
		    	    marketUri = Uri.parse("market://details?id=com.brightleaf.homerunvfree");
					startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
					break;
	    		case 2:
	    	    		marketUri = Uri.parse("market://details?id=com.brightleaf.xblokzfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 3:
	    			marketUri = Uri.parse("market://details?id=com.brightleaf.hexblokzfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 4:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.getto7free");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 5:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.mahjongvfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 6:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.fialvfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 7:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.checkersvfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 8:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.chessvfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 9:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.woodenblocksfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 10:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.enigmafree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		case 11:
	        	    marketUri = Uri.parse("market://details?id=com.brightleaf.sudokuvfree");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		default:
	        	    marketUri = Uri.parse("market://search?q=Brightleaf");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    			break;
	    		}
          	} 
	    	catch (ActivityNotFoundException e) 
	    	{
	    		try 
	    		{
	        	    Uri marketUri = Uri.parse("http://market.android.com/search?q=Brightleaf");
	    			startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
	    		} 
	    		catch (ActivityNotFoundException anfe) 
	    		{
	    		}
		    }
    	}
    }

	/**
	 * Channel names start with a 16-character club id at offsets 0 to 15, one separator, then a
	 * 16-character user id at offsets 17 to 32. pnbParseChannelName gives 0 for names under 34
	 * characters, so incoming messages that reach the handlers are long enough for both
	 * substrings.
	 */
	String pnbExtractClubId( String aChannelName)
	{
		return aChannelName.substring(0,16);
	}
	
	String pnbExtractUserId( String aChannelName)
	{
		return aChannelName.substring(17,17+16);
	}
	
	/**
	 * Returns -1 for null or non-numeric text, so callers treat -1 as invalid.
	 */
	int pnbObtainInteger(String aString)
	{
		int lVal = -1;
		try
		{
			lVal = Integer.parseInt(aString);
		}
		catch (Exception e)
		{	
		}
		return lVal;
	}
	
	long pnbObtainLong(String aString)
	{
		long lVal = -1;
		try
		{
			lVal = Long.parseLong(aString);
		}
		catch (Exception e)
		{	
		}
		return lVal;
	}
	
	/**
	 * Reads the suffix after the first 37 characters of a channel name: either type_sub_resultTime
	 * with exactly three parts, or a bare type that must lie in 0..999. For example suffix
	 * 12_3_1700 sets type 12, sub 3 and result time 1700; suffix 12 sets type 12; suffix 1200 sets
	 * -1.
	 */
	void pnbExtractTournamentInfo(String aChannelName, ServerTournamentInfo aTournamentInfo)
	{
		int lLen = aChannelName.length()-37;
		// A name of 37 characters or fewer carries no suffix, so the fields keep their Reset
		// values.
		if (lLen < 1)
		{
			return;
		}
		
		String lExtendedPart = aChannelName.substring(37);
		if (lExtendedPart.contains("_"))
		{
			// tt_sub_resultTime 
			String lFragment[] = lExtendedPart.split("_");
			// A suffix with underscores but not exactly three parts also leaves the fields
			// unchanged.
			if (lFragment.length == 3)
			{
				aTournamentInfo.iTournamentType = pnbObtainInteger(lFragment[0]);
				aTournamentInfo.iSubTournament = pnbObtainInteger(lFragment[1]);
				aTournamentInfo.iResultTime = pnbObtainLong(lFragment[2]);
			}
		}
		else
		{
			aTournamentInfo.iTournamentType = pnbObtainInteger(lExtendedPart);
			if ((aTournamentInfo.iTournamentType < 0) || (aTournamentInfo.iTournamentType >= 1000))
			{	
				aTournamentInfo.iTournamentType = -1;
			}
		}
	}
	
	/**
	 * Classifies a channel by substring: .result gives 1, .nt gives 2 and .info gives 3, checked
	 * in that order; names under 34 characters or with no match give 0 and are dropped by the
	 * callers.
	 */
	int pnbParseChannelName(String aChannelName)
	{
		int lRetVal = 0;
		int lLen = aChannelName.length();
		if ( lLen < 34)
		{
			return lRetVal;
		}
		
		if (aChannelName.contains(".result"))
		{
			lRetVal = 1;
		}
		else if (aChannelName.contains(".nt"))
		{
			lRetVal = 2;
		}
		else if (aChannelName.contains(".info"))
		{
			lRetVal = 3;
		}
		return lRetVal;
	}
	
	/**
	 * Builds a tournament record from the channel name and the TID field of a JSON object message,
	 * then hands it to the view. A negative type from the suffix, or a null or non-object message,
	 * reports a failed tournament id request instead.
	 */
	void handleNewTournamentId(String aChannel, JsonElement aMessageContent)
	{
		Log.i("PNP","handleNewTournamentId");
		ServerTournamentInfo lTournamentInfo = new ServerTournamentInfo();
		
		lTournamentInfo.Reset();
		lTournamentInfo.iClubId = pnbExtractClubId(aChannel);
		lTournamentInfo.iUserId = pnbExtractUserId(aChannel);
		pnbExtractTournamentInfo(aChannel, lTournamentInfo);
		if (lTournamentInfo.iTournamentType >= 0)
		{
			if (aMessageContent == null)
			{
				lTournamentInfo.iTournamentType = -1;
			}
			else if (aMessageContent.isJsonObject())
			{
				JsonObject lRes = aMessageContent.getAsJsonObject();
				lTournamentInfo.iTournamentId = lRes.get("TID").getAsInt();
			}
			else
			{
				lTournamentInfo.iTournamentType = -1;
			}
		}
		
		if (lTournamentInfo.iTournamentType >= 0)
		{
			Log.i("PNP","calling fromPnbNewTournamentId");
			iGLView.fromPnbNewTournamentId(lTournamentInfo);
		}
		else
		{
			Log.i("PNP","calling fromPnbRequestFailed");
	    	iGLView.fromPnbRequestFailed(AppGLSurfaceView.EServerRequestTournamentId);
		}
	}
	
	/**
	 * Fills a result entry from the channel name and the JSON fields TID, TT, PLY and the RES
	 * player array, then hands it to the view. Null or non-object elements are ignored.
	 */
	void handleTournamentResult(String aChannel, JsonElement aMessageContent)
	{
		Log.i("PNP","handleTournamentResult");
		if (aMessageContent != null)
		{
			if (aMessageContent.isJsonObject())
			{
				TournamentResultEntry lResult = new TournamentResultEntry();
				lResult.iClubId = pnbExtractClubId(aChannel);
				lResult.iUserId = pnbExtractUserId(aChannel);
    			Log.i("PNP", "TournamentResult:"+lResult.iClubId+" uid:"+lResult.iUserId);
				JsonObject lRes = aMessageContent.getAsJsonObject();
				lResult.iTournamentId = lRes.get("TID").getAsInt();
    			lResult.iTournamentType = lRes.get("TT").getAsInt();
    			lResult.iParticipantCount = lRes.get("PLY").getAsInt();
    			// A RES value that is not an array leaves the player list empty, but the entry is
    			// still passed to the view.
    			if (lRes.get("RES").isJsonArray())
    			{
    				Log.i("PNP", "TournamentResult RES is an array");
    				JsonArray results = lRes.get("RES").getAsJsonArray();
    				int lCount = results.size();
    				Log.i("PNP", "TournamentResult player list count:"+lCount);
    				if (lCount > 0)
    				{
    					// The player count is capped at KMaxTournamentResultPlayers; extra RES
    					// entries are skipped, and slots past the count keep what the entry was
    					// created with.
    					if (lCount > TournamentResultEntry.KMaxTournamentResultPlayers)
    					{
    						lCount = TournamentResultEntry.KMaxTournamentResultPlayers;
    					}
    					for (int lCtr = 0; lCtr < lCount; lCtr++)
    					{
    						JsonObject lPlayer = results.get(lCtr).getAsJsonObject();
    						Log.i("PNP", "TournamentResult player object:"+lPlayer);
    						TournamentResultPlayerInfo lPlayerInfo = new TournamentResultPlayerInfo();
    						lPlayerInfo.iPlayerIcon = lPlayer.get("ICON").getAsInt();
    						lPlayerInfo.iScore = lPlayer.get("SCORE").getAsInt();
    						lPlayerInfo.iPlayerName = lPlayer.get("NAME").getAsString();
    						lPlayerInfo.iPlayerUid = lPlayer.get("UID").getAsString();
    						lResult.iPlayerInfo[lCtr] = lPlayerInfo;
    						Log.i("PNP", "result idx:"+lCtr+" score:"+lResult.iPlayerInfo[lCtr].iScore+" Name:"+lResult.iPlayerInfo[lCtr].iPlayerName+" UID:"+lResult.iPlayerInfo[lCtr].iPlayerUid);
    					}
    				}
    			}
				iGLView.fromPnbTournamentResult(lResult);					
			}
		}
	}
	
	 /**
	  * A message is either one result object or an object holding a SET array of them. Each is
	  * passed to handleTournamentResult, then command 16 is queued to the renderer once after the
	  * whole batch.
	  */
	 void handleTournamentResultMessage(String aChannel, JsonElement aMessageContent)
	 {
		Log.i("PNP","handleTournamentResultMessage");
		if (aMessageContent != null)
		{
			if (aMessageContent.isJsonObject())
			{
				JsonElement lSetElement = aMessageContent.getAsJsonObject().get("SET");
				if (lSetElement != null)
				{
					JsonArray lSetArray = lSetElement.getAsJsonArray();
					if (lSetArray != null)
					{
						Log.i("PNP", "set of " + lSetArray.size() + " results");
    					int lCount = lSetArray.size();
    					for (int lCtr = 0; lCtr < lCount; lCtr++)
    					{
    						JsonElement lResult = lSetArray.get(lCtr);
    						handleTournamentResult(aChannel, lResult);
    					}
					}
				}
				else
				{
    				handleTournamentResult(aChannel, aMessageContent);    				
				}
				iGLView.queueEvent(new Runnable() { public void run() {
					iGLView.iRenderer.onHandleCommand(16); 
					}});
			}
		}
	 }

	/**
	 * Parses the same layout as handleTournamentResult into a local entry and logs it; an empty
	 * RES array is logged as a timed-out tournament.
	 */
	void handleTournamentInfo(String aChannel, JsonElement aMessageContent)
	{
		Log.i("PNP","handleTournamentInfo");
		if (aMessageContent != null)
		{
			if (aMessageContent.isJsonObject())
			{
				TournamentResultEntry lResult = new TournamentResultEntry();
				lResult.iClubId = pnbExtractClubId(aChannel);
				lResult.iUserId = pnbExtractUserId(aChannel);
    			Log.i("PNP", "TournamentInfo:"+lResult.iClubId+" uid:"+lResult.iUserId);
				JsonObject lRes = aMessageContent.getAsJsonObject();
				lResult.iTournamentId = lRes.get("TID").getAsInt();
    			lResult.iTournamentType = lRes.get("TT").getAsInt();
    			lResult.iParticipantCount = lRes.get("PLY").getAsInt();
    			Log.i("PNP", "TournamentInfo, TID:"+lResult.iTournamentId+" TT:"+lResult.iTournamentType+" PLY:"+lResult.iParticipantCount);
    			if (lRes.get("RES").isJsonArray())
    			{
    				JsonArray results = lRes.get("RES").getAsJsonArray();
    				int lCount = results.size();
    				Log.i("PNP", "TournamentInfo player list count:"+lCount);
    				if (lCount > 0)
    				{
    					if (lCount > TournamentResultEntry.KMaxTournamentResultPlayers)
    					{
    						lCount = TournamentResultEntry.KMaxTournamentResultPlayers;
    					}
    					for (int lCtr = 0; lCtr < lCount; lCtr++)
    					{
    						JsonObject lPlayer = results.get(lCtr).getAsJsonObject();
    						Log.i("PNP", "TournamentInfo player object:"+lPlayer);
    						TournamentResultPlayerInfo lPlayerInfo = new TournamentResultPlayerInfo();
    						lPlayerInfo.iPlayerIcon = lPlayer.get("ICON").getAsInt();
    						lPlayerInfo.iScore = lPlayer.get("SCORE").getAsInt();
    						lPlayerInfo.iPlayerName = lPlayer.get("NAME").getAsString();
    						lPlayerInfo.iPlayerUid = lPlayer.get("UID").getAsString();
    						lResult.iPlayerInfo[lCtr] = lPlayerInfo;
    						Log.i("PNP", "Info Result idx:"+lCtr+" score:"+lResult.iPlayerInfo[lCtr].iScore+" Name:"+lResult.iPlayerInfo[lCtr].iPlayerName+" UID:"+lResult.iPlayerInfo[lCtr].iPlayerUid);
    					}
    				}
    				else
    				{
            				Log.i("PNP", "Tournament timed out:"+"TournamentTimedOut_"+lResult.iTournamentType);
    				}
    			}
			}
		}
	}
	
	/**
	 * Unpacks a SET array or a single object exactly as handleTournamentResultMessage does,
	 * without the renderer command.
	 */
	void handleTournamentInfoMessage(String aChannel, JsonElement aMessageContent)
	{
		Log.i("PNP","handleTournamentInfoMessage");
		if (aMessageContent != null)
		{
			if (aMessageContent.isJsonObject())
			{
				JsonElement lSetElement = aMessageContent.getAsJsonObject().get("SET");
				if (lSetElement != null)
				{
					JsonArray lSetArray = lSetElement.getAsJsonArray();
					if (lSetArray != null)
					{
						Log.i("PNP", "set of " + lSetArray.size() + " results");
    					int lCount = lSetArray.size();
    					for (int lCtr = 0; lCtr < lCount; lCtr++)
    					{
    						JsonElement lResult = lSetArray.get(lCtr);
    						handleTournamentInfo(aChannel, lResult);
    					}
					}
				}
				else
				{
					handleTournamentInfo(aChannel, aMessageContent); 
				}
			}
		}
	}

	/**
	 * For each disconnected club channel it fails any request waiting on that club, resets the
	 * slot, and ends a bulk start with -1. The id and score requests report failure to the view; a
	 * pending results request is simply dropped.
	 */
	void handleUnsubscribeDisconnectedStatus(PNStatus status)
	{
		int lCtr;
		for (lCtr = 0; lCtr < status.getAffectedChannels().size(); lCtr++)
		{
			System.out.println("Disconnect chan name: "+status.getAffectedChannels().get(lCtr));
			// The advertize channel has no club slot, so it is skipped.
			if (!status.getAffectedChannels().get(lCtr).equals(KPubnubAdvertizeClubChannelName))
			{
				int lIdx = iServerChannelInfo.SciContainsChannelName(status.getAffectedChannels().get(lCtr));
				if (lIdx >= 0)
				{
	    			if ((iTournamentIdRequestInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iTournamentIdRequestInfo.iClubId)))
	    			{
			    		iGLView.fromPnbRequestFailed(AppGLSurfaceView.EServerRequestTournamentId);
			    		iTournamentIdRequestInfo.iUserId = null;    				
	    			}
	    			if ((iResultRequestInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iResultRequestInfo.iClubId)))
	    			{
			    		iResultRequestInfo.iUserId = null;    				
	    			}
	    			if ((iTournamentResultInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iTournamentResultInfo.iClubId)))
	    			{
			    		iGLView.fromPnbSubmitScoreResult(-1);
			    		iTournamentResultInfo.iUserId = null;    				
	    			}
	    			iServerChannelInfo.SciResetChannel(lIdx);
	    			if (iBulkStartChannelMode)
	    			{
	    				iBulkStartChannelMode = false;
				    	iGLView.fromPnbConnectionsEstablished(-1);						    				
	    			}
				}
			}
		}		
	}
	/**
	 * Same handling as an unsubscribe disconnect, applied to every subscribe status whose category
	 * is neither connected nor reconnected.
	 */
	void handleSubscribeErrorStatus(PNStatus status)
	{
		int lCtr;
		for (lCtr = 0; lCtr < status.getAffectedChannels().size(); lCtr++)
		{
			System.out.println("Disconnect chan name: "+status.getAffectedChannels().get(lCtr));
			if (!status.getAffectedChannels().get(lCtr).equals(KPubnubAdvertizeClubChannelName))
			{
				int lIdx = iServerChannelInfo.SciContainsChannelName(status.getAffectedChannels().get(lCtr));
				if (lIdx >= 0)
				{
	    			if ((iTournamentIdRequestInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iTournamentIdRequestInfo.iClubId)))
	    			{
			    		iGLView.fromPnbRequestFailed(AppGLSurfaceView.EServerRequestTournamentId);
			    		iTournamentIdRequestInfo.iUserId = null;    				
	    			}
	    			if ((iResultRequestInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iResultRequestInfo.iClubId)))
	    			{
			    		iResultRequestInfo.iUserId = null;    				
	    			}
	    			if ((iTournamentResultInfo.iUserId != null) && 
	    					(iServerChannelInfo.iClubId[lIdx].equals(iTournamentResultInfo.iClubId)))
	    			{
			    		iGLView.fromPnbSubmitScoreResult(-1);
			    		iTournamentResultInfo.iUserId = null;    				
	    			}
	    			iServerChannelInfo.SciResetChannel(lIdx);
	    			if (iBulkStartChannelMode)
	    			{
	    				iBulkStartChannelMode = false;
				    	iGLView.fromPnbConnectionsEstablished(-1);						    				
	    			}
				}
			}
		}		
	}
	
	/**
	 * Marks each connected club channel and sends whichever pending requests were waiting on that
	 * club, setting their user id to null so they are not sent twice.
	 */
	void handleSubscribeConnectedStatus(PNStatus status)
	{
		int lCtr;
		for (lCtr = 0; lCtr < status.getAffectedChannels().size(); lCtr++)
		{
			System.out.println("Connect chan name: "+status.getAffectedChannels().get(lCtr));
			if (status.getAffectedChannels().get(lCtr).equals(KPubnubAdvertizeClubChannelName))
			{
				Log.i("PNP","Subscribe on advertize channel!");
			}
			else
			{
				Log.i("PNP","Subscribe on club channels");
	    		int lIdx = iServerChannelInfo.SciContainsChannelName(status.getAffectedChannels().get(lCtr));
	        	if (lIdx >= 0)
	        	{
	        		iServerChannelInfo.iChannelStatus[lIdx] = ServerChannelInfo.KChannelStatusConnected;
	        		if ((iTournamentIdRequestInfo.iUserId != null) && 
	        				(iServerChannelInfo.iClubId[lIdx].equals(iTournamentIdRequestInfo.iClubId)))
	        		{
	        			handleTournamentIdRequest();
	    				iTournamentIdRequestInfo.iUserId = null;
	        		}
	        		if ((iResultRequestInfo.iUserId != null) && 
	        				(iServerChannelInfo.iClubId[lIdx].equals(iResultRequestInfo.iClubId)))
	        		{
	        			handleResultsRequest();
	    				iResultRequestInfo.iUserId = null;
	        		}
	        		if ((iTournamentResultInfo.iUserId != null) && 
	        				(iServerChannelInfo.iClubId[lIdx].equals(iTournamentResultInfo.iClubId)))
	        		{
					    handleSubmitTournamentScore();
					    iTournamentResultInfo.iUserId = null;    				
	        		}
	        		// A bulk start reports 0 once every club channel in the table is connected,
	        		// not just the one in this status.
	        		if (iBulkStartChannelMode && iServerChannelInfo.SciAllClubChannelsConnected())
	        		{
	        			iBulkStartChannelMode = false;
				    	iGLView.fromPnbConnectionsEstablished(0);						    				
	        		}
	        	}
			}
		}		
	}
	
	/**
	 * Creates the client once, with the first caller's id as uuid; later calls leave the existing
	 * client and owner id unchanged whatever id they pass. The listener routes subscribe status
	 * changes to the three status handlers, and messages and signals by channel type.
	 */
	void initPubNubEngine(String aOwnerId)
	{
		Log.i("PNP","initPubNubEngine");
		if (iPubNubEngine == null)
		{			
			iServerChannelInfo.iOwnerId = aOwnerId;
			
			// Every club slot is reset before the client exists, so stale entries from the table's
			// creation cannot be mistaken for live channels.
			for (int lCtr=0; lCtr<ServerChannelInfo.KMaxClubsForUI; lCtr++)
			{
				iServerChannelInfo.SciResetChannel(lCtr);
			}
			
			PNConfiguration pnConfig = new PNConfiguration();
			pnConfig.setSubscribeKey(KPubnubSubscribeKey);
			pnConfig.setPublishKey(KPubnubPublishKey);
			pnConfig.setLogVerbosity(PNLogVerbosity.BODY);
			// the setting fiveoak.pubnub.origin points the client at another origin, over plain http
			String lOrigin = System.getProperty("fiveoak.pubnub.origin");
			if (lOrigin != null)
			{
				pnConfig.setOrigin(lOrigin);
				pnConfig.setSecure(false);
			}
			pnConfig.setUuid(iServerChannelInfo.iOwnerId);
			// ignore messages published by ourselves
			pnConfig.setFilterExpression("uuid!='"+iServerChannelInfo.iOwnerId+"'");
			iPubNubFilter = new HashMap<String, Object>();
			// The same uuid as the filter expression, sent as meta on every publish.
			iPubNubFilter.put("uuid", iServerChannelInfo.iOwnerId);
			System.out.println("pnConfig uid: "+iServerChannelInfo.iOwnerId);
		    iPubNubEngine = new PubNub(pnConfig);
		    
		    iPubNubEngine.addListener(new SubscribeCallback() {
	            @Override
	            public void status(PubNub pubnub, PNStatus status)
	            {
	           		Log.i("PNP","Statusinfo:"+status.toString());
		            // Unsubscribe reacts only to the disconnected category; subscribe treats
		            // connected and reconnected alike and every other category as an error.
		            switch(status.getOperation())
		            {
	            	case PNUnsubscribeOperation:
	            		Log.i("PNP","Unsubscribe operation");
	            		switch (status.getCategory())
	            		{
	            		case PNDisconnectedCategory:
	            			System.out.println("Disonnected uid: "+status.getUuid());
	            			System.out.println("Disonnect chan count: "+status.getAffectedChannels().size());
	            			handleUnsubscribeDisconnectedStatus(status);
	            			break;
	            		default:
	            			break;
	            		}
	            		break;
		            case PNSubscribeOperation:
		            		Log.i("PNP","StatusOP:"+status.getOperation().name()+" Cat:"+status.getCategory().name());
		             		switch (status.getCategory())
		             		{
		            		case PNConnectedCategory:
		            		case PNReconnectedCategory:
		            			System.out.println("Connected uid: "+status.getUuid());
		            			System.out.println("Connect chan count: "+status.getAffectedChannels().size());
		            			handleSubscribeConnectedStatus(status);
		            			break;
		            		default:
		            			handleSubscribeErrorStatus(status);
		            			break;
		            		}
		                break;
		            default:
		                break;
		            }
	            }

	            @Override
	            public void message(PubNub pubnub, PNMessageResult message) {
	            	String lMessageOwnerId = message.getPublisher();
	                System.out.println("Message publisher: "+lMessageOwnerId);
	            	System.out.println("Message Payload: "+message.getMessage());
	                System.out.println("Message Subscription: "+message.getSubscription());
	                System.out.println("Message Channel: "+message.getChannel());
	                System.out.println("Message timetoken: "+message.getTimetoken());
	                
	                // Messages on the advertize channel are only logged; others are routed by
	                // pnbParseChannelName, and type 0 is dropped.
	                if (message.getChannel().equals(KPubnubAdvertizeClubChannelName))
	                {
	                	Log.i("PNP","Msg on advertize club channel!");
	                }
	                else
	                {
	                	int lMessageType = pnbParseChannelName(message.getChannel());
	                	if (lMessageType == 1)
	                	{
	    					handleTournamentResultMessage(message.getChannel(), message.getMessage());
	                	}
	                	else if (lMessageType == 2)
	                	{
	    					handleNewTournamentId(message.getChannel(), message.getMessage());
	                	}
	                	else if (lMessageType == 3)
	                	{
	                		handleTournamentInfoMessage(message.getChannel(), message.getMessage());
	                	}
	                }
	            }

				@Override
				public void presence(PubNub pubnub, PNPresenceEventResult presence) {
					System.out.println("Presence event:"+presence.getEvent()+"uid:"+presence.getUuid()+"chan:"+presence.getChannel());
					
		            if (presence.getEvent().equals("join"))
		            {
		            }
		            else if (presence.getEvent().equals("leave"))
		            {
		            }
		            else if (presence.getEvent().equals("timeout"))
		            {
		            }
		            else if (presence.getEvent().equals("state-change"))
		            {
		            	if (presence.getChannel().equals(KPubnubAdvertizeClubChannelName))
		            	{
		            		Log.i("PNP","SHOULD STILL BE DISABLED");
			                JsonElement lState = presence.getState();
			                if ((lState != null) && lState.isJsonObject())
			                {
			                	JsonObject lRes = lState.getAsJsonObject();
			                }
			                else
			                {
			                	Log.i("PNP", "not Json Obj");
			                }
		            	}
		            	else
		            	{
			            	Log.i("PNP","unknown state chg channel");
		            	}
		            }
				}

				@Override
				public void signal(PubNub pubnub, PNSignalResult signalResult)
				{
	                System.out.println("Signal publisher: "+signalResult.getPublisher());
	            	System.out.println("Signal payload: "+signalResult.getMessage());
	                System.out.println("Signal subscription: "+signalResult.getSubscription());
	                System.out.println("Signal channel: "+signalResult.getChannel());
	                System.out.println("Signal timetoken: "+signalResult.getTimetoken());
                	// Signals are routed the same way without the advertize channel check; that
                	// channel's name is 28 characters, so it parses as 0 and is dropped anyway.
                	int lMessageType = pnbParseChannelName(signalResult.getChannel());
                	if (lMessageType == 1)
                	{
    					handleTournamentResultMessage(signalResult.getChannel(), signalResult.getMessage());
                	}
                	else if (lMessageType == 2)
                	{
    					handleNewTournamentId(signalResult.getChannel(), signalResult.getMessage());
                	}
                	else if (lMessageType == 3)
                	{
                		handleTournamentInfoMessage(signalResult.getChannel(), signalResult.getMessage());
                	}
				}

				@Override
				public void membership(PubNub pubnub, PNMembershipResult membership) {
				}

				@Override
				public void messageAction(PubNub pubnub,
						PNMessageActionResult messageAction) {
				}

				@Override
				public void space(PubNub pubnub, PNSpaceResult space) {
				}

				@Override
				public void user(PubNub pubnub, PNUserResult user) {
				}
	        });    
		}
	}
	
    /**
     * Subscribes to a club's channel unless it is already connecting or connected: a known club is
     * resubscribed only from disconnected, and an unknown club gets a new slot first. The pending
     * request is then sent from handleSubscribeConnectedStatus.
     */
    private void subscribeToClubChannel(String aClubId, String aChannelName)
    {
	    int lIdx = iServerChannelInfo.SciContainsClubId(aClubId);
	   	if (lIdx >= 0)
	   	{
   			if (iServerChannelInfo.iChannelStatus[lIdx] == ServerChannelInfo.KChannelStatusDisconnected)
   			{
   				iServerChannelInfo.iChannelStatus[lIdx] = ServerChannelInfo.KChannelStatusConnecting;
      			ArrayList<String> my_chan = new ArrayList<String>();
       			my_chan.add(aChannelName);
    			Log.i("PNP","subscribeToClubChannel disconnected:"+my_chan);
       			iPubNubEngine.subscribe().channels(my_chan).execute();    				
   			}
	   	}
	   	else
	   	{
		    lIdx = iServerChannelInfo.SciAddClubId(aClubId, aChannelName);
	   		iServerChannelInfo.iChannelStatus[lIdx] = ServerChannelInfo.KChannelStatusConnecting;
   			ArrayList<String> my_chan = new ArrayList<String>();
    			my_chan.add(aChannelName);
			Log.i("PNP","subscribeToClubChannel, new channel:"+my_chan);
   			iPubNubEngine.subscribe().channels(my_chan).execute();
	   	}
    }
    
    /**
     * Publishes the view-supplied JSON to the id request channel. Success is only logged; a new id
     * reaches the view only through handleNewTournamentId, and a publish error reports a failed
     * request.
     */
    private void handleTournamentIdRequest()
    {
    	// getAsJsonObject throws if the text is not a JSON object; when reached through
    	// displayDialog that exception is caught and logged there.
    	JsonObject  jsonobj = JsonParser.parseString(iTournamentIdRequestInfo.iJson).getAsJsonObject();
        iPubNubEngine.publish().channel(KPubnubTournamentIdRequest).meta(iPubNubFilter).message(jsonobj)
        .async(new PNCallback<PNPublishResult>() {

            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // Check whether request successfully completed or not.
                if (status.isError())
                {
                	Log.i("PNP","Tournament Id request failed: "+status.toString());
                	iGLView.fromPnbRequestFailed(AppGLSurfaceView.EServerRequestTournamentId);
                }
                else
                {
                	Log.i("PNP","Tournament Id request sent: "+status.toString());
                }
            }
        });

    }
    
	/**
	 * Pulls the request from the view, makes sure the client exists, and sends now if the club
	 * channel is connected. Otherwise it subscribes and leaves iUserId set so the connect callback
	 * sends it.
	 */
	private void channelTournamentIdRequest()
    {
        iGLView.obtainTournamentIdRequestInfo(iTournamentIdRequestInfo);
    	initPubNubEngine(iTournamentIdRequestInfo.iUserId);
    	
    	int lIdx = iServerChannelInfo.SciContainsClubId(iTournamentIdRequestInfo.iClubId);
    	if ((lIdx >= 0) && (iServerChannelInfo.iChannelStatus[lIdx] == ServerChannelInfo.KChannelStatusConnected))
    	{
    		handleTournamentIdRequest();
    		// Setting iUserId to null marks the request done, so the connect handler will not send
    		// it again.
    		iTournamentIdRequestInfo.iUserId = null;
    	}
    	else
    	{
    		Log.i("PNP", "Need channel: "+iTournamentIdRequestInfo.iChannelName+"before request TID");
    		subscribeToClubChannel(iTournamentIdRequestInfo.iClubId, iTournamentIdRequestInfo.iChannelName);
    	}
	}
	
    /**
     * Publishes the results request JSON; the outcome is only logged, and results come back
     * through messages on .result channels.
     */
    private void handleResultsRequest()
    {
		Log.i("PNP", "handleResultsRequest try to parse:"+iResultRequestInfo.iJson);
    	JsonElement lJson = JsonParser.parseString(iResultRequestInfo.iJson);
    	Log.i("PNP", "parsed as object:"+lJson.isJsonObject());
        JsonObject jsonobj = lJson.getAsJsonObject();
        Log.i("PNP", "parsed ok:");
        iPubNubEngine.publish().channel(KPubnubTournamentResults).meta(iPubNubFilter).message(jsonobj)
        .async(new PNCallback<PNPublishResult>() {

            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // Check whether request successfully completed or not.
                if (status.isError()) {
                	Log.i("PNP", "Results request failed: "+status.toString());
                } else {
                	Log.i("PNP", "Results request sent data: "+status.toString());
                }
            }
        });

    }
    
    /**
     * Same send-now-or-subscribe pattern as the tournament id request, using iResultRequestInfo.
     */
    private void channelResultsRequest()
    {
        iGLView.obtainResultsRequestInfo(iResultRequestInfo);
    	initPubNubEngine(iResultRequestInfo.iUserId);
    	
    	int lIdx = iServerChannelInfo.SciContainsClubId(iResultRequestInfo.iClubId);
    	if ((lIdx >= 0) && (iServerChannelInfo.iChannelStatus[lIdx] == ServerChannelInfo.KChannelStatusConnected))
    	{
    		handleResultsRequest();
    		iResultRequestInfo.iUserId = null;
    	}
    	else
    	{
    		Log.i("PNP", "Need channel: "+iResultRequestInfo.iChannelName+"before request results");
    		subscribeToClubChannel(iResultRequestInfo.iClubId, iResultRequestInfo.iChannelName);
    	}
	}
    
    /**
     * Publishes iResultRequestInfo's JSON on the info channel; the outcome is only logged.
     */
    private void handleDebugInfoRequest()
    {
		Log.i("PNP", "handleDebugInfoRequest try to parse:"+iResultRequestInfo.iJson);
    	JsonElement lJson = JsonParser.parseString(iResultRequestInfo.iJson);
    	Log.i("PNP", "parsed as object:"+lJson.isJsonObject());
        JsonObject jsonobj = lJson.getAsJsonObject();
        Log.i("PNP", "parsed ok:");
        iPubNubEngine.publish().channel(KPubnubTournamentInfo).meta(iPubNubFilter).message(jsonobj)
        .async(new PNCallback<PNPublishResult>() {

            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // Check whether request successfully completed or not.
                if (status.isError()) {
                	Log.i("PNP", "DbgInfo request failed: "+status.toString());
                } else {
                	Log.i("PNP", "DbgInfo request sent data: "+status.toString());
                }
            }
        });

    }
    /**
     * Fills iResultRequestInfo from the view and publishes it on the info channel when the club
     * channel is connected; otherwise it only starts the subscription.
     */
    private void channelDebugInfo()
    {
        iGLView.obtainResultsRequestInfo(iResultRequestInfo);
    	initPubNubEngine(iResultRequestInfo.iUserId);
    	int lIdx = iServerChannelInfo.SciContainsClubId(iResultRequestInfo.iClubId);
    	if ((lIdx >= 0) && (iServerChannelInfo.iChannelStatus[lIdx] == ServerChannelInfo.KChannelStatusConnected))
    	{
    		handleDebugInfoRequest();
    		iResultRequestInfo.iUserId = null;
    	}
    	else
    	{
    		Log.i("PNP", "Need channel: "+iResultRequestInfo.iChannelName+"before debug info");
    		subscribeToClubChannel(iResultRequestInfo.iClubId, iResultRequestInfo.iChannelName);
    	}
	}

    /**
     * Publishes the score JSON and reports 0 to the view on success, -1 on a publish error.
     */
    private void handleSubmitTournamentScore()
    {
		Log.i("PNP", "handleSubmitTournamentScore try to parse:"+iTournamentResultInfo.iJson);
    	JsonElement lJson = JsonParser.parseString(iTournamentResultInfo.iJson);
    	Log.i("PNP", "parsed as object:"+lJson.isJsonObject());
		
        JsonObject jsonobj = lJson.getAsJsonObject();
        Log.i("PNP", "parsed ok:");
        iPubNubEngine.publish().channel(KPubnubTournamentScore).meta(iPubNubFilter).message(jsonobj)
        .async(new PNCallback<PNPublishResult>() {

            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {
                // Check whether request successfully completed or not.
                if (status.isError()) {
                	Log.i("PNP", "Tournament score failed: "+status.toString());
            		iGLView.fromPnbSubmitScoreResult(-1);
                } else {
                	Log.i("PNP", "Tournament score sent: "+status.toString());
            		iGLView.fromPnbSubmitScoreResult(0);
                }
            }
        });
    }
    
	/**
	 * Same send-now-or-subscribe pattern for a score, using iTournamentResultInfo.
	 */
	private void channelSubmitTournamentScore()
    {
        iGLView.obtainTournamentScoreInfo(iTournamentResultInfo);
    	initPubNubEngine(iTournamentResultInfo.iUserId);
    	
    	int lIdx = iServerChannelInfo.SciContainsClubId(iTournamentResultInfo.iClubId);
    	if ((lIdx >= 0) && (iServerChannelInfo.iChannelStatus[lIdx] == ServerChannelInfo.KChannelStatusConnected))
    	{
    		handleSubmitTournamentScore();
    		iTournamentResultInfo.iUserId = null;
    	}
    	else
    	{
    		Log.i("PNP", "Need channel: "+iTournamentResultInfo.iChannelName+"before submit score");
    		subscribeToClubChannel(iTournamentResultInfo.iClubId, iTournamentResultInfo.iChannelName);
    	}
	}
    /**
     * Subscribes in one call to up to aNumChannels names supplied by the view, stopping at the
     * first null name. Channels already connecting or connected are skipped; if none are left, the
     * view hears 0 at once, otherwise bulk mode waits for the connect or error callbacks. For
     * example, three names with one already connected subscribe the other two.
     */
    private void channelStartChannels(int aNumChannels)
    {
    	ServerChannelInfo lServerChannelInfo = new ServerChannelInfo();
    		iGLView.obtainStartChannelNames(lServerChannelInfo, aNumChannels);
    		
    	// The first name must be present; its user id becomes the client uuid when the client is
    	// new.
    	initPubNubEngine(pnbExtractUserId(lServerChannelInfo.iChannelNames[0]));
    	
    	// reset all disconnected channels!
    	iServerChannelInfo.SciResetAllDisconnectedChannels();
   		ArrayList<String> my_chan = new ArrayList<String>();
    	for (int lCtr = 0; (lCtr < aNumChannels) && (lServerChannelInfo.iChannelNames[lCtr] != null); lCtr++)
    	{
    		int lChanIdx = iServerChannelInfo.SciContainsChannelName(lServerChannelInfo.iChannelNames[lCtr]);
    		if (lChanIdx >= 0)
    		{
    			if (iServerChannelInfo.iChannelStatus[lChanIdx] == ServerChannelInfo.KChannelStatusDisconnected)
    			{
    				iServerChannelInfo.iChannelStatus[lChanIdx] = ServerChannelInfo.KChannelStatusConnecting;
    				my_chan.add(lServerChannelInfo.iChannelNames[lCtr]);
    			}
    		}
    		else
    		{
    			// An unknown channel gets a new slot keyed by the club id taken from its name.
    			String lClubId = pnbExtractClubId(lServerChannelInfo.iChannelNames[lCtr]);
        		lChanIdx = iServerChannelInfo.SciAddClubId(lClubId, lServerChannelInfo.iChannelNames[lCtr]);
           		iServerChannelInfo.iChannelStatus[lChanIdx] = ServerChannelInfo.KChannelStatusConnecting;
				my_chan.add(lServerChannelInfo.iChannelNames[lCtr]);
    		}
    	}
    	Log.i("PNP","channelStartChannels"+my_chan);
    	if (my_chan.size() > 0)
    	{
    		iBulkStartChannelMode = true;
    		iPubNubEngine.subscribe().channels(my_chan).execute();
    	}
    	else
    	{
    		iBulkStartChannelMode = false;
    		iGLView.fromPnbConnectionsEstablished(0);
    	}
    	
    }
    /**
     * Unsubscribes the named channel if it is connecting or connected; a channel already
     * disconnected has its slot reset instead. Nothing happens for a null name, no client, or an
     * unknown channel.
     */
    private void channelStopChannel()
    {
    	Log.i("PNP","channelStopChannel");
    	String lChanName = iGLView.obtainStopChannelName();
    	if ( lChanName == null)
    	{
    		return;
    	}
    	if (iPubNubEngine == null) // no point if we have not even initialized. also : no subscription
    	{
    		return;
    	}
    	int lChanIdx = iServerChannelInfo.SciContainsChannelName(lChanName);
		if (lChanIdx >= 0)
		{
			if (iServerChannelInfo.iChannelStatus[lChanIdx] != ServerChannelInfo.KChannelStatusDisconnected)
			{
				ArrayList<String> my_chan = new ArrayList<String>();
				my_chan.add(lChanName);
		    	Log.i("PNP","channelStartChannels"+my_chan);
				iPubNubEngine.unsubscribe().channels(my_chan).execute();
				// Marked disconnected straight away; handleUnsubscribeDisconnectedStatus later
				// resets the slot and fails requests pending on that club.
				iServerChannelInfo.iChannelStatus[lChanIdx] = ServerChannelInfo.KChannelStatusDisconnected;
			}
			else
			{
				iServerChannelInfo.SciResetChannel(lChanIdx);
			}
		}
    }
}
