package com.core.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.utils.loaders.EmbeddedMapLoader;
import com.core.utils.loaders.ShaderProgramLoader;
import com.core.utils.loaders.SkeletonAtlasLoader;
import com.game.MainGame;

/**
 * The game's asset storage: one AssetManager over the internal files. Folders: textureAtlas/
 * (atlases and skeletons), bitmapFont/, sounds/, music/, maps/ (name.tmx), lists/. Getters load
 * an asset at once when it is not loaded yet; load* methods only queue. The current atlas
 * (useAtlas) is where HUD builders look up bare region names.
 */
public class AssetLoader {
    /**
     * Static, so every AssetLoader instance shares this manager and its loaded assets.
     */
    static final AssetManager manager;
    static String currentAtlas;

    static {
        FileHandleResolver resolver = new InternalFileHandleResolver();
        manager = new AssetManager(resolver);
        // These loaders are set when the class is first used, before any load through it.
        // MainGame.getAdService() is read at that moment.
        manager.setLoader(TiledMap.class, new EmbeddedMapLoader(MainGame.getAdService(), resolver));
        manager.setLoader(ShaderProgram.class, new ShaderProgramLoader(resolver));
        manager.setLoader(SkeletonAtlasLoader.SkeletonAtlasData.class, new SkeletonAtlasLoader(resolver));
    }

    static <T> T getAsset(String path, Class<T> type, AssetLoaderParameters<T> params) {
        // Loading a path already held under another type makes the manager throw.
        if (!manager.isLoaded(path, type)) {
            manager.load(path, type, params);
        }
        // Blocks until this asset and its dependencies are in; returns at once when it is already
        // loaded.
        return manager.finishLoadingAsset(path);
    }

    static String atlasPath(String name) {
        return "textureAtlas/" + name + ".atlas";
    }

    public static void useAtlas(String name) {
        currentAtlas = name;
    }

    public static TextureAtlas getCurrentAtlas() {
        // Requires an earlier useAtlas call; otherwise the atlas name in the path is null.
        return getAsset(atlasPath(currentAtlas), TextureAtlas.class, null);
    }

    /**
     * Queues every asset named in lists/file, one path a line, by its extension (.png, .atlas,
     * .mp3 sound, else .tmx map).
     */
    public static void loadList(String file) {
        // trim below also drops the '\r' left on lines of a CRLF file; blank lines are skipped.
        for (String line : Gdx.files.internal("lists/" + file).readString().split("\n")) {
            String path = line.trim();
            if (path.isEmpty()) continue;
            // "maps/a.tmx" gives "tmx"; a path with no dot yields the whole path, which then falls
            // through to TiledMap.
            String ext = path.substring(path.lastIndexOf('.') + 1);
            // Every extension other than png, atlas and mp3 is queued as a TiledMap.
            Class<?> type = ext.equals("png") ? Texture.class : ext.equals("atlas") ? TextureAtlas.class
                    : ext.equals("mp3") ? Sound.class : TiledMap.class;
            manager.load(path, type);
        }
    }

    public boolean update() {
        // Loads a slice of the queue; returns true once everything queued is loaded. Call it every
        // frame while loading.
        return manager.update();
    }

    public boolean isFinished() {
        return manager.isFinished();
    }

    public AssetManager getManager() {
        return manager;
    }

    public void loadAtlas(String name) {
        manager.load(atlasPath(name), TextureAtlas.class);
    }

    public TextureRegion getRegion(String atlas, String region) {
        // findRegion returns null when the atlas has no region of that name.
        return getAsset(atlasPath(atlas), TextureAtlas.class, null).findRegion(region);
    }

    public void loadFont(String file, BitmapFontLoader.BitmapFontParameter params) {
        manager.load("bitmapFont/" + file, BitmapFont.class, params);
    }

    public BitmapFont getFont(String file) {
        return getAsset("bitmapFont/" + file, BitmapFont.class, null);
    }

    /**
     * key is the bundle's base path, such as "i18n/en" for i18n/en.properties.
     */
    public I18NBundle getBundle(String key) {
        return getAsset(key, I18NBundle.class, null);
    }

    public void loadTexture(String path) {
        manager.load(path, Texture.class);
    }

    public Texture getTexture(String path) {
        return getAsset(path, Texture.class, null);
    }

    public void loadTiledMap(String name) {
        manager.load("maps/" + name + ".tmx", TiledMap.class);
    }

    public TiledMap getTiledMap(String name) {
        return getAsset("maps/" + name + ".tmx", TiledMap.class, null);
    }

    public void loadSound(String name) {
        manager.load("sounds/" + name, Sound.class);
    }

    public Sound getSound(String name) {
        return getAsset("sounds/" + name, Sound.class, null);
    }

    public void loadMusic(String name) {
        manager.load("music/" + name, Music.class);
    }

    public Music getMusic(String name) {
        return getAsset("music/" + name, Music.class, null);
    }

    /**
     * Loads textureAtlas/base.json with its atlas textureAtlas/base.atlas; base is the skeleton
     * name, or the atlas name when that is empty.
     */
    public SkeletonAtlasLoader.SkeletonAtlasData loadSkeleton(String atlas, String skeleton) {
        // Atlas "hero" with skeleton "" loads textureAtlas/hero.json.
        String base = skeleton.isEmpty() ? atlas : skeleton;
        return getAsset("textureAtlas/" + base + ".json", SkeletonAtlasLoader.SkeletonAtlasData.class,
                new SkeletonAtlasLoader.SkeletonAtlasParameters());
    }

    /**
     * Releases an effect loaded through the manager; copies it does not hold are left alone.
     */
    public void unloadEffect(ParticleEffect effect) {
        // The manager returns null for an effect it did not load.
        String path = manager.getAssetFileName(effect);
        if (path != null) {
            // Drops one reference; the manager disposes the effect only when none are left.
            manager.unload(path);
        }
    }
}
