/*
 * Runs asset checks inside GameTestSupport.run after starting the app. The first test queues a
 * level's list file, blocks until the manager has loaded everything, then compares a region
 * fetched by atlas name with the same region taken from the current atlas. The second loads one
 * particle file, draws a ParticleActor built from it once between batch begin and end, and then
 * frees it.
 */
package com.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.GameTestSupport;
import com.game.MainGame;

import app.animation.particle.ParticleActor;

public class AssetLoaderTest {
    @Test
    public void aLevelListIsQueuedAndAnAtlasServesItsRegions() {
        GameTestSupport.start();
        GameTestSupport.run(() -> {
            AssetLoader storage = MainGame.getStorage();
            AssetLoader.loadList("map4.txt");
            // Blocks until every queued asset is loaded, so the isLoaded checks below are
            // reliable.
            storage.getManager().finishLoading();
            assertTrue(storage.getManager().isLoaded("platform/flip_mid.png", Texture.class));

            TextureRegion pause = storage.getRegion("play", "btn_pause");
            AssetLoader.useAtlas("play");
            TextureAtlas current = AssetLoader.getCurrentAtlas();
            // The two lookups are compared only by region width.
            assertEquals(current.findRegion("btn_pause").getRegionWidth(), pause.getRegionWidth());
            assertTrue(storage.getManager().isLoaded("textureAtlas/play.atlas", TextureAtlas.class));
        });
    }

    @Test
    public void anEffectLoadedFromItsFileDrawsInAnActorThatHasNoPool() {
        GameTestSupport.start();
        GameTestSupport.run(() -> {
            AssetManager manager = MainGame.getStorage().getManager();
            manager.finishLoadingAsset("particles/SuperStar");
            ParticleActor effect = new ParticleActor(manager.get("particles/SuperStar", ParticleEffect.class));
            Batch batch = ScreenUtil.getStage().getBatch();
            // The batch needs a begin/end pair around the draw call.
            batch.begin();
            effect.draw(batch, 1);
            batch.end();
            // The test passes if free does not throw for an actor built directly rather than taken
            // from a pool.
            effect.free();
        });
    }
}
