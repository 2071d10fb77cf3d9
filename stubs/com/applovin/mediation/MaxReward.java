// Stand-in for the AppLovin MAX SDK 12.x (served as an AAR only, and not in 12.x): the reward of a rewarded ad.
package com.applovin.mediation;

public interface MaxReward {
}
