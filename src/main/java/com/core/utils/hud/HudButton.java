package com.core.utils.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Button group of a background image with an optional icon and label; any part may be null.
 */
public class HudButton extends HudGroup {
    final Image background;
    final Image icon;
    final Label label;

    public HudButton(Image background, Image icon, Label label) {
        this.background = background;
        this.icon = icon;
        this.label = label;
        // Parts are added in this order, so the label draws over the icon and the icon over the
        // background. Null parts are skipped and take no child slot.
        for (Actor part : new Actor[] {background, icon, label}) {
            if (part != null) addActor(part);
        }
    }

    public Label getLabel() {
        return label;
    }

    public Image getBackground() {
        return background;
    }

    public Image getIcon() {
        return icon;
    }
}
