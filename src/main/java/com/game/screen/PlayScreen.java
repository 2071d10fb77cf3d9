/*
 * Runs the gameplay screen. prepareUi resets the session's play data, loads the level and its
 * timer and logs a start event, then schedules a short pause and plays a 3-2-1 intro whose end
 * resumes play. Each render calls update, which clamps and scales the frame time, advances
 * LevelController while the screen is not paused, passes the held-key flags from keyDown and keyUp
 * to the player and ticks the level timer once a second, and then draws. Most level state lives in
 * the static LevelController and the session's playData, which this screen reads and writes.
 */
package com.game.screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.composite.Level;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.game.MainGame;
import com.game.PlayHud;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import com.game.popup.LostLifePopup;
import com.game.popup.MoreGamePopup;
import com.game.popup.NeedKeysPopup;
import com.game.popup.PausePopup;
import com.game.popup.RevivePopup;
import com.game.popup.SettingPopup;
import com.game.popup.SupportItemPopup;
import com.game.popup.VictoryPopup;

public class PlayScreen extends BaseScreen {
    public PlayHud controller;


    private boolean paused = false;
    private boolean frozen = false;
    boolean debugRender = true;
    boolean leftHeld = false;
    boolean rightHeld = false;
    boolean fireHeld = false;
    boolean downHeld = false;
    boolean swimBehaviorEnabled = false;
    /**
     * Frame-time multiplier: number keys 1 to 5 set it to 0.1 to 0.5 while held, and keyUp
     * restores 1.
     */
    float timeScale = 1;
    /**
     * Seconds left on the level timer, set from playData.totalTime in loadLevel and lowered by
     * updateCountdown.
     */
    private int remainingTime;
    private boolean timedOut;
    private boolean finished;
    /**
     * Seconds gathered toward the next timer tick.
     */
    private float elapsed;
    boolean initialized;


    private boolean campaignMode;

    /**
     * The instances are not kept; RevivePopup, for one, registers itself with the HUD stage in its
     * constructor so it can be reached by name.
     */
    private void createPopups() {
        new VictoryPopup();
        new RevivePopup();
        new PausePopup();
        new SupportItemPopup();
        new LostLifePopup();
        new SettingPopup();
        new NeedKeysPopup();
    }

    private void startPause() {
        setPaused(true);
        System.out.println("start pause");
    }


    private void trackLevelComplete() {
        // Time used is the total minus what playData.time holds, so 120 and 45 give 75.
        int timeCompleted = MainGame.getSession().playData.totalTime - MainGame.getSession().playData.time;
        ObjectMap<String, Object> eventMap = new ObjectMap<>();
        eventMap.put("map_id", LevelController.levelIndex);
        eventMap.put("time_completed", timeCompleted);
        eventMap.put("times_dead", MainGame.getSession().playData.times_dead);
        eventMap.put("skin", MainGame.getSession().profile.characterId);

        // Chapter mode reports as a challenge, otherwise as a level.
        String eventName = LevelController.chapterMode ? "challenge_complete" : "level_complete";
        MainGame.getAdService().logEvent(eventName, eventMap);
    }

    private void updateCountdown(float delta) {
        elapsed += delta;
        // ticks once per second
        if (elapsed >= 1.0f) {
            // The timer holds while the screen is paused or frozen or a boss is present; the
            // second still passes and the HUD is still updated.
            boolean shouldTick = !isPaused() && LevelController.isBossAbsent() && !isFrozen();
            if (shouldTick) {
                if (remainingTime > 0) {
                    remainingTime = remainingTime - 1;
                } else {
                    // At zero the time is not lowered further: timedOut is set and the timeout
                    // sound plays on each tick that finds it at zero.
                    timedOut = true;
                    SoundPlayer.playSound("sf_timeout.mp3");
                }
            }
            // The HUD gets the value every second, whether it changed or not.
            MainGame.getHudStage().sendEvent("hudPlayHandler", "updateCountdown", remainingTime, null);
            // Resetting to 0 instead of subtracting 1 drops the overshoot, so a frame that reaches
            // 1.02 s starts the next second from 0.
            elapsed = 0;
        }
    }

    public void showMoreGame() {
        // A moreGame popup already on the stage is reused; otherwise a new one is built.
        MoreGamePopup existing = MainGame.getHudStage().find("moreGame", MoreGamePopup.class);
        MoreGamePopup popup = existing == null ? new MoreGamePopup() : existing;

        MainGame.getHudStage().addAt(popup, 0, 0, Align.center);
        MainGame.getHudStage().sendEvent("moreGameHandler", "show", 0, MainGame.getHomeScreen());
        trackLevelComplete();
    }

    public boolean isDownHeld() {
        return downHeld;
    }

    public boolean isLeftHeld() {
        return leftHeld;
    }

