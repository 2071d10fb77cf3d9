/*
 * Checks PreferencesSessionStore, which hands the loaded Session to a callback. One test changes
 * level, challenge, profile and setting fields, saves them, and loads them through a new store
 * with the same key. The other writes a truncated JSON string under its key and expects exactly
 * one callback carrying default values.
 */
package com.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.game.GameTestSupport;

import com.badlogic.gdx.Gdx;
import com.core.model.Session;

public class PreferencesSessionStoreTest {
    Session loaded;
    int calls;

    @Before
    public void startApp() {
        GameTestSupport.start();
    }

    @Test
    public void savedSessionLoadsBackFromThePreferences() {
        PreferencesSessionStore store = new PreferencesSessionStore("test.roundtrip");
        // The callback must run before load returns, because loaded is used on the next line.
        store.load(s -> loaded = s);
        loaded.level.curLevel = 12;
        loaded.level.addLifeChallenge(2, -3);
        loaded.level.finishChallenge(4);
        loaded.profile.money = 250;
        loaded.profile.openChest(7);
        loaded.setting.musicOn = false;
        store.save();

        // A new store instance, so the checked values have to come back from the saved
        // preferences.
        new PreferencesSessionStore("test.roundtrip").load(s -> loaded = s);

        assertEquals(12, loaded.level.curLevel);
        assertTrue(loaded.level.isWatchAdsChallenge(2));
        assertTrue(loaded.level.isFinishChallenge(4));
        assertEquals(250, loaded.profile.money);
        assertTrue(loaded.profile.chestIsOpen(7));
        assertFalse(loaded.setting.musicOn);
    }

    @Test
    public void dataThatDoesNotParseGivesTheDefaultSessionOnce() {
        // flush writes the unparseable JSON before the store reads it.
        Gdx.app.getPreferences("def").putString("test.broken", "{level:{curLevel:").flush();

        new PreferencesSessionStore("test.broken").load(s -> {
            loaded = s;
            calls++;
        });

        // Exactly one call, so a parse failure does not deliver a session besides the default one.
        assertEquals(1, calls);
        assertEquals(1, loaded.level.curLevel);
        assertTrue(loaded.setting.soundOn);
        assertEquals("i18n/en", loaded.setting.getI18nKey());
    }
}
