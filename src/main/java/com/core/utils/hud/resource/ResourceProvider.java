/*
 * Supplies what HUD builders need at build time: assets loaded by path, the default group size,
 * and a debug switch with a place to show debug text. GroupBuilder checks isDebugEnabled to decide
 * whether hovered children report their path through setDebugInfo.
 */
package com.core.utils.hud.resource;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface ResourceProvider {
    void setDebugInfo(String text);

    boolean isDebugEnabled();

    TextureRegion loadTexture(String path);

    ShaderProgram loadShader(String path);

    BitmapFont loadFont(String path);

    Group loadGroup(String path);

    Drawable loadDrawable(String path);

    /**
     * GroupBuilder uses getDefaultHeight as the automatic height and getDefaultWidth as the
     * automatic width.
     */
    float getDefaultHeight();

    float getDefaultWidth();

    NinePatch loadNinePatch(String path, int top, int right, int bottom, int left);
}
