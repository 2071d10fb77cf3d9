/*
 * Creates the label from its font, scale and colour settings, then measures it before applyCommon
 * places it.
 */
package com.core.utils.hud.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Builds a Label sized to its text, or to the wrap width; the text is aligned like the label.
 */
public class HudLabelBuilder extends HudBuilder<Label> {
    String text = "";
    String font = "font_blank";
    float fontScale = 1f;
    float wrapWidth = -1f;
    Color fontColor = Color.WHITE;

    public static HudLabelBuilder create() {
        return new HudLabelBuilder();
    }

    public HudLabelBuilder text(String text) {
        this.text = text;
        return this;
    }

    public HudLabelBuilder font(String font) {
        this.font = font;
        return this;
    }

    public HudLabelBuilder fontScale(float fontScale) {
        this.fontScale = fontScale;
        return this;
    }

    public HudLabelBuilder fontColor(String hex) {
        fontColor = Color.valueOf(hex);
        return this;
    }

    public HudLabelBuilder wrap(boolean wrap, float width) {
        // Passing false clears any earlier width, returning to sizing by the text.
        wrapWidth = wrap ? width : -1f;
        return this;
    }

    @Override
    public Label build() {
        Label label = new Label(text, new Label.LabelStyle(resources.loadFont(font), fontColor));
        label.setFontScale(fontScale);
        // The same align both aligns the text inside the label and, in applyCommon, places the
        // label in its parent.
        label.setAlignment(align);
        label.setWrap(wrapWidth >= 0);
        label.setWidth(wrapWidth >= 0 ? wrapWidth : label.getPrefWidth());
        // Height is measured after the width is set, so wrapped text gets the height of all its
        // lines at that width; a later size() replaces both.
        label.setHeight(label.getPrefHeight());
        applyCommon(label);
        return label;
    }
}
