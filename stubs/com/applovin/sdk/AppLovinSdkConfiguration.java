// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the configuration the SDK starts with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
