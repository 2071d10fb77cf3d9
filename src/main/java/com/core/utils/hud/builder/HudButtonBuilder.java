/*
 * Turns the stored region, font and offset settings into a button: the background, icon and label
 * are created from the builder's resources, the button is sized from its base image, the parts are
 * laid out against that size, and only then are the shared settings and click area applied.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.utils.hud.HudButton;
import com.core.utils.hud.HudGroup;

/**
 * Builds a HudButton the size of its background image, or of its icon when it has none. Icon,
 * badge and label are placed in it like children (see HudGroup.place).
 */
public class HudButtonBuilder extends HudBuilder<HudButton> {
    String image, icon, badge, labelText, labelFont;
    float iconX, iconY, badgeX, badgeY, labelX, labelY, labelScale = 1f;
    /**
     * Badge and label aligns default to zero, which HudGroup.place and setPosition both treat as
     * centred.
     */
    int iconAlign = Align.center, badgeAlign, labelAlign;
    boolean transform;

    public static HudButtonBuilder create() {
        return new HudButtonBuilder();
    }

    public HudButtonBuilder image(String image) {
        this.image = image;
        return this;
    }

    public HudButtonBuilder icon(String icon) {
        return icon(icon, 0f, 0f, Align.center);
    }

    public HudButtonBuilder icon(String icon, float x, float y, int align) {
        this.icon = icon;
        iconX = x;
        iconY = y;
        iconAlign = align;
        return this;
    }

    public HudButtonBuilder badge(String badge, float x, float y, int align) {
        this.badge = badge;
        badgeX = x;
        badgeY = y;
        badgeAlign = align;
        return this;
    }

    public HudButtonBuilder label(String text, String font, float x, float y, int align) {
        labelText = text;
        labelFont = font;
        labelX = x;
        labelY = y;
        labelAlign = align;
        return this;
    }

    public HudButtonBuilder labelScale(float labelScale) {
        this.labelScale = labelScale;
        return this;
    }

    /**
     * Scaling shows on a group only with transform on.
     */
    public HudButtonBuilder setTransform(boolean transform) {
        this.transform = transform;
        return this;
    }

    @Override
    public HudButton build() {
        Image background = image == null ? null : new Image(resources.loadTexture(image));
        Image iconImage = icon == null ? null : new Image(resources.loadTexture(icon));
        Label label = labelText == null ? null : new Label(labelText, new Label.LabelStyle(resources.loadFont(labelFont), Color.WHITE));
        HudButton button = new HudButton(background, iconImage, label);
        Image base = background != null ? background : iconImage;
        // With neither a background nor an icon the button stays at zero size unless size() sets
        // it in applyCommon.
        if (base != null) button.setSize(base.getWidth(), base.getHeight());
        // Placed after sizing, since right, top and centre aligns read the button's width and
        // height.
        if (iconImage != null) HudGroup.place(iconImage, button, iconX, iconY, iconAlign);
        // The badge joins after the other parts, so it draws over them.
        if (badge != null) button.addAt(new Image(resources.loadTexture(badge)), badgeX, badgeY, badgeAlign);
        if (label != null) {
            label.setFontScale(labelScale);
            // Sized after scaling so the preferred size reflects the scaled glyphs.
            label.setSize(label.getPrefWidth(), label.getPrefHeight());
            HudGroup.place(label, button, labelX, labelY, labelAlign);
        }
        button.setTransform(transform);
        // A size() value replaces the image-based size here, after the parts were placed against
        // the image size; they are not placed again.
        applyCommon(button);
        button.setStyle(clickStyle());
        return button;
    }
}
