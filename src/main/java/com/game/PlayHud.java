/*
 * Builds and drives the in-level HUD. The constructor builds a named actor tree on the HUD stage,
 * fetches its parts by name or slash path, and registers both the tree and this object so the
 * stage can route string events to accept. Other game code changes the HUD through those events,
 * passing an int and an object whose type depends on the event. Button listeners turn touches into
 * held flags on the play screen and into calls on the level's player. The ad-break overlay opened
 * by showFullScreen advances only while updateAdBreakAnimation is called each frame.
 */
package com.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.AssetLoader;
import com.core.util.SoundPlayer;
import com.core.util.ScreenUtil;
import com.core.utils.hud.HudButton;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.ClickStyle;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudButtonBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.screen.PlayScreen;

public class PlayHud implements ActorCallback {
    /**
     * Static, so only the first resetHud on WebGL in the whole process takes the early-return
     * path, even across new PlayHud instances.
     */
    public static boolean firstWebGlLoad = true;
    /**
     * Shared by resetHud, which arms or disarms it, and the left and right enter handlers, which
     * use up a disarmed state by re-arming instead of starting movement.
     */
    public static boolean hoverArmed = true;
    /**
     * bossMaxHealth starts at 1, so the boss bar fill width is defined even before
     * showBossHealthBar supplies a maximum.
     */
    int warningCount, maxHearts, bossMaxHealth = 1;
    /**
     * adDotTimer counts dot phases at 4 per second, and adBreakRemaining counts down the overlay's
     * one second.
     */
    float adDotTimer, adBreakRemaining;
    /**
     * True only while the ad overlay is counting down; updateAdBreakAnimation returns at once when
     * it is false.
     */
    boolean adBreakActive;
    int heartCount = 1;
    boolean readyFlag = true;
    int unusedCounter = 0;
    PlayScreen gameScreen;
    /**
     * Runnable passed with showFullScreen; it runs once when the overlay's countdown reaches zero.
     */
    Runnable afterAdAction;
    HudGroup hudRoot;
    HudGroup fogOverlay;
    HudButton leftButton, rightButton, jumpButton, downButton;
    Label levelLabel;
    Label countdownLabel;
    HudButton pauseButton, resetButton, skipButton;
    HudButton supportButton;
    I18NBundle i18nBundle;
    LevelController.CameraMode cameraMode;
    int layoutConfig;
    HudGroup heartsGroup;
    Label adBreakLabel;

    /**
     * The tree must be built before the find calls, and the fields must be assigned before
     * addButtonListeners, which uses them.
     */
    public PlayHud(PlayScreen s) {
        this.gameScreen = s;
        layoutConfig = GameConfig.getLayoutConfig();
        i18nBundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());
        AssetLoader.useAtlas("play");

