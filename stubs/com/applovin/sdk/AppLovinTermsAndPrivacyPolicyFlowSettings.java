// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the terms and privacy-policy flow settings (no flow is shown).
package com.applovin.sdk;

import android.net.Uri;

public interface AppLovinTermsAndPrivacyPolicyFlowSettings {
    default void setEnabled(boolean enabled) {
    }

    default void setPrivacyPolicyUri(Uri uri) {
    }
}
