/*
 * Draws an image through an optional shader: while enabled and a shader is set, draw swaps the
 * batch's shader in, lets shaderAction set its uniforms, draws, and swaps back; otherwise it draws
 * normally. setGrayed supplies a grayscale shader on first use.
 */
package com.core.utils.hud;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.resource.ShaderAction;

/**
 * Image drawn through its own shader while enabled; the shader action sets the uniforms.
 */
public class HudActor extends Image {
    public ShaderProgram shader;
    public boolean enabled;
    public ShaderAction shaderAction;

    public HudActor() {
    }

    public HudActor(TextureRegion region) {
        super(region);
    }

    /**
     * Needs HudBuilder.controller to be set when no shader is held yet; a shader already assigned,
     * together with its action, is kept and only switched on or off.
     */
    public void setGrayed(boolean grayed) {
        if (shader == null) {
            shader = HudBuilder.controller.loadShader("grayscale");
            shaderAction = s -> s.setUniformf("u_grayness", 0.7f);
        }
        enabled = grayed;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!enabled || shader == null) {
            super.draw(batch, parentAlpha);
            return;
        }
        batch.setShader(shader);
        if (shaderAction != null) shaderAction.apply(shader);
        super.draw(batch, parentAlpha);
        // Null puts the batch back on its default shader, so the actors drawn after this one are
        // unaffected.
        batch.setShader(null);
    }
}
