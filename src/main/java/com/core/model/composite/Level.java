package com.core.model.composite;

import com.badlogic.gdx.utils.IntMap;
import com.game.play.GameConfig;

/**
 * Progress: the highest unlocked campaign level and the state of each challenge level.
 */
public class Level {
    public static final int levelPerBg = 10;
    public static final int maxChapter = 5;
    public static final int maxLevel = 50;
    public static final int maxChallenge = 10;

    public int curLevel = 1;
    public boolean isUnlockChallenge;
    // challenge level -> lives left; a level not played yet has GameConfig.getLifeChallenge()
    IntMap<Integer> lifeChallenge = new IntMap<>();
    IntMap<Boolean> finishedChallenge = new IntMap<>();

    public int getLifeChallenge(int level) {
        // Reading does not store the default; only addLifeChallenge writes a value.
        return lifeChallenge.containsKey(level) ? lifeChallenge.get(level) : GameConfig.getLifeChallenge();
    }

    public void addLifeChallenge(int level, int delta) {
        // Starts from the default when the level has no entry yet: with a default of 3, a delta of
        // -1 stores 2.
        lifeChallenge.put(level, getLifeChallenge(level) + delta);
    }

    /**
     * With no lives left a challenge level opens only after a rewarded video.
     */
    public boolean isWatchAdsChallenge(int level) {
        // Lives can drop below zero; every value at or below zero needs the video.
        return getLifeChallenge(level) <= 0;
    }

    public void finishChallenge(int level) {
        finishedChallenge.put(level, true);
    }

    public boolean isFinishChallenge(int level) {
        // A level never finished reads false.
        return finishedChallenge.get(level, false);
    }
}
