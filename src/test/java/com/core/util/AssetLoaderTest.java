package com.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.GameTestSupport;
import com.game.MainGame;

public class AssetLoaderTest {
    @Test
    public void aLevelListIsQueuedAndAnAtlasServesItsRegions() {
        GameTestSupport.start();
        GameTestSupport.run(() -> {
            AssetLoader storage = MainGame.getStorage();
            AssetLoader.loadList("map4.txt");
            storage.getManager().finishLoading();
            assertTrue(storage.getManager().isLoaded("platform/flip_mid.png", Texture.class));

            TextureRegion pause = storage.getRegion("play", "btn_pause");
            AssetLoader.useAtlas("play");
            TextureAtlas current = AssetLoader.getCurrentAtlas();
            assertEquals(current.findRegion("btn_pause").getRegionWidth(), pause.getRegionWidth());
            assertTrue(storage.getManager().isLoaded("textureAtlas/play.atlas", TextureAtlas.class));
        });
    }
}
