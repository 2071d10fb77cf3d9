/*
 * Checks Level's challenge bookkeeping on a fresh Level per test, after GameTestSupport.start
 * boots the app. One test takes a challenge's lives from the configured default down to zero and
 * back up to one. The other finishes one challenge id and checks that its neighbour stays
 * unfinished.
 */
package com.core.model.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameTestSupport;

import com.game.play.GameConfig;

public class LevelTest {
    Level level = new Level();

    @Before
    public void startApp() {
        GameTestSupport.start();
    }

    @Test
    public void challengeNeedsAnAdOnlyWhenItsLivesAreSpent() {
        assertEquals(GameConfig.getLifeChallenge(), level.getLifeChallenge(3));
        assertFalse(level.isWatchAdsChallenge(3));

        // Spending every life of challenge 3 makes only that challenge need an ad.
        level.addLifeChallenge(3, -GameConfig.getLifeChallenge());
        assertTrue(level.isWatchAdsChallenge(3));
        assertFalse(level.isWatchAdsChallenge(4));

        // A single regained life is enough to lift the ad requirement.
        level.addLifeChallenge(3, 1);
        assertFalse(level.isWatchAdsChallenge(3));
    }

    @Test
    public void finishingOneChallengeLeavesTheOthersOpen() {
        level.finishChallenge(5);

        assertTrue(level.isFinishChallenge(5));
        assertFalse(level.isFinishChallenge(6));
    }
}