    public boolean isRightHeld() {
        return rightHeld;
    }

    public boolean isTimedOut() {
        return timedOut;
    }

    public boolean isFireHeld() {
        return fireHeld;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isPaused() {
        return paused;
    }


    public void showVictory() {
        // LevelController is unpaused before the victory handler gets the star count and the
        // score.
        LevelController.setPaused(false);
        MainGame.getHudStage().sendEvent("victoryHandler", "show", MainGame.getSession().playData.star, MainGame.getSession().playData.score);
        trackLevelComplete();
    }

    /**
     * Schedules a pause after delay seconds on the stage. prepareUi uses it so the world runs
     * briefly before freezing for the intro countdown.
     */
    public void pauseAfter(float delay) {
        ScreenUtil.getStage().addAction(Actions.delay(delay, Actions.run(() -> startPause())));
    }

    public void loadLevel() {
        // The start HP goes to the player only when one exists, but always to the heart count.
        int startHp = GameConfig.getStartHP();
        PlayerActor playerUnit = LevelController.getPlayer();

        if (playerUnit != null) {
            playerUnit.setHealth(startHp);
        }
        LevelController.setHeart(startHp);
        LevelController.setCameraLocked(false);
        // The timer total depends on the level index, and the countdown restarts from it with no
        // partial second and no timeout.
        MainGame.getSession().playData.totalTime = GameConfig.getPlayTimeLv(LevelController.levelIndex);
        remainingTime = MainGame.getSession().playData.totalTime;
        elapsed = 0;
        timedOut = false;
        SoundPlayer.playSound("sf_timeout.mp3");
    }

    public void startLevel() {
        LoadingScreen loading = MainGame.getStartScreen();
        // The loading screen is given the level before the switch, and areaIndex goes back to 0.
        loading.loadLevel(LevelController.levelIndex, LevelController.chapterMode);

        LevelController.areaIndex = 0;
        MainGame.getRootScreen().switchScreen(loading);
    }


    public void setDownHeld(boolean held) {
        this.downHeld = held;
    }

    public void setLeftHeld(boolean held) {
        this.leftHeld = held;
    }

    public void setPaused(boolean value) {
        this.paused = value;
    }

    public void setRightHeld(boolean held) {
        this.rightHeld = held;
    }

    public void setFireHeld(boolean held) {
        this.fireHeld = held;
    }

    public void setFrozen(boolean value) {
        this.frozen = value;
    }

    /**
     * Set when the player reaches the exit door; jump presses are ignored until the next start.
     */
    public void setFinished(boolean value) {
        this.finished = value;
    }

    public boolean isJumpLocked() {
        return finished;
    }


    public void showStartCountdown() {
        float stageWidth = MainGame.getHudStage().getWidth();
        // Each bar is a third of the stage height, for example 640 on a 1920 stage, and a fully
        // black layer covers the whole stage as well.
        float barHeight = MainGame.getHudStage().getHeight() / 3;

        Image topBar = HudElementBuilder.create().color("000000", 0.9f)
            .size(stageWidth, barHeight)
            .place(0, 0, Align.center | Align.top)
            .addTo(MainGame.getHudStage())
            .name("top").build();

        Image bottomBar = HudElementBuilder.create().color("000000", 0.9f)
            .size(stageWidth, barHeight)
            .place(0, 0, Align.center | Align.bottom)
            .addTo(MainGame.getHudStage())
            .name("bottom").build();

        Image centerBar = HudElementBuilder.create().color("000000", 1f)
            .size(stageWidth, MainGame.getHudStage().getHeight())
            .place(0, 0, Align.center)
            .addTo(MainGame.getHudStage())
            .name("center").build();

        HudGroup countdownGroup = GroupBuilder.create()
            .size(198, 194)
            .addTo(MainGame.getHudStage())
            .position(0, 0)
            .align(Align.center)
            .name("countdown")
            .children(
                HudElementBuilder.create().region("circle_countdown").name("bg").place(0, 0, Align.center),
                HudElementBuilder.create().region("circle_countdown_light").place(-36, -6, Align.center).rotation(180).name("light")
            ).build();

        Label countdownLabel = HudLabelBuilder.create()
            .text("3")
            .font("font_blank")
            .fontScale(1.3f)
            .position(0, 10)
            .name("lb")
            .align(Align.center)
            .addTo(MainGame.getHudStage()).build();

        Image lightImage = countdownGroup.find("light", Image.class);
        lightImage.setOrigin(97, 96);

        // The 3 s duration makes lastSecond start at 3, so the label counts 3, 2, 1.
        MainGame.getHudStage().addAction(new TemporalAction(3f) {
            int lastSecond = (int) getDuration();

            @Override
            protected void update(float progress) {
                // Truncation turns progress into whole seconds left: just after 0 it gives 2,
                // above a third it gives 1 and above two thirds it gives 0. Each change shows the
                // old value.
                int currentSecond = (int) (getDuration() - getDuration() * progress);
                // The light turns one full circle per second, three in all, starting from 180
                // degrees.
                lightImage.setRotation(360 * progress * getDuration() + 180);

                if (lastSecond != currentSecond) {
                    SoundPlayer.playSound("count.mp3", 1);
                    countdownLabel.setText(lastSecond);
                    countdownLabel.getColor().a = 1;
                    countdownLabel.addAction(Actions.alpha(0, 0.9f));

                    // The scale is reset first so each pulse to 1.1 and back starts from 1.
                    countdownGroup.setScale(1);
                    countdownGroup.addAction(Actions.sequence(
                        Actions.scaleTo(1.1f, 1.1f, 0.1f),
                        Actions.scaleTo(1f, 1f, 0.2f)
                    ));

                    lastSecond = currentSecond;
                }

                // When the 3 s end, the bars slide off by their own height, the black layer fades
                // over 0.7 s and then finishes the countdown, and GO! fades out.
                if (isComplete()) {
                    topBar.addAction(Actions.sequence(
                        Actions.moveBy(0, barHeight, 0.7f),
                        Actions.removeActor()
                    ));
                    bottomBar.addAction(Actions.sequence(
                        Actions.moveBy(0, -barHeight, 0.7f),
                        Actions.removeActor()
                    ));
                    centerBar.addAction(Actions.sequence(

                        Actions.alpha(0, 0.7f),
                        Actions.run(() -> finishCountdown(centerBar))
                    ));

                    countdownGroup.remove();
                    countdownLabel.setText("GO!");
                    countdownLabel.getColor().a = 1;
                    countdownLabel.addAction(Actions.sequence(Actions.alpha(0, 0.9f), Actions.removeActor()));
                }
            }

            // Play resumes only here, after the black layer has faded, and with fog
            // LevelController stays paused. nextLevel changes nothing unless campaignMode is set.
            private void finishCountdown(Image centerBar) {
                centerBar.remove();
                setPaused(false);

                if (!LevelController.isFog()) {
                    LevelController.setPaused(false);
                }

                MainGame.getPlayScreen().nextLevel();
            }
        });

    }

    /**
     * In campaign mode the index advances. Past Level.maxLevel it wraps to 1 and campaign mode
     * ends without a switch; otherwise the play screen is switched to again. If maxLevel were 20,
     * level 20 would become 21 and wrap to 1.
     */
    public void nextLevel() {
        if (campaignMode) {
            LevelController.levelIndex++;

            if (LevelController.levelIndex > Level.maxLevel) {
                LevelController.levelIndex = 1;
                campaignMode = false;
            } else {
                switchScreen(MainGame.getPlayScreen());
            }
        }
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    @Override
    public void dispose() {
        System.out.println("play screen dispose");
        LevelController.disposeLevel();
    }

    @Override
    public boolean keyDown(int keycode) {
        // While LevelController is paused, presses are dropped without reaching the base class.
        // keyUp has no such check, so releases still clear the held flags.
        if (LevelController.isPaused()) {
            return false;
        }

        if (keycode == Input.Keys.RIGHT) {
            rightHeld = true;
        }
        if (keycode == Input.Keys.LEFT) {
            leftHeld = true;
        }
        if (keycode == Input.Keys.NUM_1) {
            timeScale = 0.1f;
        }
        if (keycode == Input.Keys.NUM_2) {
            timeScale = 0.2f;
        }
        if (keycode == Input.Keys.NUM_3) {
            timeScale = 0.3f;
        }
        if (keycode == Input.Keys.NUM_4) {
            timeScale = 0.4f;
        }
        if (keycode == Input.Keys.NUM_5) {
            timeScale = 0.5f;
        }

        if (keycode == Input.Keys.UP) {
            // The jump press is set only on the first UP event, not again while the key stays
            // held.
            if (!fireHeld) LevelController.getPlayer().setJumpPressed(true);
            fireHeld = true;
        }
        if (keycode == Input.Keys.DOWN) {
            downHeld = true;
        }
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.RIGHT) {
            rightHeld = false;
        }
        if (keycode == Input.Keys.LEFT) {
            leftHeld = false;
        }
        if (keycode == Input.Keys.UP) {
            fireHeld = false;
            LevelController.getPlayer().setJumpHolding(false);
            LevelController.getPlayer().setJumpPressed(false);
        }
        if (keycode == Input.Keys.DOWN) {
            downHeld = false;
        }
        // Releasing any of the slow-motion keys restores normal speed, even if another one is
        // still held.
        if (keycode == Input.Keys.NUM_1 || keycode == Input.Keys.NUM_2 || keycode == Input.Keys.NUM_3 || keycode == Input.Keys.NUM_4 || keycode == Input.Keys.NUM_5) {
            timeScale = 1;
        }
        return super.keyUp(keycode);
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the screen key that show set for the ad service.
        MainGame.getAdService().setCustomKey("currentScreen", null);

        MainGame.getHudStage().sendEvent("hudPlayHandler", "hide", 0, null);
        SoundPlayer.stopAll();
        // The chosen character id is stored as text in playData on leaving the screen.
        MainGame.getSession().playData.id_skin_ingame = String.valueOf(MainGame.getSession().profile.characterId);
    }

    @Override
    public void render(float delta) {
        // update runs before drawing, so each frame draws the state just computed.
        update();
        preDraw();
        ScreenUtil.clearScreen();
        LevelController.getGameMap().render();

        // The debug overlay is drawn only on desktop and only while debugRender is set.
        if (Gdx.app.getType().equals(Application.ApplicationType.Desktop) && debugRender) {
            LevelController.renderDebug();
        }
        ScreenUtil.drawLayers();

    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // The map's own viewport is resized as well as the screen's.
        LevelController.getGameMap().getViewport().update(width, height);
    }

    @Override
    public void prepareUi() {
        // Popups and the PlayHud are built only on the first prepareUi, since popup constructors
        // such as RevivePopup's register names and handlers with the HUD stage.
        if (!initialized) {
            initialized = true;
            createPopups();
            controller = new PlayHud(this);
        }
        ScreenUtil.addToLayer(Layer.ui, MainGame.getHudStage());
        // playData is reset before loadLevel, so the totalTime that loadLevel writes is set after
        // the reset.
        MainGame.getSession().playData.reset();
        loadLevel();

        // The screen is unpaused here, but pauseAfter(0.3f) pauses it again 0.3 s later, and
        // finishCountdown is what finally resumes play.
        setPaused(false);
        setFrozen(false);
        setFinished(false);



        // lockUI carries false here, because the pause flag was cleared just above.
        MainGame.getHudStage().sendEvent("hudPlayHandler", "lockUI", 0, isPaused());
        MainGame.getAdService().setCustomKey("currentLevel", LevelController.levelIndex);
        ObjectMap<String, Object> eventMap = new ObjectMap<>();
        eventMap.put("map_id", LevelController.levelIndex);
        String eventName = LevelController.chapterMode ? "challenge_start" : "level_start";
        MainGame.getAdService().logEvent(eventName, eventMap);
        LevelController.loadLevel(LevelController.levelIndex, this);
        // The world runs for 0.3 s and then pauses while the 3 s intro plays on top.
        pauseAfter(0.3f);
        showStartCountdown();
        System.gc();
        MainGame.getHudStage().sendEvent("hudPlayHandler", "resetHud", 0, LevelController.cameraMode);
    }

    @Override
    public void show() {
        super.show();
        MainGame.getAdService().setCustomKey("currentScreen", "PlayScreen");
        LevelController.playMusic();
        MainGame.getHudStage().sendEvent("hudPlayHandler", "show", 0, null);
    }

    @Override
    public void update() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // The step is capped at 1/30 s, so a 0.1 s stall advances only 0.033 s; timeScale then
        // shrinks it further, for example to 0.0067 s while key 2 is held.
        deltaTime = Math.min(deltaTime, 1 / 30f);
        deltaTime *= timeScale;
        if (!isPaused()) {
            LevelController.update(deltaTime);
            LevelController.updateCamera();
            LevelController.getGameMap().update(deltaTime);
        }

        // Held input reaches the player even while the screen is paused; only the world step above
        // is skipped.
        PlayerActor playerUnit = LevelController.getPlayer();
        if (playerUnit != null && playerUnit.getState() != Character.State.DEAD) {
            if (fireHeld) {
                playerUnit.jump();
            }
            if (downHeld) {
                playerUnit.setVelocity(0, -3);
            }

            // Right wins over left. With neither held, the player's own behaviour runs, except in
            // water when swimBehaviorEnabled is set.
            if (rightHeld) {
                playerUnit.moveRight();
            } else if (leftHeld) {
                playerUnit.moveLeft();
            } else if (!playerUnit.isInWater() || !swimBehaviorEnabled) {
                playerUnit.updateBehavior();
            }
        }

        // The timer advances only while LevelController runs and the camera is in normal mode, and
        // it uses the scaled step.
        if (!LevelController.isPaused() && LevelController.cameraMode == LevelController.CameraMode.NORMAL) {
            updateCountdown(deltaTime);
        }
        // controller is assigned only in prepareUi, so update must not run before the first
        // prepareUi.
        controller.updateAdBreakAnimation();
    }
}
