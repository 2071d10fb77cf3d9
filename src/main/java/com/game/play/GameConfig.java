/*
 * Reads tunable game settings from remote config through the ad service, and each getter fetches
 * one key with a hard-coded fallback on every call. Integers come from getRemoteInt, while floats
 * and booleans are fetched as strings and parsed here, so a malformed remote value shows up at the
 * call site. Boss behavior defaults come from a local table keyed exactly like the remote key, so
 * a remote value for a boss id replaces that table entry.
 */
package com.game.play;

import com.badlogic.gdx.utils.ObjectMap;
import com.game.MainGame;

public class GameConfig {
    public static int getLayoutConfig() { return MainGame.getAdService().getRemoteInt("getLayoutConfig", 1); };
    public static int getTimeRemoveFog() {
        return MainGame.getAdService().getRemoteInt("time_remove_fog", 30);
    };
    public static int getPlayTimeLv(int level) {
        return MainGame.getAdService().getRemoteInt("playTimeLv" + level, 300);
    }
    public static float getZoomMapScl() {
        // Float.parseFloat accepts the trailing f in the default 1.3f. A remote string that isn't
        // a number throws NumberFormatException instead of falling back.
        return Float.parseFloat(MainGame.getAdService().getRemoteString("getZoomMapScl", "1.3f"));
    }
    /**
     * The int from remote config widens to float, so the default is 2000.0.
     */
    public static float getTimeLoadingStage2() { return MainGame.getAdService().getRemoteInt("getTimeLoadingStage2", 2000); };
    public static int getLevelUnlockChallenge() { return MainGame.getAdService().getRemoteInt("getLevelUnlockChallenge", 40); };
    public static int getCoinCollect() { return MainGame.getAdService().getRemoteInt("coinCollect", 3); }
    /**
     * Boolean.parseBoolean yields true only for the text true in any letter case. Any other remote
     * string, a typo included, reads as false even where the default is true, and the same holds
     * for the other boolean getters.
     */
    public static boolean isItemTVEnabled() { return Boolean.parseBoolean(MainGame.getAdService().getRemoteString("enableItemTV", "true")); }
    public static int getTimeWaitLoading() { return MainGame.getAdService().getRemoteInt("timeWaitLoading", 2); }
    public static boolean isHack() { return Boolean.parseBoolean(MainGame.getAdService().getRemoteString("hack", "true")); }
    public static int getBulletCollect() { return MainGame.getAdService().getRemoteInt("bulletCollect", 5); }
    public static int getBulletBuy() { return MainGame.getAdService().getRemoteInt("bulletBuy", 10); }
    public static int getStartHP() { return MainGame.getAdService().getRemoteInt("startHP", 3); }
    public static int getLifeChallenge() { return MainGame.getAdService().getRemoteInt("getLifeChallenge", 3); }
    public static String getExtraItemObject(int num) { return MainGame.getAdService().getRemoteString("getExtraItemObject_" + num, "[]"); }
    /**
     * Key and local default share the v3_getBehaviorBoss_ prefix. Id 20 looks up
     * v3_getBehaviorBoss_20 and falls back to that table entry, while an id with no entry, such as
     * 5, falls back to an empty string.
     */
    public static String getBehaviorBoss(int id) { String key = "v3_getBehaviorBoss_" + id; return MainGame.getAdService().getRemoteString(key, behaviorBossTable.get(key, "")); }
    public static boolean isCheckRate() { return Boolean.parseBoolean(MainGame.getAdService().getRemoteString("checkRate", "false")); }
    public static boolean isTrackCustomAdRevenue() { return Boolean.parseBoolean(MainGame.getAdService().getRemoteString("trackCustomAdRevenue", "true")); }
    public static boolean isCheckCustomKey() { return Boolean.parseBoolean(MainGame.getAdService().getRemoteString("checkCustomKey", "true")); }
    public static int getLevelToShowFullscreen() { return MainGame.getAdService().getRemoteInt("levelToShowFullscreen", 5); }
    public static int getLevelShowRate() { return MainGame.getAdService().getRemoteInt("levelShowRate", 10); }
    public static int getRateGood() { return MainGame.getAdService().getRemoteInt("rateGood", 4); }

    public static final ObjectMap<String, String> unusedTable = new ObjectMap<String, String>() {
    };
    public static final ObjectMap<String, String> bossHpTable = new ObjectMap<String, String>() {
        {
            put("v3_getBossHP_7", "{\"noob\":1,\"normal\":2,\"pro\":2}");
            put("v3_getBossHP_15", "{\"noob\":2,\"normal\":2,\"pro\":3}");
            put("v3_getBossHP_22", "{\"noob\":2,\"normal\":3,\"pro\":4}");
            put("v3_getBossHP_30", "{\"noob\":2,\"normal\":3,\"pro\":4}");
            put("v3_getBossHP_37", "{\"noob\":3,\"normal\":3,\"pro\":4}");
            put("v3_getBossHP_45", "{\"noob\":3,\"normal\":4,\"pro\":5}");
            put("v3_getBossHP_52", "{\"noob\":4,\"normal\":4,\"pro\":5}");
            put("v3_getBossHP_60", "{\"noob\":4,\"normal\":5,\"pro\":5}");
        }
    };

    /**
     * Local defaults for getBehaviorBoss, filled by an instance initializer in an anonymous
     * subclass. Keys must match the full remote key, prefix included, or the lookup misses.
     */
    public static final ObjectMap<String, String> behaviorBossTable = new ObjectMap<String, String>() {
        {
            put("v3_getBehaviorBoss_10", "{\"Behavior_1\":10,\"Behavior_2\":10}");
            put("v3_getBehaviorBoss_20", "{\"Behavior_1\":10,\"Behavior_2\":10}");
            put("v3_getBehaviorBoss_30", "{\"Behavior_1\":10,\"Behavior_2\":10,\"Behavior_3\":10}");
            put("v3_getBehaviorBoss_40", "{\"Behavior_1\":10,\"Behavior_2\":10,\"Behavior_3\":10}");
        }
    };
}
