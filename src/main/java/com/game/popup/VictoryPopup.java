/*
 * Displays the level-clear window with level, resume and home buttons whose taps go to a
 * VictoryHandler. show hides the buttons and scales the window in. Once the 0.6 second scale-in
 * and a 0.1 second delay have both run, showRateIfNeeded pops the buttons in and may add the rate
 * popup. updateLevel rewrites the level label, sends the level to "chapterUIHandler" and saves the
 * session.
 */
package com.game.popup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.handler.VictoryHandler;
import com.game.play.GameConfig;

public class VictoryPopup extends Popup {
    /**
     * Kept as a field so updateLevel can rewrite the text after construction.
     */
    Label levelLabel;

    public VictoryPopup() {
        setTransform(false);
        setSize(450,300);
        setOrigin(Align.center);
        AssetLoader.useAtlas("play");

        // Background overlay
        HudElementBuilder.create().color("000000", 0.9f).size(ScreenUtil.getScreenWidth()*3, ScreenUtil.getScreenHeight()*3).align(Align.center).addTo(this).build();

        HudElementBuilder.create().ninePatch("window_bg",16,16,16,16).size(getWidth(), getHeight()).position(0,0).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_borderline",48,48,48,48).size(getWidth(),getHeight()).position(0,0).align(Align.center).addTo(this).build();
        HudElementBuilder.create().ninePatch("window_inside",65,75,70,70).size(getWidth()-10,getHeight()-10).position(0,0).align(Align.center).addTo(this).build();

        HudElementBuilder.create().ninePatch("header",97,98,25,25).size(340,76).position(0f, -40f).align(Align.center | Align.top).addTo(this).build();

        // The level and home buttons share an x offset of 55 but align left and right, so they
        // mirror each other around the centred resume button.
        HudButtonBuilder.create().image("btn_levelselect").position(55f,-30f).align(Align.center | Align.left).name("level").addTo(this).build();
        // The resume button is built with transform at scale 0.7, and setButtonsVisible grows it
        // back to 0.7 rather than to 1.
        HudButtonBuilder.create().setTransform(true).image("btn_play").position(0f,-30f).scale(0.7f).align(Align.center).name("resume").addTo(this).build();
        HudButtonBuilder.create().image("btn_home").position(55f,-30f).align(Align.center | Align.right).name("home").addTo(this).build();

        levelLabel = HudLabelBuilder.create().text(bundle.get("level")+" 100").fontColor("9A3E30").font("font_blank").position(0, 85).align(Align.center).addTo(this).build();
        HudLabelBuilder.create().text("Clear Level").font("font_stroke").fontScale(0.9f).position(0f,165).align(Align.center).name("title").addTo(this).build();

        registerHandlers();
    }

    /**
     * Shows the rate popup unless the profile has already rated. With rate checks on, it appears
     * on every multiple of getLevelShowRate; with checks off, only on that exact level. For
     * example, a rate level of 5 gives levels 5, 10, 15 in the first case and only 5 in the
     * second. An existing "rate" popup on the stage is reused before a new one is made.
     */
    private void showRateIfNeeded() {
        setButtonsVisible(true);
        // Transform was only needed for the scale-in, so it is switched off once the animation is
        // done.
        setTransform(false);
        boolean isRateLevelUnlocked = GameConfig.isCheckRate()
                && MainGame.getSession().level.curLevel % GameConfig.getLevelShowRate() == 0;
        if (isRateLevelUnlocked) {
            if (!MainGame.getSession().profile.isRate) {
                RatePopup rate = MainGame.getHudStage().find("rate", RatePopup.class);
                rate = rate == null ? new RatePopup() : rate;
                MainGame.getHudStage().addAt(rate, 0f, 0f, Align.center);
                MainGame.getAdService().setCustomKey("currentPopup", "rate");
            }
        }
        else if (MainGame.getSession().level.curLevel == GameConfig.getLevelShowRate() && !MainGame.getSession().profile.isRate) {
            RatePopup rate = MainGame.getHudStage().find("rate", RatePopup.class);
            rate = rate == null ? new RatePopup() : rate;
            MainGame.getHudStage().addAt(rate, 0f, 0f, Align.center);
            MainGame.getAdService().setCustomKey("currentPopup", "rate");
        }
    }

    @Override
    public void show() {
        // The buttons stay hidden during the window's scale-in and pop in afterwards from
        // showRateIfNeeded.
        setButtonsVisible(false);
        setScale(0);
        setTransform(true);
        addAction(Actions.sequence(Actions.scaleTo(1, 1, .6f, Interpolation.swingOut),
                Actions.delay(.1f, Actions.run(() -> showRateIfNeeded()))
        ));
    }

    private void setButtonsVisible(boolean isVisible) {
        Actor resumeBtn = find("resume",Actor.class);
        Actor levelBtn = find("level",Actor.class);
        Actor homeBtn = find("home",Actor.class);

        homeBtn.setVisible(isVisible);
        levelBtn.setVisible(isVisible);
        resumeBtn.setVisible(isVisible);

        if (isVisible) {
            // Every button restarts from scale 0 and grows over 0.3 seconds. Resume's target of
            // 0.7 matches its built scale.
            resumeBtn.setScale(0);
            levelBtn.setScale(0);
            homeBtn.setScale(0);

            Interpolation itp = Interpolation.fastSlow;
            float dur = .3f;

            resumeBtn.addAction(Actions.scaleTo(.7f, .7f, dur, itp));
            levelBtn.addAction(Actions.scaleTo(1,1, dur, itp));
            homeBtn.addAction(Actions.scaleTo(1,1, dur, itp));
        }
    }

    void registerHandlers() {
        MainGame.getHudStage().register("victory", this);
        // The handler is given this popup. The "home", "resume" and "level" taps are resolved
        // there, not in this class.
        MainGame.getHudStage().registerHandler("victoryHandler", new VictoryHandler(this));
        MainGame.getHudStage().bindEvent("victory/home", "victoryHandler", "home", 0, null);
        MainGame.getHudStage().bindEvent("victory/resume", "victoryHandler", "resume", 0, null);
        MainGame.getHudStage().bindEvent("victory/level", "victoryHandler", "level", 0, null);
    }

    /**
     * isChallenge swaps the prefix, so (12, true) gives "Challenge 12". The prefix here is literal
     * text, while the constructor used the bundle's "level" string. The level also goes as the key
     * of an "updateLevel" event to "chapterUIHandler", and then the session is saved.
     */
    public void updateLevel(int level, boolean isChallenge) {
        String lb = isChallenge ? "Challenge" : "Level";
        levelLabel.setText(lb+" "+level);
        MainGame.getHudStage().sendEvent("chapterUIHandler", "updateLevel", level, null);
        MainGame.saveSession();
    }
}
