// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the banner view. It loads nothing and reports nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {
    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setListener(MaxAdViewAdListener listener) {
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
    }
}
