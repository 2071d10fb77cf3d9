// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the SDK settings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    private final AppLovinTermsAndPrivacyPolicyFlowSettings flowSettings = new AppLovinTermsAndPrivacyPolicyFlowSettings() {
    };

    public AppLovinSdkSettings(Context context) {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return flowSettings;
    }
}
