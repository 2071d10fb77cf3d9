/*
 * Runs AppLovin MAX interstitial, rewarded and banner ads, plus an app-open ad through
 * AppOpenAdManager, behind the AdNetwork interface. initAd stores the activity and container,
 * reads a saved profile that can switch off banner and app-open ads, builds the app-open manager
 * and starts the UMP consent request. Once consent allows ads, initAppLovinSdk runs once, and the
 * SDK's init callback creates and loads the rewarded and interstitial ads, plus the banner and
 * app-open ad when enabled. Show calls park the caller's AdCallback in a pending field, which the
 * ad listeners answer at most once and then clear. Revenue from each format is logged to Firebase,
 * then passed through revenueForwarder to the listener set by setAdListener.
 */
package com.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.google.android.gms.ads.AdSize;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leaf.kenru.escape.dungeon.R;

import app.platform.AdCallbacks;

import java.util.concurrent.TimeUnit;

public class MaxAdManager implements AdNetwork {
    public int bannerAttempts = 0;
    public int rewardedAttempts = 0;
    Activity activity;
    AdCallbacks callbacks;
    /**
     * Static, so they are shared by every instance; the rewarded and interstitial listeners set
     * them, and isAdShowing reads them so isAppOpenAdReady refuses an app-open ad while a
     * fullscreen ad is up.
     */
    static boolean rewardedShowing = false;
    static boolean interstitialShowing = false;
    /**
     * Exponents for the load-retry backoff; the interstitial counter resets on a successful load,
     * the rewarded one when a video starts.
     */
    private int rewardedRetryCount;
    private int interstitialRetryCount;
    FrameLayout container;
    boolean bannerEnabled = false;
    boolean appOpenEnabled = false;
    boolean bannerVisible = false;
    /**
     * Set by initAppLovinSdk before any SDK call, so a second trigger returns at once; both the
     * immediate check in requestConsent and the form dismissal can reach it.
     */
    boolean initialized = false;
    /**
     * Activity the app-open ad is shown on; taken from the first openAppAd call and afterwards
     * from onActivityStarted while no app-open ad is showing.
     */
    private Activity currentActivity;

    /**
     * Hold the caller of the ad currently being shown until a listener answers; cleared after
     * answering so no second answer goes out.
     */
    AdNetwork.AdCallback pendingRewardCallback = null;
    AdNetwork.AdCallback pendingInterstitialCallback = null;
    private MaxInterstitialAd interstitial;
    private MaxAdView bannerView;
    private MaxRewardedAd rewarded;
    JsonReader jsonReader;
    AppOpenAdManager appOpenManager = null;
    AdCallbacks.RevenueListener revenueCallback = null;
    /**
     * A fixed bound method handed to the trackers and to AppOpenAdManager at construction; because
     * reportRevenue reads revenueCallback at call time, a listener set later by setAdListener
     * still receives revenue.
     */
    AdCallbacks.RevenueListener revenueForwarder = this::reportRevenue;

    /**
     * Assigned in requestConsent; onConsentFormDismissed and initAppLovinSdk read it, so they only
     * work after that call.
     */
    ConsentInformation consentInfo;


    /**
     * Sends the impression's revenue, which MAX gives in USD, to Firebase as ad_impression, then
     * forwards it labelled banner.
     */
    private void trackBannerRevenue(MaxAd adEvent) {
        double revenue = adEvent.getRevenue(); // In USD

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", adEvent.getNetworkName());
        params.putString("ad_format", adEvent.getFormat().getDisplayName());
        params.putString("ad_unit_name", adEvent.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);

        if (revenueForwarder != null) {
            Log.d("ZenAds MAX", "rev banner");
            revenueForwarder.onRevenue(revenue, "USD", "banner");
        }
    }

    /**
     * Same Firebase event as the banner tracker; only the forwarded label differs, here inter.
     */
    private void trackInterstitialRevenue(MaxAd adEvent) {
        double revenue = adEvent.getRevenue(); // In USD

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", adEvent.getNetworkName());
        params.putString("ad_format", adEvent.getFormat().getDisplayName());
        params.putString("ad_unit_name", adEvent.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);

        if (revenueForwarder != null) {
            Log.d("ZenAds MAX", "rev inter");
            revenueForwarder.onRevenue(revenue, "USD", "inter");
        }
    }

    /**
     * Same Firebase event again, forwarded with the label reward.
     */
    private void trackRewardedRevenue(MaxAd adEvent) {
        double revenue = adEvent.getRevenue(); // In USD

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", adEvent.getNetworkName());
        params.putString("ad_format", adEvent.getFormat().getDisplayName());
        params.putString("ad_unit_name", adEvent.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);

        if (revenueForwarder != null) {
            Log.d("ZenAds MAX", "rev reward");
            revenueForwarder.onRevenue(revenue, "USD", "reward");
        }
    }

