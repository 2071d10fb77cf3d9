/*
 * Builds the revive window that is registered as failed: a 650 by 350 group with a dark backdrop,
 * a layered frame, a header, a title, a level label, a watch-ad button and home and restart
 * buttons. The constructor registers the popup and binds its three buttons to a FailedHandler,
 * which receives their clicks. show scales the window in and reveals home and restart only after a
 * delay, while the watch-ad button stays visible the whole time.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.handler.FailedHandler;

public class RevivePopup extends Popup {
    Label levelLabel;

    public RevivePopup(){
        setOrigin(Align.center);
        AssetLoader.useAtlas("play");
        setSize(650, 350);

        // The backdrop is three screens wide and high and centred on the window, so it covers the
        // whole screen around the small popup.
        HudElementBuilder.create()
                .color("000000", 0.9f)
                .size(ScreenUtil.getScreenWidth()*3, ScreenUtil.getScreenHeight()*3)
                    .align(Align.center)
                    .addTo(this)
                .build();

        // The three nine-patches are added in order, so the background, the border line and the
        // inset panel (5 units smaller on each side) draw on top of one another in that sequence.
        HudElementBuilder.create()
                .ninePatch("window_bg", 16,16,16,16)
                    .size(getWidth(), getHeight())
                    .position(0, 0)
                    .align(Align.center)
                    .addTo(this)
                .build();

        HudElementBuilder.create()
                .ninePatch("window_borderline", 48,48,48,48)
                    .size(getWidth(), getHeight())
                    .position(0, 0)
                    .align(Align.center)
                    .addTo(this)
                .build();
        HudElementBuilder.create()
                .ninePatch("window_inside", 65,75, 70,70)
                    .size(getWidth()-10, getHeight()-10)
                    .position(0, 0)
                    .align(Align.center)
                    .addTo(this)
                .build();

        HudElementBuilder.create()
                .ninePatch("header", 97,98,25,25)
                .size(340, 76)
                .position(0, -40)
                .align(Align.center | Align.top)
                .addTo(this)
                .build();

        // The watch-ad button is a group of three images named watch_ad, so both find and the
        // failed/watch_ad binding reach it.
        GroupBuilder.create()
                .size(112, 112)
                    .children(
                            HudElementBuilder.create()
                                .region("btn_timebonus")
                                .align(Align.center),
                            HudElementBuilder.create()
                                .region("ic_play")
                                .position(5, 5)
                                .scale(0.8f)
                                .align(Align.center),
                            HudElementBuilder.create()
                                .region("watchads")
                                .position(-15, -20)
                                .align(Align.topRight))
                .position(0, -60)
                .align(Align.center)
                .name("watch_ad")
                .addTo(this)
                .build();

        // Transform is on so that the scale tweens in show and the press feedback are drawn; home
        // and restart share the same offsets but use opposite side alignments.
        HudButtonBuilder.create()
                .setTransform(true)
                .image("btn_home")
                    .position(80, -60)
                    .align(Align.center | Align.right)
                    .name("home")
                    .addTo(this)
                .build();

        HudButtonBuilder.create()
                .setTransform(true)
                .image("btn_replay2")
                .position(80, -60)
                .align(Align.center | Align.left)
                .name("restart")
                .addTo(this)
                .build();

        // setLevelText later replaces this text with the given level number.
        levelLabel = HudLabelBuilder.create()
                .text(bundle.get("level")+" 100")
                .fontColor("9A3E30")
                .font("font_blank")
                .position(0, 30)
                .align(Align.center | Align.top)
                .addTo(this)
                .build();
        HudLabelBuilder.create()
                .text("Watch an ad to continue from this point!")
                .fontColor("9A3E30")
                .fontScale(0.75f)
                .font("font_blank")
                .position(0, 60)
                .align(Align.center)
                .addTo(this)
                .build();
        HudLabelBuilder.create()
                .text("Revive?")
                .font("font_stroke")
                .position(0, -52)
                .align(Align.center | Align.top)
                .name("title")
                .addTo(this)
                .build();
        setupHandlers();
        addPressFeedback(find("home", Actor.class));
        addPressFeedback(find("restart", Actor.class));
        addPressFeedback(find("watch_ad", Actor.class));
    }

    private void showButtons() {
        setButtonsVisible(true);
    }

    /**
     * Hiding is immediate, while showing starts both buttons at scale 0 and grows them to full
     * size over 0.3 s.
     */
    private void setButtonsVisible(boolean visible) {
        Actor home = find("home", Actor.class);
        Actor replayBtn = find("restart", Actor.class);

        home.setVisible(visible);
        replayBtn.setVisible(visible);

        if (visible) {
            home.setScale(0);
            replayBtn.setScale(0);

            Interpolation animInterpolation = Interpolation.fastSlow;
            home.addAction(Actions.scaleTo(1, 1, 0.3f, animInterpolation));
            replayBtn.addAction(Actions.scaleTo(1, 1, 0.3f, animInterpolation));
        }
    }

    /**
     * Scales the whole window from 0 to 1 in 0.6 s at its current position instead of sliding like
     * Popup.show, then waits 1 s, so home and restart start growing 1.6 s after the call.
     */
    @Override
    public void show() {
        setButtonsVisible(false);

        Actor home = find("home", Actor.class);
        Actor replayBtn = find("restart", Actor.class);

        home.setVisible(false);
        replayBtn.setVisible(false);

        setScale(0);

        addAction(Actions.sequence(
                Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
                Actions.delay(1, Actions.run(() -> showButtons()))
        ));
    }

    /**
     * The popup is registered as failed first because all three bound paths start with that name.
     * Each construction registers again, and PlayScreen constructs this popup only once, behind
     * its initialized flag.
     */
    void setupHandlers(){
        MainGame.getHudStage().register("failed", this);
        MainGame.getHudStage().registerHandler("failedHandler", new FailedHandler(this));
        MainGame.getHudStage().bindEvent("failed/home", "failedHandler", "home", 0, null);
        MainGame.getHudStage().bindEvent("failed/restart", "failedHandler", "restart", 0, null);
        MainGame.getHudStage().bindEvent("failed/watch_ad", "failedHandler", "watch_ad", 0, null);
    }
    /**
     * Joins the bundle's level entry and the index with a space, so index 7 gives that word
     * followed by 7.
     */
    public void setLevelText(int levelIndex, int mode){
        levelLabel.setText(bundle.get("level")+" "+levelIndex);
    }
}
