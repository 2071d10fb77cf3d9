/*
 * Collects texture, shader, enabled-flag and shader-action settings and turns them into a
 * HudActor, loading the texture and shader through the shared resource provider only when build is
 * called.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.core.utils.hud.HudActor;
import com.core.utils.hud.resource.ShaderAction;

public class ImageBuilder extends HudBuilder<Image> {
    String texturePath;
    String fallbackPath;
    String shaderName;
    boolean enabled;
    ShaderAction shaderAction;

    public static ImageBuilder create() {
        return new ImageBuilder();
    }

    @Override
    public HudActor build() {
        // A texture path is needed for a usable actor; with none set, a bare HudActor is returned
        // with no shader, enabled flag, shader action or common settings applied.
        if (this.texturePath != null) {
            HudActor actor = new HudActor(resources.loadTexture(this.texturePath));
            // shaderName may still be null here; what loadShader returns for it is up to the
            // provider.
            actor.shader = resources.loadShader(this.shaderName);
            actor.enabled = this.enabled;
            actor.shaderAction = this.shaderAction;
            applyCommon(actor);
            return actor;
        }
        return new HudActor();
    }

    public ImageBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }


    public ImageBuilder setTexturePath(String imagePath) {
        fallbackPath = null;
        this.texturePath = imagePath;
        return this;
    }

    public ImageBuilder setShaderName(String shaderName) {
        this.shaderName = shaderName;
        return this;
    }

    public ImageBuilder setShaderAction(ShaderAction shaderAction) {
        this.shaderAction = shaderAction;
        return this;
    }
}
