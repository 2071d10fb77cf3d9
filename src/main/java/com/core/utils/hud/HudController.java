/*
 * Serves the HUD builders' resource requests: atlas regions by name, bitmap fonts from the game's
 * storage, shader programs loaded once and cached by name, groups looked up by path in the HUD
 * root, and a lazily made white texel for solid fills. Default sizes are the HUD root's current
 * width and height.
 */
package com.core.utils.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.util.AssetLoader;
import com.core.utils.hud.resource.ResourceProvider;
import com.core.utils.loaders.ShaderProgramLoader;
import com.game.MainGame;

/**
 * Resources for the HUD builders: regions come from the atlas chosen with AssetLoader.useAtlas,
 * fonts by name without ".fnt", shaders from shaders/&lt;name&gt;/.
 */
public class HudController implements ResourceProvider {
    final HudManager hud;
    /**
     * Compiled shaders keyed by the name passed to loadShader, so every actor asking for the same
     * name shares one program.
     */
    final ObjectMap<String, ShaderProgram> shaders = new ObjectMap<>();
    TextureRegion white;
    public boolean debug;

    public HudController(HudManager hud) {
        this.hud = hud;
    }

    @Override
    public void setDebugInfo(String text) {
        Gdx.app.debug("HUD", text);
    }

    @Override
    public boolean isDebugEnabled() {
        return debug;
    }

    @Override
    public TextureRegion loadTexture(String path) {
        // findRegion returns null for a name the current atlas lacks, and callers receive that
        // null.
        return AssetLoader.getCurrentAtlas().findRegion(path);
    }

    @Override
    public ShaderProgram loadShader(String path) {
        if (path == null) return null;
        if (!shaders.containsKey(path)) {
            // Only the first request for a name reads the files; a repeat returns the cached
            // program.
            shaders.put(path, new ShaderProgramLoader(new InternalFileHandleResolver()).load(null, "shaders/" + path, null, null));
        }
        return shaders.get(path);
    }

    @Override
    public BitmapFont loadFont(String path) {
        return MainGame.getStorage().getFont(path + ".fnt");
    }

    @Override
    public Group loadGroup(String path) {
        return hud.find(path, Group.class);
    }

    @Override
    public Drawable loadDrawable(String path) {
        return new TextureRegionDrawable(loadTexture(path));
    }

    @Override
    public float getDefaultHeight() {
        return hud.getHeight();
    }

    @Override
    public float getDefaultWidth() {
        return hud.getWidth();
    }

    @Override
    public NinePatch loadNinePatch(String path, int top, int right, int bottom, int left) {
        // Takes insets as top, right, bottom, left and hands them to NinePatch in its left, right,
        // top, bottom order.
        return new NinePatch(loadTexture(path), left, right, top, bottom);
    }

    /**
     * A 1x1 white region that solid colour rectangles stretch and tint.
     */
    public TextureRegion getWhite() {
        if (white == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            white = new TextureRegion(new Texture(pixmap));
            // The texture keeps its own copy of the pixel once uploaded, so the pixmap can be
            // released right away.
            pixmap.dispose();
        }
        return white;
    }
}