        // Each child gets a name that later find calls rely on. The tutorial board, down button,
        // skip button, fog timer, fps, map, warning and boss bar start hidden. The ovFullScreen
        // overlay has no visibility setting here, so it starts visible until resetHud or
        // hideAdOverlay hides it. The hearts label starts as "x 3" until updateHearts runs.
        hudRoot = GroupBuilder.create().setTransform(false).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).align(Align.center).name("hud_play").addTo(MainGame.getHudStage()).children(HudElementBuilder.create().region("board_tutorial").position(0, 250).scaleXY(1.1f, 1.1f).align(Align.center).name("ov_tutorial").visible(false), HudButtonBuilder.create().icon("ic_arrowL").position(70, 50).align(Align.bottomLeft).name("btnLeft").add(ClickStyle.create().size(250, 300).position(0, 50, Align.center)), HudButtonBuilder.create().icon("ic_arrowR").position(320, 50).align(Align.bottomLeft).name("btnRight").add(ClickStyle.create().size(250, 300).position(0, 50, Align.center)), HudButtonBuilder.create().icon("ic_arrowU").position(50, 250).align(Align.bottomRight).name("btnJump").add(ClickStyle.create().size(180, 280).align(Align.center)), HudButtonBuilder.create().icon("ic_arrowD").position(50, 50).align(Align.bottomRight).name("btnDown").add(ClickStyle.create().size(180, 250).align(Align.center)).visible(false), HudButtonBuilder.create().icon("btn_item").badge("watchads", -35f, -10, Align.topRight).position(320, 15).align(Align.topRight).name("support"), HudButtonBuilder.create().icon("btn_skip").badge("watchads", -25f, -10, Align.topRight).position(210, 15).align(Align.topRight).name("skip").visible(false), HudButtonBuilder.create().icon("btn_reset").position(100, 15).align(Align.topRight).name("reset"), HudButtonBuilder.create().icon("btn_pause").position(10, 15).align(Align.topRight).name("pause"), GroupBuilder.create().setTransform(false).position(10, 110).size(100, 78).align(Align.topLeft).name("hearts").children(HudElementBuilder.create().region("ic_life").align(Align.left | Align.center).name("ic"), HudLabelBuilder.create().text("x 3").font("font_stroke").fontScale(0.5f).position(80, 0).align(Align.bottomLeft).name("lb")), GroupBuilder.create().setTransform(false).position(10, 190).size(100, 78).align(Align.topLeft).name("coin").children(HudLabelBuilder.create().text("x" + NumberFormatter.formatCompact(MainGame.getSession().profile.money)).font("font_stroke").fontScale(0.5f).align(Align.left | Align.center).name("lb")), GroupBuilder.create().setTransform(false).size(78, 78).position(10, 15).align(Align.topLeft).name("time").children(HudElementBuilder.create().region("ic_timer").position(0, 0).align(Align.left | Align.center).name("ic"), HudLabelBuilder.create().text("0").font("font_stroke").fontScale(0.9f).position(80, 0).align(Align.center).name("countdownLabel")).visible(true), GroupBuilder.create().setTransform(false).size(78, 78).position(0, 15).align(Align.top | Align.center).name("time_remove_fog").children(HudElementBuilder.create().region("ic_removefog").position(-50, 0).align(Align.left | Align.center).scale(0.62f).name("ic"), HudLabelBuilder.create().text("0").font("font_stroke").fontScale(0.9f).position(65, 0).align(Align.left | Align.center).name("lb")).visible(false), GroupBuilder.create().size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).children(HudElementBuilder.create().color("000000", 0.8f).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).align(Align.center), HudLabelBuilder.create().text("AD BREAK TIME...").font("font_stroke").place(ScreenUtil.getScreenWidth() / 2f, 0, Align.center).align(Align.left | Align.center).name("lb")).align(Align.center).name("ovFullScreen"), HudLabelBuilder.create().text("Fps: ").font("font_blank").fontScale(1f).position(20, 200).align(Align.topRight).name("fps").visible(false), HudLabelBuilder.create().text("Map: ").font("font_blank").fontScale(0.7f).position(20, 90).align(Align.topLeft).name("map").visible(false), HudLabelBuilder.create().text("").font("font_blank").fontScale(0.7f).position(0, 0).align(Align.center).name("warningTime").touchable(false).visible(false), HudLabelBuilder.create().text("0").font("font_stroke").fontScale(0.95f).position(20, 90).align(Align.topRight).name("levelLabel"), GroupBuilder.create().setTransform(false).size(400, 24).position(0, 110).align(Align.top | Align.center).name("bossBar").children(HudElementBuilder.create().color("202020", 0.8f).size(400, 24).align(Align.left | Align.center).name("bg"), HudElementBuilder.create().color("d02020", 1f).size(400, 24).align(Align.left | Align.center).name("fill")).visible(false), HudLabelBuilder.create().text("WARNING!").font("font_stroke").fontScale(1f).position(0, 160).align(Align.top | Align.center).name("warningBoss").touchable(false).visible(false)).build();

        fogOverlay = hudRoot.find("time_remove_fog", HudGroup.class);
        leftButton = hudRoot.find("btnLeft", HudButton.class);
        rightButton = hudRoot.find("btnRight", HudButton.class);
        jumpButton = hudRoot.find("btnJump", HudButton.class);
        downButton = hudRoot.find("btnDown", HudButton.class);
        Label fpsLabel = hudRoot.find("fps", Label.class);
        levelLabel = hudRoot.find("levelLabel", Label.class);
        // A slash path reaches a nested child, here the label inside the "time" group.
        countdownLabel = hudRoot.find("time/countdownLabel", Label.class);
        pauseButton = hudRoot.find("pause", HudButton.class);
        resetButton = hudRoot.find("reset", HudButton.class);
        skipButton = hudRoot.find("skip", HudButton.class);
        supportButton = hudRoot.find("support", HudButton.class);

        heartsGroup = hudRoot.find("hearts", HudGroup.class);

        adBreakLabel = hudRoot.find("ovFullScreen/lb", Label.class);

        // The root spans the whole screen, so with childrenOnly only its children receive touches
        // and the root itself does not.
        hudRoot.setTouchable(Touchable.childrenOnly);

        // refreshes the fps text every frame; returning false keeps the action running
        fpsLabel.addAction(engine.game.scene.action.CallbackAction.create((delta, actor) -> {
            fpsLabel.setText("Fps: " + Gdx.graphics.getFramesPerSecond());
            return false;
        }));

        addButtonListeners();

        MainGame.getHudStage().register("hudPlay", hudRoot);
        MainGame.getHudStage().registerHandler("hudPlayHandler", this);

        // Full alpha and a 1.1 scale form the resting state that the exit and touchUp handlers
        // return these buttons to.
        leftButton.getColor().a = 1f;
        rightButton.getColor().a = 1f;
        downButton.getColor().a = 1f;
        jumpButton.getColor().a = 1f;

        leftButton.setScale(1.1f);
        rightButton.setScale(1.1f);
        downButton.setScale(1.1f);
        jumpButton.setScale(1.1f);

        // The builder placed this label at height 0, so it is re-centred on the screen here.
        adBreakLabel.setPosition(ScreenUtil.getScreenWidth() / 2f, ScreenUtil.getScreenHeight() / 2f, Align.center);

        // Only these three get press feedback; the movement and jump buttons set their own scale
        // in addButtonListeners.
        addPressFeedback(resetButton);
        addPressFeedback(pauseButton);
        addPressFeedback(supportButton);
    }

    public static void addPressFeedback(Actor actor) {
        addPressFeedbackScaled(actor, 1f);
    }

    /**
     * s is the resting scale, and a negative s keeps the actor mirrored on X while Y uses its
     * absolute value. For s = 1, a press shrinks the actor to 0.9, and release bounces it to 1.1
     * and then settles at 1.0. For s = -1, the scales are (-0.9, 0.9), then (-1.1, 1.1), then (-1,
     * 1).
     */
    public static void addPressFeedbackScaled(Actor actor, float s) {
        actor.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer is handled; other pointers return false, so this listener
                // does not track them.
                if (pointer == 0) {
                    // In scene2d a Group draws scale only when transform is on, so it is enabled
                    // before scaling.
                    if (actor instanceof HudGroup) {
                        ((HudGroup) actor).setTransform(true);
                    }
                    // Clears any bounce still running from an earlier release, so the press scale
                    // is not overridden.
                    actor.clearActions();
                    float v = s > 0 ? (s - 0.1f) : (s + 0.1f);
                    actor.setScale(v, Math.abs(v));
                    // Calling super and returning its result lets ClickListener track the press,
                    // so touchUp is delivered.
                    return super.touchDown(event, x, y, pointer, button);
                }
                return false;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer == 0) {
                    super.touchUp(event, x, y, pointer, button);
                    actor.clearActions();
                    float v = s > 0 ? (s + 0.1f) : (s - 0.1f);
                    actor.addAction(Actions.sequence(Actions.scaleTo(v, Math.abs(v), 0.1f, Interpolation.swingOut), Actions.scaleTo(s, Math.abs(s), 0.2f, Interpolation.swingOut)));
                }
            }
        });
    }

    private void hideAdOverlay() {
        adBreakActive = false;
        hudRoot.find("ovFullScreen", Actor.class).setVisible(false);
    }

    /**
     * Incrementing warningCount stops the updateCountdown case from showing the warning again
     * until the countdown goes back above 10. The label starts at mid-screen, rises above the top
     * edge over 3 s, and then hides.
     */
    private void showTimeWarning(boolean isTimeOut) {
        warningCount++;
        Label lb = hudRoot.find("warningTime", Label.class);
        lb.setText(i18nBundle.get(isTimeOut ? "time_out" : "time_run_out"));
        lb.setColor(isTimeOut ? Color.RED : Color.WHITE);
        lb.setFontScale(1.2f);
        lb.setPosition(lb.getX(), ScreenUtil.getScreenHeight() / 2f);
        lb.setVisible(true);
        lb.clearActions();
        lb.addAction(Actions.sequence(Actions.moveTo(lb.getX(), ScreenUtil.getScreenHeight() + lb.getPrefHeight(), 3f, Interpolation.slowFast), Actions.run(() -> lb.setVisible(false))));
    }

    @Override
    public void accept(Actor actor, String event, int i, Object o) {
        switch (event) {
            case "show":
                hudRoot.setVisible(true);
                break;
            case "hide":
                hudRoot.setVisible(false);
                break;
            case "updateHeart":
                updateHearts(i);
                break;
            case "updateCoin":
                hudRoot.find("coin/lb", Label.class).setText("x" + NumberFormatter.formatCompact(MainGame.getSession().profile.money));
                break;
            case "updateCountdown":
                // The first value at or below 10 starts a red/white flash, an icon wobble and the
                // timeout sound. Later values see actions already on the label and skip this, so
                // for example 10 starts the effects and 9 leaves them running.
                if (i <= 10) {
                    if (countdownLabel.getActions().size == 0) {
                        countdownLabel.addAction(Actions.forever(Actions.sequence(Actions.color(Color.RED, 0.2f), Actions.color(Color.WHITE, 0.2f))));
                        hudRoot.find("time/ic", Actor.class).addAction(Actions.forever(Actions.sequence(Actions.rotateBy(-15f, 0.05f), Actions.rotateBy(15f, 0.05f), Actions.rotateBy(15f, 0.05f), Actions.rotateBy(-15f, 0.05f))));
                        SoundPlayer.playSound("sf_timeout.mp3", 1f);
                    }
                    if (warningCount == 0) showTimeWarning(false);
                } else {
                    if (countdownLabel.getActions().size > 0) {
                        countdownLabel.clearActions();
                        countdownLabel.setColor(Color.WHITE);
                        hudRoot.find("time/ic", Actor.class).clearActions();
                    }
                    warningCount = 0;
                }
                countdownLabel.setText(i);
                break;
            case "updateHeight":
                // Negative heights are clamped, so -5 is stored as a score of 0. The countdown
                // label is reused to show the higher of that score and the best score; with a best
                // of 120 it shows 120 while the level label shows 0.
                i = Math.max(0, i);
                MainGame.getSession().playData.score = i;
                countdownLabel.setText(Math.max(MainGame.getSession().playData.score, MainGame.getSession().profile.bestScore));
                levelLabel.setText(i);
                break;
            case "updateLevel":
                levelLabel.setText("Lv: " + i);
                break;
            case "locale_change":
                String key = MainGame.getSession().setting.getI18nKey();
                i18nBundle = MainGame.getStorage().getBundle(key);
                break;
            case "showFullScreen": {
                // o must be a Runnable. The overlay then stays up for adBreakRemaining, 1 s,
                // counted down by updateAdBreakAnimation.
                adBreakActive = true;
                if (hudRoot.find("ovFullScreen", Actor.class) != null)
                    hudRoot.find("ovFullScreen", Actor.class).setVisible(true);
                adBreakRemaining = 1f;
                afterAdAction = (Runnable) o;
            }
            break;
            case "resetHud":
                hudRoot.getColor().a = 1f;
                resetHud();
                // Stored only. Nothing shown here reads cameraMode.
                cameraMode = (LevelController.CameraMode) o;
                break;
            case "showUI":
                break;
            case "lockUI":
                // o must be a Boolean here; unboxing a null would throw.
                boolean locked = (boolean) o;
                // Unlocking restores the childrenOnly value set in the constructor.
                hudRoot.setTouchable(locked ? Touchable.disabled : Touchable.childrenOnly);
                break;
            case "showBtnGate":
                boolean showGate = (boolean) o;
                downButton.setVisible(showGate);
                break;
            case "updateMapName":
                hudRoot.find("map", Label.class).setText("Map: " + o);
                break;
            // maxHearts is set before updateHearts so that the clamp there uses the new maximum.
            case "maxHP":
                heartsGroup.setVisible((Boolean) o);
                maxHearts = i;
                updateHearts(i);
                break;
            case "showFps":
                // Visibility comes from the session's showFps flag, not from i or o.
                hudRoot.find("fps", Label.class).setVisible(MainGame.getSession().playData.showFps);
                break;
            case "showBossHealthBar":
                // The maximum is stored only when the bar is shown; hiding it keeps the last
                // maximum.
                if ((Boolean) o) bossMaxHealth = i;
                hudRoot.find("bossBar", Actor.class).setVisible((Boolean) o);
                break;
            case "updateBossHealthBar":
                // The fill scales with remaining health in float arithmetic: i = 30 with a maximum
                // of 120 gives a width of 100.
                hudRoot.find("bossBar/fill", Actor.class).setWidth(400f * i / bossMaxHealth);
                break;
            case "showWarningBoss":
                hudRoot.find("warningBoss", Actor.class).setVisible((Boolean) o);
                break;
            case "countdown_fog": {
                // The fog timer shows only while time remains. The label truncates to whole
                // seconds, so 4.7 shows "4s", and support light entry 3 gets the same true or
                // false value.
                fogOverlay.setVisible(MainGame.getSession().playData.time_remove_fog > 0f);
                fogOverlay.find("lb", Label.class).setText((int) MainGame.getSession().playData.time_remove_fog + "s");
                MainGame.getSession().playData.supportLight.put(3, MainGame.getSession().playData.time_remove_fog > 0f);
            }
            break;
        }
    }

    /**
     * The table is registered under tutName, the name that hidePanel is later given to remove it,
     * and the tutorial board is shown behind it.
     */
    public void showPanel(Table t, float x, float y, String tutName) {
        hudRoot.addAt(t, x, y, Align.center);
        hudRoot.register(tutName, t);
        hudRoot.find("ov_tutorial", Actor.class).setVisible(true);
    }

    /**
     * Flies a collected item's icon, placed in HUD coordinates, to its counter (hearts for id 1,
     * coins for id 0, the level label otherwise), then runs onArrive.
     */
    public void collectToHud(Actor icon, int itemId, Runnable onArrive) {
        Actor target = hudRoot.find(itemId == 1 ? "hearts" : itemId == 0 ? "coin" : "levelLabel", Actor.class);
        // Takes the target's left edge at half its height and converts it into hudRoot
        // coordinates, the space the icon moves in after it is added to hudRoot.
        Vector2 dst = target.localToActorCoordinates(hudRoot, new Vector2(0, target.getHeight() / 2f));
        hudRoot.addActor(icon);
        // pow2In starts slowly and speeds up over the 0.6 s flight; onArrive runs after the move
        // finishes.
        icon.addAction(Actions.sequence(Actions.moveTo(dst.x, dst.y, 0.6f, Interpolation.pow2In), Actions.run(onArrive)));
    }

    public void onCallback(Actor a, int i, Runnable unused) {
    }

    /**
     * Left and right react to pointer enter and exit rather than press and release, so a held
     * pointer that slides off one button stops its movement.
     */
    public void addButtonListeners() {
        leftButton.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // When hoverArmed is false, this enter only re-arms it, so the first enter after a
                // WebGL reset does not start movement.
                if (!hoverArmed) {
                    hoverArmed = true;
                } else {
                    gameScreen.setLeftHeld(true);
                    leftButton.setTransform(true);
                    leftButton.setScale(1.2f);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                // Runs on every exit, even when the matching enter was used up by re-arming, so
                // movement always stops here.
                gameScreen.setLeftHeld(false);
                LevelController.getPlayer().stopMoving();
                leftButton.setScale(1.1f);
                leftButton.setTransform(false);
                Logger.log("left exit");
            }
        });
        rightButton.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                if (!hoverArmed) {
                    hoverArmed = true;
                } else {
                    rightButton.setTransform(true);
                    rightButton.setScale(1.2f);
                    gameScreen.setRightHeld(true);
                }
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                gameScreen.setRightHeld(false);
                rightButton.setScale(1.1f);
                rightButton.setTransform(false);
                LevelController.getPlayer().stopMoving();
                Logger.log("right exit");
            }
        });
        downButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Stopping the event keeps the press from reaching the button's parent actors.
                event.stop();
                downButton.setTransform(true);
                downButton.setScale(1.2f);
                MainGame.getPlayScreen().setDownHeld(true);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                event.stop();
                downButton.setScale(1.1f);
                downButton.setTransform(false);
                MainGame.getPlayScreen().setDownHeld(false);
                // On release the player's velocity is zeroed in both axes as well as the held flag
                // being cleared.
                LevelController.getPlayer().setVelocity(0, 0);
                super.touchUp(event, x, y, pointer, button);
            }
        });
        jumpButton.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                if (!MainGame.getPlayScreen().isJumpLocked())
                    LevelController.getPlayer().setJumpPressed(true);
                jumpButton.setTransform(true);
                jumpButton.setScale(1.2f);
                MainGame.getPlayScreen().setFireHeld(true);
                if (LevelController.getPlayer() != null)
                    LevelController.getPlayer().setJumpPressed(true);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                jumpButton.setScale(1.1f);
                jumpButton.setTransform(false);
                // Leaving the button clears the fire flag and both jump states on the player.
                MainGame.getPlayScreen().setFireHeld(false);
                LevelController.getPlayer().setJumpHolding(false);
                LevelController.getPlayer().setJumpPressed(false);
            }
        });
        pauseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.playSound("pause.mp3");
                // The game is paused before the pause panel's handler is asked to show.
                LevelController.setPaused(true);
                MainGame.getHudStage().sendEvent("pauseHandler", "show", 0, null);
            }
        });
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundPlayer.playSound("u_click.mp3");
                // In chapter mode with the challenge unfinished, reset pauses the game and opens
                // the lost-life dialog. Otherwise it unpauses and starts the level again.
                if (LevelController.chapterMode && !MainGame.getSession().level.isFinishChallenge(LevelController.levelIndex)) {
                    LevelController.setPaused(true);
                    MainGame.getHudStage().sendEvent("lostLifeHandler", "show", 0, false);
                } else {
                    LevelController.setPaused(false);
                    ((PlayScreen) MainGame.getRootScreen()).startLevel();
                }
            }
        });

        supportButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Opens the support item panel and records "show_supportItem" as a custom key with
                // the ad service.
                MainGame.getHudStage().sendEvent("supportItemHandler", "show", 0, null);
                MainGame.getAdService().setCustomKey("lastButton", "show_supportItem");
            }
        });
    }

    /**
     * If no actor has that name, nothing happens and the tutorial board keeps its current
     * visibility.
     */
    public void hidePanel(String t) {
        if (hudRoot.find(t, Actor.class) != null) {
            hudRoot.find(t, Actor.class).remove();
            hudRoot.find("ov_tutorial", Actor.class).setVisible(false);
        }
    }

    public void resetHud() {
        Logger.log("resetHUD");

        // On WebGL the first call only arms hover and returns, skipping the rest of the reset.
        // Later WebGL calls disarm hover so the next left or right enter is used up. Other
        // platforms always arm hover.
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            if (firstWebGlLoad) {
                firstWebGlLoad = false;
                hoverArmed = true;
                return;
            } else hoverArmed = false;
        } else
            hoverArmed = true;

        // The support button shows only in fog levels.
        supportButton.setVisible(LevelController.isFog());
        fogOverlay.setVisible(false);
        adBreakActive = false;
        // Hides the ad overlay and stops its countdown, which also hides the overlay the builder
        // leaves visible.
        hudRoot.find("ovFullScreen", Actor.class).setVisible(false);
        gameScreen.setLeftHeld(false);
        gameScreen.setRightHeld(false);
        leftButton.setTransform(false);
        leftButton.setScale(1.1f);
        rightButton.setTransform(false);
        rightButton.setScale(1.1f);
        LevelController.getPlayer().stopMoving();
    }

    /**
     * Values above 3 are ignored and the label keeps its old text. Other values are clamped to
     * maxHearts: with a maximum of 2, c = 3 shows "x 2". Before any maxHP event, maxHearts is 0,
     * so a c from 0 to 3 shows "x 0".
     */
    public void updateHearts(int c) {
        if (c > 3) return;
        heartCount = Math.min(c, maxHearts);
        heartsGroup.find("lb", Label.class).setText("x " + heartCount);
    }

    /**
     * Must be called each frame. The dot count is the number of whole steps below adDotTimer: 0
     * gives no dots, 0.5 gives one, 1.2 gives two and 2.5 gives three. The timer wraps at 3, so
     * the cycle repeats every 0.75 s.
     */
    public void updateAdBreakAnimation() {
        if (!adBreakActive) return;
        adDotTimer += Gdx.graphics.getDeltaTime() * 4;
        adBreakRemaining -= Gdx.graphics.getDeltaTime();
        if (adDotTimer >= 3) adDotTimer = 0;
        String animated = "";
        for (int i = 0; i < adDotTimer; i++) animated += ".";
        if (adBreakLabel != null) adBreakLabel.setText("AD BREAK TIME" + animated);
        // Queues the callback and then the hide in one sequence, so afterAdAction runs first.
        // adBreakActive is cleared at once, as the sequence runs one step per frame, so it is
        // queued only once.
        if (adBreakRemaining <= 0f) {
            adBreakActive = false;
            hudRoot.addAction(Actions.sequence(Actions.run(afterAdAction), Actions.run(this::hideAdOverlay)));
        }
    }
}