    /**
     * Applies bannerVisible to the view; hiding also stops auto refresh so no new banners load
     * while hidden. Needs a non-null bannerView and the UI thread, which setBannerVisible
     * provides.
     */
    private void updateBannerVisibility() {
        if (bannerVisible) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startAutoRefresh();
            bannerView.setBackgroundColor(activity.getResources().getColor(R.color.ic_background_color));
        } else {
            bannerView.setVisibility(View.GONE);
            bannerView.stopAutoRefresh();
            bannerView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * A form error is only logged; canRequestAds is still checked, so consent given in an earlier
     * session can still start the SDK.
     */
    private void onConsentFormDismissed(FormError formError) {
        if (formError != null) {
            Log.w("ZenAds MAX", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        if (consentInfo.canRequestAds()) {
            initAppLovinSdk();
        }
    }

    /**
     * Success callback of the consent update; UMP shows the form only when required and then calls
     * onConsentFormDismissed.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, MaxAdManager.this::onConsentFormDismissed);
    }

    /**
     * Called once the SDK is up; the rewarded and interstitial ads are always created, the banner
     * and app-open ad only if initAd left them enabled.
     */
    private void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        // AppLovin SDK is initialized, start loading ads
        createRewarded();
        createInterstitial();
        if (bannerEnabled) {
            createBanner();
        }

        if (appOpenEnabled) {
            // With null consent information, the reload checks in AppOpenAdManager pass without
            // asking UMP.
            appOpenManager.setConsentInformation(null);
            appOpenManager.loadAd(activity);
        }
    }

    private void reportRevenue(double revenue, String currencyCode, String adUnit) {
        Log.d("ZenAds MAX", "rev " + revenue);
        if (revenueCallback != null) {
            revenueCallback.onRevenue(revenue, currencyCode, adUnit);
        }
    }

    /**
     * Passes the caller's activity and callback straight through; must run on the UI thread, which
     * runShowAppOpenAd arranges.
     */
    private void showAppOpenAd(Activity activity, AndroidLauncher.InitCallback callback) {
        appOpenManager.showAdIfAvailable(activity, callback);
    }

    /**
     * Adapts a Runnable to InitCallback via callback::run and shows on the activity given to
     * initAd, not currentActivity.
     */
    private void showAppOpenAdOnUi(Runnable callback) {
        appOpenManager.showAdIfAvailable(activity, callback::run);
    }

    /**
     * The AppLovin terms and privacy flow is turned on only when UMP reports that no consent is
     * required. Runs once, whether stored consent or the consent form allowed ads first.
     */
    private void initAppLovinSdk() {
        if (initialized)
            return;
        // Flag is set before initialization, so a failure inside the SDK calls does not lead to a
        // second attempt.
        initialized = true;
        AppLovinSdkSettings settings = new AppLovinSdkSettings(activity);

        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
            settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse("https://studio.example/privacy-policy"));
        }

        // Settings and the mediation provider are applied to the instance before initializeSdk,
        // whose callback creates the ad units.
        AppLovinSdk sdk = AppLovinSdk.getInstance(settings, activity);
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, MaxAdManager.this::onSdkInitialized);
    }

    /**
     * Covers only rewarded and interstitial ads; the app-open ad keeps its own showing flag in
     * AppOpenAdManager.
     */
    public boolean isAdShowing() {
        return rewardedShowing || interstitialShowing;
    }

    /**
     * Posts through the activity given to initAd, while the ad itself is shown on the activity
     * passed here.
     */
    public void runShowAppOpenAd(final Activity activity, final AndroidLauncher.InitCallback callback) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAppOpenAd(activity, callback);
            }
        });
    }

    @Override
    public void setAdListener(AdCallbacks.RevenueListener callback) {
        this.revenueCallback = callback;
    }

    /**
     * False before initAd builds the manager, while a fullscreen ad is up, or when no app-open ad
     * was loaded in the last 4 hours.
     */
    @Override
    public boolean isAppOpenAdReady() {
        if (appOpenManager == null)
            return false;

        return !isAdShowing() && appOpenManager.isAdAvailable();
    }

    /**
     * The callback runs when the app-open ad closes or fails to show, or at once when none is
     * available; if an app-open ad is already showing, showAdIfAvailable returns without calling
     * it. Nothing happens before initAd sets activity.
     */
    @Override
    public void runAfterAd(Runnable callback) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAppOpenAdOnUi(callback);
                }
            });
        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void setBannerVisible(final boolean visible) {
        Log.d("ZenAds MAX", "ShowBanner " + visible);
        // Stored before the null check, so a banner created later still picks up the wish in its
        // onAdDisplayed handler.
        this.bannerVisible = visible;

        if (bannerView == null)
            return;


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBannerVisibility();
            }
        });
    }

    @SuppressLint("ResourceAsColor")
    void createBanner() {
        AdSize adSize = getBannerSize();
        RelativeLayout layout = new RelativeLayout(activity);
        container.addView(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        bannerView = new MaxAdView("YOUR_MAX_BANNER_AD_UNIT_ID", activity);
        bannerView.setRevenueListener(this::trackBannerRevenue);
        bannerView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                // A banner can display after it was asked to hide, so visibility is enforced again
                // here on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!bannerVisible) {
                            bannerView.setVisibility(View.GONE);
                            bannerView.stopAutoRefresh();
                            bannerView.setBackgroundColor(Color.TRANSPARENT);
                        } else {
                            bannerView.setBackgroundColor(activity.getResources().getColor(R.color.ic_background_color));
                        }
                    }
                });
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdExpanded(final MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(final MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }
        });

        // Starts transparent; the background colour appears only once a banner displays while
        // visible.
        bannerView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int bannerHeight = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        // The fixed dimension replaces the WRAP_CONTENT height of the RelativeLayout params that
        // go with the banner.
        params.height = bannerHeight;

        layout.addView(bannerView, params);
        bannerView.loadAd();
    }

    @Override
    public void openAppAd(Activity activity) {
        // Only the first activity is kept here; later changes come through onActivityStarted.
        if (currentActivity == null)
            currentActivity = activity;
        // An empty callback: nothing waits for the app-open ad to finish.
        runShowAppOpenAd(currentActivity, () -> {

        });
    }

    @Override
    public void showRewardedVideo(AdNetwork.AdCallback callback) {
        Log.d("ZenAds MAX", "MAXVideo show");
        // Answers false at once when nothing is loaded, so the caller never waits on an ad that
        // cannot show.
        if (rewarded == null || !rewarded.isReady()) {
            callback.onResult(false, false);
            return;
        }
        pendingRewardCallback = callback;
        rewarded.showAd();
    }

    @Override
    public boolean isRewardedVideoReady() {
        return rewarded != null && rewarded.isReady();
    }

    @Override
    public boolean isFullscreenReady() {
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void initAd(Activity activity, AdCallbacks callbacks, FrameLayout containerLayout, boolean bannerEnabled) {
        // These must be set before requestConsent, since SDK init and ad creation read the
        // activity, container and enable flags.
        this.activity = activity;
        this.callbacks = callbacks;

        Log.d("ZenAds MAX", "InitMediation");


        container = containerLayout;
        this.bannerEnabled = bannerEnabled;
        this.appOpenEnabled = true;

        jsonReader = new JsonReader();
        try {
            Preferences pref = Gdx.app.getPreferences("def");
            // Reads the saved game data kept under the app's package name in preference file def;
            // an empty string means no save, so the defaults remain.
            String data = pref.getString("com.leaf.kenru.escape.dungeon", "");
            if (!data.isEmpty()) {
                JsonValue json = jsonReader.parse(data);
                JsonValue profile = json.get("profile");
                if (profile != null) {
                    // removeAd switches off only the banner and app-open ad; rewarded and
                    // interstitial ads are still created.
                    if (profile.getBoolean("removeAd", false)) {
                        this.bannerEnabled = false;
                        appOpenEnabled = false;
                    }
                }
            }
        } catch (Exception ex) {
            // A parse failure is logged and the enable flags keep whatever value they had.
            Log.e("ZenAds MAX", "err " + ex.getMessage());
        }

        // Built even when app-open ads are off; its ad is only loaded when onSdkInitialized finds
        // appOpenEnabled set.
        appOpenManager = new AppOpenAdManager(activity, "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID", revenueForwarder);
        requestConsent();
    }

    @Override
    public void showFullscreen(AdNetwork.AdCallback callback) {
        Log.d("ZenAds MAX", "MAXFullscreen show");
        // When ready, the callback is kept for the listener; otherwise it is answered false
        // straight away.
        if (interstitial != null && interstitial.isReady()) {
            pendingInterstitialCallback = callback;
            interstitial.showAd();
        } else {
            callback.onResult(false, false);
        }
    }

    void createInterstitial() {
        interstitial = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        interstitial.setRevenueListener(this::trackInterstitialRevenue);
        interstitial.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Interstitial ad is ready to show.

                // Reset retry attempt
                interstitialRetryCount = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                interstitialRetryCount++;
                // Delay is 2 to the power of the retry count in seconds, capped at exponent 6:
                // retry 1 waits 2 s, retry 3 waits 8 s, retry 7 and beyond wait 64 s, i.e. 64000
                // ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, interstitialRetryCount)));

                // A Handler built without arguments posts to the looper of the thread running this
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadInterstitial();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Interstitial ad failed to display, load the next ad.
                interstitial.loadAd();

                // A failed display answers false and clears the callback, so the caller is not
                // left waiting.
                if (pendingInterstitialCallback != null) {
                    pendingInterstitialCallback.onResult(false, false);
                    pendingInterstitialCallback = null;
                }

                interstitialShowing = false;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                // The caller hears success as soon as the ad appears, not when it is closed;
                // interstitialShowing stays true until onAdHidden.
                if (pendingInterstitialCallback != null) {
                    pendingInterstitialCallback.onResult(true, false);
                    pendingInterstitialCallback = null;
                }
                interstitialShowing = true;
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // Interstitial ad is hidden. Pre-load the next ad
                interstitial.loadAd();
                interstitialShowing = false;
            }

            private void reloadInterstitial() {
                interstitial.loadAd();
            }
        });

        // Load the first interstitial
        interstitial.loadAd();
    }

    void createRewarded() {
        // getInstance returns the rewarded ad for this unit id; the listener and revenue tracker
        // are attached before the first load.
        rewarded = MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", activity);
        Log.i("ZenAd", "init max reward");
        rewarded.setRevenueListener(this::trackRewardedRevenue);

        rewarded.setListener(new MaxRewardedAdListener() {


            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Rewarded ad is ready to show.
                Log.i("ZenAd", "rewardOnLoad");
            }

            @Override
            public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                // Reward answers true and clears the callback, so the later onAdHidden finds it
                // null and sends no second answer.
                if (pendingRewardCallback != null) {
                    pendingRewardCallback.onResult(true, false);
                }

                pendingRewardCallback = null;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Rewarded ad failed to load
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                rewardedRetryCount++;
                // Same capped backoff as the interstitial: 2, 4, 8, 16, 32, then 64 seconds per
                // retry.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, rewardedRetryCount)));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadRewarded();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Rewarded ad failed to display, load the next ad.
                rewarded.loadAd();
                if (pendingRewardCallback != null) {
                    pendingRewardCallback.onResult(false, false);
                }
                pendingRewardCallback = null;
                rewardedShowing = false;
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {
                rewardedShowing = true;
            }

            @Override
            public void onRewardedVideoStarted(final MaxAd ad) {
                // The backoff counter returns to zero only when a rewarded video starts playing.
                rewardedRetryCount = 0;
            }

            @Override
            public void onAdClicked(final MaxAd ad) {
            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                // rewarded ad is hidden. Pre-load the next ad
                rewarded.loadAd();
                // Closed before the reward: the caller still hears that none was earned.
                if (pendingRewardCallback != null) {
                    // Closing before any reward answers false, matching the display-failure path.
                    pendingRewardCallback.onResult(false, false);
                }
                pendingRewardCallback = null;
                rewardedShowing = false;
            }

            @Override
            public void onRewardedVideoCompleted(final MaxAd ad) {
            }

            private void reloadRewarded() {
                rewarded.loadAd();
            }
        });

        // Load the first rewarded ad
        rewarded.loadAd();
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While the app-open ad is on screen, started activities are ignored, so currentActivity
        // stays on the one underneath.
        if (!appOpenManager.showing) {
            currentActivity = activity;
        }
    }

    @Override
    public void onPause() {

    }

    AdSize getBannerSize() {
        // Uses the default display's metrics to get the screen width in pixels.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to density-independent units; for example 1080 px at density 2.75 gives
        // 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size for the current screen width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    void requestConsent() {
        // Users are not flagged as age-restricted.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        // Set tag for under age of consent
        ConsentRequestParameters params =
                new ConsentRequestParameters.Builder()
                        .setTagForUnderAgeOfConsent(false)
                        .build();

        // Ask for the consent information up to date
        consentInfo = UserMessagingPlatform.getConsentInformation(activity);

        // Asynchronous: on success the form flow runs, and its dismissal may start the SDK.
        consentInfo.requestConsentInfoUpdate(
                activity,
                params,
                MaxAdManager.this::showConsentForm,
                formError -> {
                    // A failed update is only logged; the SDK then starts only if the check just
                    // below passes.
                    Log.w("ZenAds MAX", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }
        );

        // Checked right after the request, so consent stored in an earlier session starts the SDK
        // without waiting for the update; initialized prevents a second start.
        if (consentInfo.canRequestAds()) {
            initAppLovinSdk();
        }

    }


}
