package com.core.utils.hud.builder;

import app.animation.AnimationActor;

/**
 * Builds an AnimationActor; empty strings act as "not set" for skin and animation.
 */
public class AnimationBuilder extends HudBuilder<AnimationActor> {
    String skeleton = "";
    String atlas = "";
    String animation = "";
    String skin = "";
    boolean loop;
    boolean touchToClick = true;
    float timeScale = 1;
    float mixDuration = 0.1f;

    public static AnimationBuilder create() {
        return new AnimationBuilder();
    }


    public AnimationBuilder setAnimation(String animation) {
        this.animation = animation;
        return this;
    }

    @Override
    public AnimationActor build() {
        // Touch-to-click stays on unless changed. The time scale of 1 and the mix duration of 0.1
        // are applied even when never set.
        AnimationActor actor = new AnimationActor(atlas, skeleton, touchToClick);
        // The skin is applied only when non-empty, so the default "" keeps the skeleton's own
        // skin.
        if (!skin.isEmpty())
            actor.setSkin(skin);
        // The animation plays only when a name is given.
        if (!animation.isEmpty())
            actor.playAnimation(animation, loop);
        actor.setTimeScale(timeScale);
        actor.setMixDuration(mixDuration);
        applyCommon(actor);
        return actor;
    }

    /**
     * The loop flag only matters together with a non-empty animation name.
     */
    public AnimationBuilder setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }


    public AnimationBuilder setSkin(String skin) {
        this.skin = skin;
        return this;
    }

    public AnimationBuilder setSkeleton(String skeleton) {
        this.skeleton = skeleton;
        return this;
    }

    public AnimationBuilder setAtlas(String atlas) {
        this.atlas = atlas;
        return this;
    }
}
