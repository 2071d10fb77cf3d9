/*
 * Starts the game once and checks that boot lands on HomeScreen with a session whose language key
 * is "i18n/en".
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.game.screen.HomeScreen;

public class BootTest {
    @Test
    public void bootReachesHomeWithASession() {
        GameTestSupport.start();

        assertTrue(GameTestSupport.screen() instanceof HomeScreen);
        assertNotNull(GameTestSupport.session());
        assertEquals("i18n/en", GameTestSupport.session().setting.getI18nKey());
    }
}
