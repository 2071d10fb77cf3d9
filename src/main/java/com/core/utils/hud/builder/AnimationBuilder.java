package com.core.utils.hud.builder;

import app.animation.AnimationActor;

/**
 * Builds an AnimationActor; empty strings act as "not set" for tooltip and style.
 */
public class AnimationBuilder extends HudBuilder<AnimationActor> {
    String text = "";
    String actorName = "";
    String style = "";
    String tooltip = "";
    boolean bold;
    boolean enabled = true;
    float scale = 1;
    float padding = 0.1f;

    public static AnimationBuilder create() {
        return new AnimationBuilder();
    }


    public AnimationBuilder setStyle(String style) {
        this.style = style;
        return this;
    }

    @Override
    public AnimationActor build() {
        AnimationActor actor = new AnimationActor(actorName, text, enabled);
        // tooltip is handed to setSkin and applied only when non-empty, so the default "" keeps
        // the actor's own skin.
        if (!tooltip.isEmpty())
            actor.setSkin(tooltip);
        // Animation plays only when a style name is given; bold is passed along as the second
        // argument.
        if (!style.isEmpty())
            actor.playAnimation(style, bold);
        actor.setTimeScale(scale);
        // padding is used as the animation mix duration, default 0.1.
        actor.setMixDuration(padding);
        applyCommon(actor);
        return actor;
    }

    public AnimationBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }


    public AnimationBuilder setTooltip(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public AnimationBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public AnimationBuilder setName(String actorName) {
        this.actorName = actorName;
        return this;
    }
}
