package com.game.play;

import com.badlogic.gdx.utils.ObjectMap;
import com.game.MainGame;

public class GameConfig {
    /**
     * Each getter reads the remote value on every call, with the shown default used when the key
     * is absent.
     */
    public static int getLayoutConfig() { return MainGame.getAdService().getInt("getLayoutConfig", 1); };
    public static int getTimeRemoveFog() {
        return MainGame.getAdService().getInt("time_remove_fog", 30);
    };
    public static int getPlayTimeLv(int level) {
        return MainGame.getAdService().getInt("playTimeLv" + level, 300);
    }
    public static float getZoomMapScl() {
        // The value is parsed as a float, so a stored string that is not numeric throws
        // NumberFormatException. The "f" suffix in the default is accepted by parseFloat.
        return Float.parseFloat(MainGame.getAdService().getString("getZoomMapScl", "1.3f"));
    }
    public static float getTimeLoadingStage2() { return MainGame.getAdService().getInt("getTimeLoadingStage2", 2000); };
    public static int getLevelUnlockChallenge() { return MainGame.getAdService().getInt("getLevelUnlockChallenge", 40); };
    public static int getCoinCollect() { return MainGame.getAdService().getInt("coinCollect", 3); }
    /**
     * Any value other than a case-insensitive "true" gives false.
     */
    public static boolean isItemTVEnabled() { return Boolean.parseBoolean(MainGame.getAdService().getString("enableItemTV", "true")); }
    public static int getTimeWaitLoading() { return MainGame.getAdService().getInt("timeWaitLoading", 2); }
    public static boolean isHack() { return Boolean.parseBoolean(MainGame.getAdService().getString("hack", "true")); }
    public static int getBulletCollect() { return MainGame.getAdService().getInt("bulletCollect", 5); }
    public static int getBulletBuy() { return MainGame.getAdService().getInt("bulletBuy", 10); }
    public static int getStartHP() { return MainGame.getAdService().getInt("startHP", 3); }
    public static int getLifeChallenge() { return MainGame.getAdService().getInt("getLifeChallenge", 3); }
    public static String getExtraItemObject(int num) { return MainGame.getAdService().getString("getExtraItemObject_" + num, "[]"); }
    /**
     * The remote value comes first. The local table is used next, keyed by the same
     * "v3_getBehaviorBoss_" + id name. Ids missing from the table give "".
     */
    public static String getBehaviorBoss(int id) { String key = "v3_getBehaviorBoss_" + id; return MainGame.getAdService().getString(key, behaviorBossTable.get(key, "")); }
    public static boolean isCheckRate() { return Boolean.parseBoolean(MainGame.getAdService().getString("checkRate", "false")); }
    public static boolean isTrackCustomAdRevenue() { return Boolean.parseBoolean(MainGame.getAdService().getString("trackCustomAdRevenue", "true")); }
    public static boolean isCheckCustomKey() { return Boolean.parseBoolean(MainGame.getAdService().getString("checkCustomKey", "true")); }
    public static int getLevelToShowFullscreen() { return MainGame.getAdService().getInt("levelToShowFullscreen", 5); }
    public static int getLevelShowRate() { return MainGame.getAdService().getInt("levelShowRate", 10); }
    public static int getRateGood() { return MainGame.getAdService().getInt("rateGood", 4); }

    public static final ObjectMap<String, String> unusedTable = new ObjectMap<String, String>() {
    };
    /**
     * Keys are boss levels, and each value holds JSON hit points per difficulty.
     */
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
     * Only ids 10, 20, 30 and 40 have a local default here.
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
