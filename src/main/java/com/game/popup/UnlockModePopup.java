/*
 * Shows a full-screen notice that challenge mode is unlocked, with a particle burst over a central
 * card, and closes on a tap on the dark overlay. The overlay is the child named "hide". The card,
 * the caption and the effect are untouchable, so taps fall through to the "unlockMode/hide"
 * binding. show scales the popup in from zero and then turns transform off again.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import app.animation.particle.EffectFactory;

public class UnlockModePopup extends Popup implements ActorCallback {

    public UnlockModePopup() {
        setTransform(false);
        setOrigin(Align.center);
        setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
        AssetLoader.useAtlas("ui");
        // Background overlay
        HudElementBuilder.create().color("000000", 0.9f).size(ScreenUtil.getScreenWidth()*3, ScreenUtil.getScreenHeight()*3).align(Align.center).addTo(this).name("hide").build();
        GroupBuilder.create().size(484,508).children(
                HudElementBuilder.create().region("board_challengingmode").align(Align.center).scale(0.95f)
                , HudElementBuilder.create().color("000000", 0.6f).size(446,135).position(0,19).align(Align.center | Align.bottom).name("ov")
                , HudElementBuilder.create().ninePatch("window_borderline",48,48,48,48).size(484,508).align(Align.center)
                , HudLabelBuilder.create().text("CHALLENGE").font("font_stroke").fontScale(0.9f).position(0,-120).align(Align.center).name("title")
                , HudLabelBuilder.create().text("BRACE YOURSELF TO TAKE ON\nHIGHER LEVEL OF CHALLENGE").font("font_stroke").fontScale(0.37f).position(-5,-180).align(Align.center).name("lb")
        ).name("challenge").place(0,50, Align.center).touchable(false).addTo(this).build();

        HudLabelBuilder.create().text("YOU HAVE UNLOCKED CHALLENGE MODE").font("font_stroke").place(0,-250, Align.center).touchable(false).addTo(this).build();

        Actor actor = find("challenge",Actor.class);
        // The effect is spawned at the card's centre, computed from the card's position after
        // place. It is scaled ten times and made untouchable so it cannot block the overlay tap.
        Actor effect = EffectFactory.get("new_item.p").spawn(this, actor.getX()+ actor.getWidth()/2,  actor.getY() + actor.getHeight()/2);
        effect.setScale(10f,10f);
        effect.setTouchable(Touchable.disabled);
        registerHandlers();
    }

    /**
     * Runs after the scale-in finishes. Transform is only needed while the popup is scaling.
     */
    private void resetTransform() {
        setTransform(false);
    }

    @Override
    public void accept(Actor actor, String event, int key, Object extra) {
        switch (event) {
            case "show":
                setX(0);
                MainGame.getHudStage().addAt(this, 0, 0, Align.center);
                show();
                break;
            case "hide":
                SoundPlayer.playSound("u_click.mp3");
                remove();
                break;
        }
    }

    @Override
    public void show() {
        // Replaces the base show. It starts at scale 0 with transform on so the 0.6 second
        // swing-out scale reaches the children, then turns transform off 0.1 seconds later.
        setScale(0);
        setTransform(true);
        addAction(Actions.sequence(Actions.scaleTo(1, 1, .6f, Interpolation.swingOut),
                Actions.delay(.1f, Actions.run(() -> resetTransform()))));
    }

    void registerHandlers() {
        MainGame.getHudStage().register("unlockMode", this);
        MainGame.getHudStage().registerHandler("unlockModeHandler", this);
        MainGame.getHudStage().bindEvent("unlockMode/hide", "unlockModeHandler", "hide", 0, null);
    }
}
