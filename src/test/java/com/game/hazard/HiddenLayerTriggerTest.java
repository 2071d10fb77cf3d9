/*
 * Checks that the hidden area of Map_1_8 dims its layers. Each test reaches live play through
 * AdBonusItemTest.play(), moves the player by setting the body position, and reads layer opacity
 * on the render thread. The @After step returns to the home screen and waits up to 60 s.
 */
package com.game.hazard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.maps.MapLayer;
import com.game.GameTestSupport;
import com.game.MainGame;
import com.game.play.LevelController;
import com.game.screen.HomeScreen;

/** The hidden area of Map_1_8 (x 10 to 14): its HiddenGraphic layers dim while the player is inside. */
public class HiddenLayerTriggerTest {
    @Before
    public void start() {
        GameTestSupport.start();
        // play() sets curLevel, starts level 8 and waits for play to resume; the bonus item it
        // returns is not needed here.
        AdBonusItemTest.play();
    }

    @After
    public void home() {
        GameTestSupport.run(() -> {
            MainGame.getStartScreen().goToScreen(MainGame.getHomeScreen());
            MainGame.getRootScreen().switchScreen(MainGame.getStartScreen());
        });
        GameTestSupport.waitUntil(() -> MainGame.getRootScreen() instanceof HomeScreen, 60);
    }

    static void assertOpacity(float opacity, MapLayer... layers) {
        // Half a second lets the opacity settle before it is read. Each layer's name is the
        // assertion message, so a failure names the layer that did not match within 0.01.
        GameTestSupport.sleep(500);
        for (MapLayer layer : layers) assertEquals(layer.getName(), opacity, GameTestSupport.call(layer::getOpacity), 0.01f);
    }

    @Test
    public void everyHiddenLayerDimsInsideAndComesBackOnLeavingEvenTransformed() {
        // a numbered layer beside the map's unnumbered one
        MapLayer first = GameTestSupport.call(() -> LevelController.getGameMap().getLayer("HiddenGraphic"));
        // An empty layer named HiddenGraphic1 is added to the live map; it only dims if layers
        // with a number after the name are found as well.
        MapLayer second = new MapLayer();
        second.setName("HiddenGraphic1");
        GameTestSupport.run(() -> LevelController.getGameMap().getMap().getLayers().add(second));
        // x 11 lies inside the hidden span from 10 to 14.
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(11, 2.1f));
        assertOpacity(0.1f, first, second);
        // grown inside, then out
        GameTestSupport.run(() -> LevelController.getPlayer().tryPowerUp(true));
        GameTestSupport.run(() -> LevelController.getPlayer().setBodyPosition(16, 2.1f));
        assertOpacity(1, first, second);
        assertFalse(GameTestSupport.call(() -> LevelController.getPlayer().isInHiddenArea()));
    }
}
