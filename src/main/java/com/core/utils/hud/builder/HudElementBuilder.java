/*
 * Chooses the image source by priority: a colour wins over a nine-patch, which wins over a plain
 * region.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Builds an Image from a region of the current atlas, a nine-patch of it, or a solid colour.
 */
public class HudElementBuilder extends HudBuilder<Image> {
    String region;
    Color color;
    int[] patch;

    public static HudElementBuilder create() {
        return new HudElementBuilder();
    }

    public HudElementBuilder region(String region) {
        this.region = region;
        return this;
    }

    public HudElementBuilder color(String hex, float alpha) {
        color = Color.valueOf(hex);
        // The given alpha replaces any alpha parsed from the hex string.
        color.a = alpha;
        return this;
    }

    public HudElementBuilder ninePatch(String region, int left, int right, int top, int bottom) {
        this.region = region;
        patch = new int[] {left, right, top, bottom};
        return this;
    }

    @Override
    public Image build() {
        Image image;
        if (color != null) {
            // The 1x1 white region comes from the static controller and is tinted by the colour;
            // its natural size is one by one, so size() sets the drawn area.
            image = new Image(controller.getWhite());
            image.setColor(color);
        } else if (patch != null) {
            // Stored as left, right, top, bottom; passed as top, right, bottom, left to match
            // loadNinePatch.
            image = new Image(resources.loadNinePatch(region, patch[2], patch[1], patch[3], patch[0]));
        } else {
            image = new Image(resources.loadTexture(region));
        }
        applyCommon(image);
        return image;
    }
}
