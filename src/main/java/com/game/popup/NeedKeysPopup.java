/*
 * Builds a 560x360 popup out of HUD builders. Children are added in this order: a screen dimmer,
 * three stacked window layers, a header, a title, a key icon, a prompt and two named buttons. The
 * popup then registers itself and a NeedKeysHandler with the HUD stage and binds each button's
 * event to an action name on that handler. The names given with name() are the ones that find and
 * the "needKeys/..." event paths refer to.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.handler.NeedKeysHandler;

/**
 * Offer of a chest key for a rewarded ad, registered as "needKeys", with watch-ad and close
 * buttons wired to NeedKeysHandler.
 */
public class NeedKeysPopup extends Popup {

    public NeedKeysPopup() {
        setSize(560, 360);
        // Makes "play" the current atlas while the region and nine-patch names below are given.
        AssetLoader.useAtlas("play");

        // Black at 80% alpha, as wide as the screen and three screens high, centred on the popup
        // so it dims everything behind it.
        HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16, 16).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();
        // Children draw in the order they are added, so this inner layer sits over the background
        // and border. It is 10 px smaller in each direction, leaving 5 px on every side.
        HudElementBuilder.create().ninePatch("window_inside", 65, 75, 70, 70).size(getWidth() - 10, getHeight() - 10).position(0, 0).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("header", 97, 98, 25, 25).size(380, 76).position(0, -40).align(Align.center | Align.top).addTo(this).build();
        // Its name "hide" is what the event path at the bind below and the later find use.
        HudElementBuilder.create().region("btn_close").scale(1.3f).place(-5f, -5f, Align.topRight).addTo(this).name("hide").build();
        HudLabelBuilder.create().text("Golden Chest").font("font_stroke").fontScale(0.9f).position(0, -50).align(Align.center | Align.top).addTo(this).build();

        HudElementBuilder.create().region("key-G").scale(1.5f).origin(Align.center).position(0, 40).align(Align.center).addTo(this).build();
        HudLabelBuilder.create().text("Watch an ad to get a key!").fontColor("9A3E30").fontScale(0.75f).font("font_blank").position(0, -25).align(Align.center).addTo(this).build();
        // Named "watch_ad" for the matching event binding and press feedback.
        HudButtonBuilder.create().setTransform(true).image("btn_watchads").label("Get key", "font_stroke", 28, 10, Align.center).labelScale(0.6f)
                .icon("ic_ads", 10, 2, Align.center | Align.left).position(0, 40).align(Align.center | Align.bottom).name("watch_ad").addTo(this).build();

        // The event paths below are formed from this registered name and the child names.
        MainGame.getHudStage().register("needKeys", this);
        MainGame.getHudStage().registerHandler("needKeysHandler", new NeedKeysHandler(this));
        MainGame.getHudStage().bindEvent("needKeys/hide", "needKeysHandler", "hide", 0, null);
        MainGame.getHudStage().bindEvent("needKeys/watch_ad", "needKeysHandler", "watch_ad", 0, null);
        setTransform(false);
        // The feedback scale matches the 1.3 scale the close button was built with.
        addPressFeedbackScaled(find("hide", Actor.class), 1.3f);
        addPressFeedback(find("watch_ad", Actor.class));
    }
}
