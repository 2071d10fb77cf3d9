/*
 * Keeps a static registry of particle pools, one per effect file. The constructor queues the
 * effect and its atlas on the game's asset manager and registers the pool, and get looks it up by
 * name. spawn takes a pooled actor, resets it, scales its position for map layers and attaches it.
 * Creating an actor finishes loading the effect if it is not loaded yet, so the first spawn may
 * block.
 */
package app.animation.particle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.core.util.ActorGroup;
import com.game.MainGame;
import com.game.play.MapController;

/**
 * Pool of ParticleActors for one effect file ("particles/<name>", images from atlas
 * "textureAtlas/<atlas>.atlas"), registered by name when built.
 */
public class EffectFactory extends Pool<ParticleActor> {
    /**
     * Keyed by the bare effect file name without the particles/ prefix; a second factory for the
     * same name replaces the first.
     */
    private static final ObjectMap<String, EffectFactory> factories = new ObjectMap<>();
    private final String path;

    public EffectFactory(String effectFile, String atlas, int initialCapacity, int max) {
        super(initialCapacity, max);
        path = "particles/" + effectFile;
        ParticleEffectLoader.ParticleEffectParameter param = new ParticleEffectLoader.ParticleEffectParameter();
        param.atlasFile = "textureAtlas/" + atlas + ".atlas";
        MainGame.getStorage().getManager().load(path, ParticleEffect.class, param);
        factories.put(effectFile, this);
    }

    public static EffectFactory get(String name) {
        return factories.get(name);
    }

    /**
     * Map layer groups are scaled 1/pixelsPerUnit, so x and y are world units there; any other
     * parent takes them as its own coordinates.
     */
    public ParticleActor spawn(Group parent, float x, float y) {
        ParticleActor effect = obtain();
        effect.setPool(this);
        effect.reset();
        // Example: with pixelsPerUnit 32, spawning at (2, 3) on a map layer gives (64, 96), which
        // the group's 1/32 scale brings back to world units.
        float scale = parent instanceof ActorGroup ? MapController.pixelsPerUnit : 1f;
        effect.setPosition(x * scale, y * scale);
        parent.addActor(effect);
        return effect;
    }

    public boolean isLocal() {
        return false;
    }

    @Override
    protected ParticleActor newObject() {
        AssetManager manager = MainGame.getStorage().getManager();
        // Blocks until the queued effect is loaded, because AssetManager.get throws for an asset
        // that is not loaded yet.
        if (!manager.isLoaded(path)) manager.finishLoadingAsset(path);
        return new ParticleActor(manager.get(path, ParticleEffect.class));
    }

    @Override
    protected void reset(ParticleActor effect) {
        // Pool.free calls this, so a freed actor leaves its parent and stops drawing before it
        // waits in the pool.
        effect.remove();
        super.reset(effect);
    }
}
