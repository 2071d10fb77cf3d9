// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): privacy flags (kept nowhere).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
