package com.core.model;

import com.badlogic.gdx.utils.IntMap;
import com.core.model.composite.Level;
import com.core.model.composite.Profile;

/**
 * Everything saved for the player, written and read as libGDX Json.
 */
public class Session {
    public Setting setting = new Setting();
    public Profile profile = new Profile();
    public Level level = new Level();
    public PlayData playData = new PlayData();
    public DailyGift dailyGift = new DailyGift();
    public Inventory inventory = new Inventory();

    public static Session ofDefault() {
        return new Session();
    }

    /**
     * Brings loaded progress back within the levels this version has.
     */
    public void reBalance() {
        // Clamps to 1..maxLevel: a saved 60 becomes 50, and 0 becomes 1.
        level.curLevel = Math.max(1, Math.min(level.curLevel, Level.maxLevel));
    }

    public static class Setting {
        /**
         * localeId indexes this array: 1 gives "en", 0 has no locale, and any other id throws.
         */
        static final String[] LOCALES = {null, "en"};
        public boolean soundOn = true, musicOn = true, vibrateOn = true;
        int localeId = 1;

        public void setLocaleId(int localeId) {
            this.localeId = localeId;
        }

        /**
         * The bundle path for AssetLoader.getBundle, "i18n/en" for locale 1.
         */
        public String getI18nKey() {
            return "i18n/" + LOCALES[localeId];
        }
    }

    /**
     * What happens in the level being played; reset when a level starts.
     */
    public static class PlayData {
        public int coin, bullet, heart, star, chest, hidden, diamond, score, time, totalTime, times_dead;
        public float time_remove_fog;
        public String reason_dead = "", id_skin_ingame = "";
        public boolean isTutorial, showFps;
        // support item id -> in use (fog removal, id 3, while its timer runs)
        public IntMap<Boolean> supportLight = new IntMap<>();

        public void reset() {
            // totalTime, showFps and id_skin_ingame are not reset, so they carry over from one
            // level to the next.
            coin = bullet = heart = star = chest = hidden = diamond = score = time = times_dead = 0;
            time_remove_fog = 0;
            reason_dead = "";
            isTutorial = false;
            supportLight.clear();
        }
    }

    public static class DailyGift {
        public int day;

        public void newDay() {
            // Only ever counts up; nothing here wraps it back to day 0.
            day++;
        }
    }

    public static class Inventory {
        // rewarded videos watched today
        public int timeWatch;

        public void resetTimeWatch() {
            // Clears the daily count of watched rewarded videos.
            timeWatch = 0;
        }
    }
}
