package com.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;

import app.platform.AdCallbacks;

import java.util.Date;

/**
 * Holds at most one loaded app-open ad for one ad unit. The loading and showing flags keep it to a
 * single load and a single show at a time.
 */
class AppOpenAdManager {
    private static final String TAG = "AppOpenAdManager";

    Activity activity;
    private AppOpenAd appOpenAd = null;
    public boolean loading = false;
    public boolean showing = false;
    private long loadTime = 0;
    String adUnitId;
    AdCallbacks.RevenueListener revenueCallback;
    private ConsentInformation consentInformation;

    public AppOpenAdManager(Activity activity, String adUnitId, AdCallbacks.RevenueListener revenueCallback) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.revenueCallback = revenueCallback;
    }

    /**
     * The age is measured from loadTime. For example, hours = 4 gives a window of 14,400,000 ms.
     * While loadTime is 0 the age is huge, so this returns false.
     */
    private boolean isLoadedWithinHours(long hours) {
        // Kiểm tra xem đối tượng Ad có được load trong khoảng thời gian 'hours' không.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    /**
     * Check that appOpenAd is not null and that it was loaded less than 4 hours ago
     */
    public boolean isAdAvailable() {
        // An ad older than 4 hours counts as unavailable, and the next loadAd call replaces it.
        return appOpenAd != null && isLoadedWithinHours(4);
    }

    /**
     * Does nothing while a load is in flight or a fresh ad is held. So it can be called freely
     * from every dismiss or failure path.
     */
    public void loadAd(Context context) {
        // Không load ad nếu đang load hoặc có ad hợp lệ
        if (loading || isAdAvailable()) {
            return;
        }

        // Set before the asynchronous load starts, so repeated calls return early until a load
        // callback clears it.
        loading = true;

        // Cờ loadTime sẽ được đặt trong onAdLoaded().
        // Khởi tạo load callback
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(context, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(AppOpenAd ad) {
                // Set loading to false when ad finishes loading.
                appOpenAd = ad;
                // Cleared in both the success and the failure callback, so a failed load never
                // blocks later loads.
                loading = false;

                // Set loadTime to the time when the ad finished loading
                loadTime = (new Date()).getTime();
                // The paid-event listener belongs to this ad object, so it is attached again for
                // every newly loaded ad.
                appOpenAd.setOnPaidEventListener(adValue -> reportRevenue(adValue));
                Log.d(TAG, "onAdLoaded.");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
            }

            private void reportRevenue(AdValue adValue) {
                if (revenueCallback != null) {
                    long micro = adValue.getValueMicros();
                    Log.d("ZenAds", "rev appopen");
                    revenueCallback.onRevenue(micro, adValue.getCurrencyCode(), "appopen");
                }
            }
        });
    }

    public void setConsentInformation(ConsentInformation consentInfo) {
        this.consentInformation = consentInfo;
    }

    /**
     * Shows the held ad and calls callback.onReady once it is dismissed or fails to show. Without
     * a ready ad it calls onReady at once. If an ad is already showing it returns without calling
     * the callback at all.
     */
    public void showAdIfAvailable(
            final Activity activity,
            final AndroidLauncher.InitCallback callback) {
        // Đừng hiển thị quảng cáo nếu quảng cáo đã hiển thị.
        if (showing) {
            Log.d(TAG, "The app open ad is already showing.");
            return;
        }

        // Nếu chưa sẵn sàng, bỏ qua.
        if (!isAdAvailable()) {
            Log.d(TAG, "The app open ad is not ready yet.");
            callback.onReady();
            // A null consent object counts as permission to request ads.
            if (consentInformation == null || consentInformation.canRequestAds()) {
                loadAd(this.activity);
            }

            return;
        }

        Log.d(TAG, "Will show ad.");

        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Đặt appOpenAd thành null để báo hiệu rằng nó không còn khả dụng nữa.
                        appOpenAd = null;
                        showing = false;
                        Log.d(TAG, "onAdDismissedFullScreenContent.");

                        // Gọi callback để tiếp tục
                        callback.onReady();

                        // Tải quảng cáo mới sau khi quảng cáo bị đóng.
                        if (consentInformation == null || consentInformation.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Bỏ qua để lần sau nó sẽ tải một Ad mới.
                        appOpenAd = null;
                        showing = false;
                        Log.d(TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());

                        // Gọi callback để tiếp tục
                        callback.onReady();

                        // Tải Ad mới.
                        if (consentInformation == null || consentInformation.canRequestAds()) {
                            loadAd(activity);
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Đừng load lại trong lúc hiển thị.
                        Log.d(TAG, "onAdShowedFullScreenContent.");
                    }
                });
        // Set before show() so that a second call made during display returns early.
        showing = true;
        appOpenAd.show(activity);
    }
}
