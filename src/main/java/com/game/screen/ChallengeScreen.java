/*
 * Shows the challenge level picker: a grid of door buttons whose look comes from each level's
 * session state (needs an ad, finished, lives left), with taps routed through the HUD event system
 * back into accept(). The first prepareUi() builds the layout on the shared HUD stage, and
 * buildUi() ends by having addLevelButtons() bind each button to "selectLevel". Picking an open
 * level spends a life and switches to the loading screen. A level that needs an ad runs a rewarded
 * video instead, and its success adds lives through onAdRewarded(). updateLevel() redraws one
 * button and moves the highlight tracked in currentLevel, while show() fades a black overlay out
 * on every appearance.
 */
package com.game.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.core.model.composite.Level;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.ChapterGroup;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.builder.ChapterGroupBuilder;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.builder.AnimationBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.GameConfig;
import com.game.play.LevelController;
import com.game.popup.BackgroundActor;
import com.game.popup.LevelSelectPopup;
import com.game.popup.Popup;
import engine.game.scene.action.CallbackAction;
import app.animation.particle.EffectFactory;

/**
 * Challenge level picker screen. Its UI is built once, on the first prepareUi(), and reused on every
 * later show; it handles HUD events itself as the "challengeUIHandler" callback.
 */
public class ChallengeScreen extends BaseScreen implements ActorCallback {
    /**
     * Shared HUD stage, taken in the first prepareUi(); the registrations and event bindings below
     * all go through it.
     */
    HudManager hud;

    /**
     * Root group built once in buildUi(); hide() hides it and show() makes it visible again rather
     * than rebuilding it.
     */
    HudGroup challengeUi;
    /**
     * Holds one button per level named "lv"+level; updateLevel() and showBanner() find buttons by
     * that name.
     */
    ChapterGroup gridLevel;
    I18NBundle bundle;

    /**
     * Guards prepareUi() so buildUi() and preloadAssets() run only on the first call.
     */
    boolean initialized;
    Actor focusActor;
    /**
     * Level whose "eff" highlight updateLevel() switches off before lighting another; it starts at
     * 1, whose highlight is built hidden.
     */
    int currentLevel = 1;

    /**
     * Set to 1 in show() and lowered by frame time in fadeOverlay(), so the fade takes about one
     * second of accumulated delta after its 0.2 s delay.
     */
    float overlayAlpha;

    /**
     * Pops a level's cleared banner: after 0.2 s it grows from scale 0 to 1 over 0.3 s. Because
     * the run action sits in a parallel, the claim effect fires as the growth starts, not after
     * it.
     */
    private void showBanner(final int level) {
        HudGroup group = gridLevel.find("lv"+level, HudGroup.class);
        final Vector2 p = Popup.toParentCenter(group, challengeUi);
        float x = p.x;
        // The effect point is the button's centre in challengeUi coordinates, moved up by half the
        // button height plus 5, which is just above its top edge.
        float y = p.y + group.getHeight()/2f +5;
        Actor banner = group.find("banner", Actor.class);
        // The scale is zeroed first so the grow action starts from nothing; the banner's
        // visibility is left to updateLevel() and buildLevelButton().
        banner.setScale(0f);
        banner.addAction(Actions.delay(0.2f, Actions.parallel(Actions.scaleTo(1f, 1f, 0.3f, Interpolation.swingOut), Actions.run(() -> {
            playClaimEffect(x, y);
        }))));
    }

    private void preloadAssets() {
        // The popup instance is created and not kept.
        new LevelSelectPopup();
    }

    private void bindHomeButton() {
        // The root and this handler are registered before the binding, whose path starts with the
        // registered name "challengeUI"; the "back" case ignores the value 0.
        hud.register("challengeUI", challengeUi);
        hud.registerHandler("challengeUIHandler", this);
        hud.bindEvent("challengeUI/home", "challengeUIHandler", "back", 0, null);
    }

    /**
     * Levels run from 1 to Level.maxChallenge inclusive. The item name "lv"+i must match the bound
     * path, and the bound value i comes back as the level number in accept().
     */
    private void addLevelButtons() {
        for (int i = 1; i <= Level.maxChallenge; i++) {
            Actor actor = buildLevelButton(i);
            gridLevel.addItem(actor, "lv"+i);
            MainGame.getHudStage().bindEvent("challengeUI/gridLevel/lv"+i, "challengeUIHandler", "selectLevel", i, null);
        }
    }

    /**
     * On press the actor drops to scale-0.1 at once. On release it bounces to scale+0.1 over 0.1 s
     * and settles to scale over 0.2 s; for scale 1 that is 0.9, then 1.1, then 1.0.
     */
    private void addPressEffect(final Actor actor, final float scale) {
        actor.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A scene2d group draws its children scaled only while transform is on, so it is
                // switched on for the press and off again at the end of the release animation.
                if(actor instanceof HudGroup) {
                    ((HudGroup)actor).setTransform(true);
                }
                // Clearing actions stops an unfinished bounce, so a quick second tap restarts from
                // the pressed scale.
                actor.clearActions();
                actor.setScale(scale-0.1f);
                // Returning ClickListener's result keeps the press tracked, so touchUp is
                // delivered for this pointer.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                actor.clearActions();
                actor.addAction(Actions.sequence(Actions.scaleTo(scale+0.1f, scale+0.1f, 0.1f, Interpolation.swingOut), Actions.scaleTo(scale, scale, 0.2f, Interpolation.swingOut), Actions.run(() -> {
                    if(actor instanceof HudGroup) {
                        ((HudGroup)actor).setTransform(false);
                    }
                })));
            }
        });
    }

    /**
     * Window background and border share the size (w-400, h-200), shifted down by 50. The grid
     * uses (w-450, h-240) at the same offset so it sits inside them; for w=1280, h=720 that is an
     * 880x520 window and an 830x480 grid.
     */
    private void buildUi() {
        // The bundle is read only here, on the first build, and accept() uses it for the "video
        // not ready" toast.
        bundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());
        AssetLoader.useAtlas("ui");
        float w = hud.getWidth();
        float h = hud.getHeight();
        float pad = 100;
        HudBuilder builder = GroupBuilder.create()
                .setTransform(false)
                .size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight())
                .children(
                        GroupBuilder.create()
                                .setTransform(false)
                                .size(w, h)
                                .children(
                                        AnimationBuilder.create()
                                                .setAtlas("object")
                                                .setSkeleton("object")
                                                .setAnimation("deco_torch")
                                                .setLoop(true)
                                                .position(-310, 80)
                                                .align(Align.center | Align.top),
                                        AnimationBuilder.create()
                                                .setAtlas("object")
                                                .setSkeleton("object")
                                                .setAnimation("deco_torch")
                                                .setLoop(true)
                                                .position(310, 80)
                                                .align(Align.center | Align.top)
                                )
                                .align(Align.center).name("backgrounds"),

                        HudElementBuilder.create()
                                .region("btn_back")
                                .place(20, 20, Align.topLeft).name("home"),

                        HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16 ,16).size(w-pad*4, h-pad*2).position(0, -50).align(Align.center),
                        HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48 ,48).size(w-pad*4, h-pad*2).position(0, -50).align(Align.center),
                        GroupBuilder.create()
                                .setTransform(false)
                                .size(293, 76)
                                .children(
                                        HudElementBuilder.create()
                                                .ninePatch("header", 97, 98, 25, 25)
                                                .size(530, 76)
                                                .align(Align.center),
                                        HudLabelBuilder.create()
                                                .text("CHALLENGING MODE")
                                                .font("font_stroke")
                                                .fontScale(0.8f)
                                                .position(0, 9)
                                                .align(Align.center).name("lb")
                                )
                                .position(0, 40).align(Align.center | Align.top).name("title"),
                        ChapterGroupBuilder.create().setColumns(5).size(w-pad*4.5f, h-240).position(0, -50).align(Align.center).name("gridLevel"),
                        HudElementBuilder.create()
                                .color("000000", 1)
                                .size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight())
                                .align(Align.center)
                                .name("ov").touchable(false)
                );
        // The black "ov" child is added last and non-touchable, so it covers the screen without
        // blocking taps; the find calls below depend on the names given above.
        challengeUi = (HudGroup) builder.align(Align.center).name("challengeUI").addTo(hud).build();
        gridLevel = challengeUi.find("gridLevel", ChapterGroup.class);
        // The background is inserted at index 0 so it draws behind the two torch animations.
        addBackground(challengeUi.find("backgrounds", HudGroup.class));
        bindHomeButton();

        // "home" is an Image, not a HudGroup, so the press effect skips its transform switch.
        addPressEffect(challengeUi.find("home", Image.class), 1f);
        addLevelButtons();
    }

    /**
     * x and y are in challengeUi coordinates, as computed in showBanner().
     */
    private void playClaimEffect(float x, float y) {
        SoundPlayer.playSound("checkpoint.mp3");
        EffectFactory.get("claimed").spawn(challengeUi, x, y);
    }

    private void enableTouch() {
        challengeUi.setTouchable(Touchable.enabled);
    }

    /**
     * Only a successful reward grants lives; on failure nothing changes and the session is not
     * saved.
     */
    private void onAdRewarded(int level, boolean isSuccess) {
        // The button is redrawn before the session is saved, and the level number also goes into
        // the logged event.
        if(isSuccess) {
            SoundPlayer.playSound("open_door.mp3");
            MainGame.getSession().level.addLifeChallenge(level, GameConfig.getLifeChallenge());
            updateLevel(level);
            ObjectMap<String, Object> param = new ObjectMap<>();
            param.put("type", "level_challenge");
            param.put("level", level);
            MainGame.getAdService().logEvent("videoads", param);
            MainGame.saveSession();
        }
    }

    // Fades the black overlay out; returns true once it is fully transparent.
    private boolean fadeOverlay(float dt, Actor actor) {
        overlayAlpha -= dt;
        // On the last frame the alpha can dip slightly below zero; show() sets it back to 1 on
        // every appearance.
        challengeUi.find("ov", Actor.class).getColor().a = overlayAlpha;
        return overlayAlpha <= 0;
    }

    private void addBackground(HudGroup group) {
        BackgroundActor bg = new BackgroundActor("bgchallenge");
        group.addActorAt(0, bg);
    }

    private void updateLevel(int level) {
        // Re-reads the same three session values that buildLevelButton() uses and applies the same
        // visibility rules, so both methods must change together.
        boolean locked = MainGame.getSession().level.isWatchAdsChallenge(level);
        boolean isFinished = MainGame.getSession().level.isFinishChallenge(level);
        int life = MainGame.getSession().level.getLifeChallenge(level);
        HudGroup currentGroup = gridLevel.find("lv"+currentLevel, HudGroup.class);
        // When level equals currentLevel, the same highlight is hidden here and shown again on the
        // line that turns "eff" on.
        currentGroup.find("eff", Actor.class).setVisible(false);
        HudGroup group = gridLevel.find("lv"+level, HudGroup.class);
        // The door region is swapped by name for the one that matches the locked state.
        group.find("door", Image.class).setDrawable(new TextureRegionDrawable(MainGame.getStorage().getRegion("ui", locked ? "level_locked_2" : "level_unlocked_2")));
        group.find("ads", Actor.class).setVisible(locked);
        group.find("ic", Actor.class).setVisible(!locked && !isFinished);
        group.find("lb", Actor.class).setVisible(!locked && !isFinished);
        // The count text is refreshed even while the label is hidden.
        group.find("lb", Label.class).setText("x "+life);
        group.find("banner", Actor.class).setVisible(isFinished);
        group.find("eff", Actor.class).setVisible(true);
        currentLevel = level;
    }

    /**
     * Builds a 170x170 button: the highlight starts hidden, the ad badge shows only when locked,
     * the banner only when finished, and the life icon and count only when neither. For example, a
     * finished level shows its banner with no count.
     */
    Actor buildLevelButton(int level) {
        AssetLoader.useAtlas("ui");
        boolean locked = MainGame.getSession().level.isWatchAdsChallenge(level);
        boolean isFinished = MainGame.getSession().level.isFinishChallenge(level);
        int life = MainGame.getSession().level.getLifeChallenge(level);
        return GroupBuilder.create()
                .size(170, 170)
                .children(
                        HudElementBuilder.create().region("level_selecteffect").align(Align.center | Align.top).name("eff").visible(false),
                        HudElementBuilder.create().region(locked ? "level_locked_2" : "level_unlocked_2").align(Align.center | Align.top).name("door"),
                        HudElementBuilder.create().region("banner_levelcleared").position(0,0).align(Align.center | Align.top).name("banner").visible(isFinished),
                        HudElementBuilder.create().region("watchads2").position(10, 40).align(Align.center).name("ads").visible(locked),
                        HudElementBuilder.create().region("ic_life").scale(0.5f).position(-30, -10).align(Align.center | Align.bottom).name("ic").visible(!locked && !isFinished),
                        HudLabelBuilder.create().text("x "+life).fontScale(0.6f).font("font_stroke").position(15,-50).align(Align.center).name("lb").visible(!locked && !isFinished)
                ).build();
    }

    /**
     * Dispatches on the event name; for "selectLevel", "update_challenge" and "finish_level" the
     * value is a level number. Other names, such as "show" sent by show(), match no case and do
     * nothing.
     */
    @Override
    public void accept(Actor actor, String name, int value, Object obj) {
        switch (name) {
            case "selectLevel": {
                // Without a ready rewarded video, only the click sound and a localized toast
                // happen, and no ad is requested.
                if(MainGame.getSession().level.isWatchAdsChallenge(value)) {
                    MainGame.getAdService().setCustomKey("lastButton", "level_challenge_watchAds");
                    SoundPlayer.playSound("u_click.mp3");
                    if(!MainGame.getAdService().isRewardedVideoReady()) {
                        String content = bundle.get("video_not_ready");
                        Popup.showToast(content);
                        return;
                    }
                    // The level is captured in the callback, so the rewarded result applies to the
                    // tapped level.
                    MainGame.runWithAd(success -> onAdRewarded(value, success));
                } else {
                    SoundPlayer.playSound("u_click.mp3");
                    // Values above the last challenge level stop here, after the click sound,
                    // before any life is spent.
                    if(value > Level.maxChallenge) return;
                    // Entering a challenge costs one of its lives.
                    MainGame.getSession().level.addLifeChallenge(value, -1);
                    System.out.println("selectLevel: " + value);
                    LoadingScreen loadingScreen = MainGame.getStartScreen();
                    loadingScreen.loadLevel(value, true, false);
                    LevelController.areaIndex = 0;
                    MainGame.getRootScreen().switchScreen(loadingScreen);

                    // The save follows the life change, and updateLevel() then redraws the count;
                    // for example, 3 lives becomes "x 2".
                    MainGame.saveSession();
                    updateLevel(value);
                }
                break;
            }

            case "update_challenge": {
                updateLevel(value);
                break;
            }
            
            case "finish_level": {
                showBanner(value);
                break;
            }

            case "back": {
                SoundPlayer.playSound("u_click.mp3");
                // Touch is turned off so repeated taps cannot fire "back" again, and it is turned
                // back on 0.3 s later by an action on the same root.
                challengeUi.setTouchable(Touchable.disabled);
                challengeUi.addAction(Actions.delay(0.3f, Actions.run(() -> {
                    enableTouch();
                })));
                MainGame.instance.switchScreen(MainGame.getHomeScreen());
                break;
            }

        }
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Number keys 1 to 5 slow the stage down while held; keyUp restores speed 1.
        if (keyCode == Input.Keys.NUM_1) {
            ScreenUtil.setTimeScale(0.1f);
        }
        if (keyCode == Input.Keys.NUM_2) {
            ScreenUtil.setTimeScale(0.2f);
        }
        if (keyCode == Input.Keys.NUM_3) {
            ScreenUtil.setTimeScale(0.3f);
        }
        if (keyCode == Input.Keys.NUM_4) {
            ScreenUtil.setTimeScale(0.4f);
        }
        if (keyCode == Input.Keys.NUM_5) {
            ScreenUtil.setTimeScale(0.5f);
        }
        return super.keyDown(keyCode);
    }

    @Override
    public boolean keyUp(int keyCode) {
        // Any of the five keys restores full speed on release, even if another of them is still
        // held.
        if (keyCode == Input.Keys.NUM_1
                || keyCode == Input.Keys.NUM_2
                || keyCode == Input.Keys.NUM_3
                || keyCode == Input.Keys.NUM_4
                || keyCode == Input.Keys.NUM_5
        ) {
            ScreenUtil.setTimeScale(1f);
        }
        return super.keyUp(keyCode);
    }

    @Override
    public void hide() {
        super.hide();
        // The root is hidden here and shown again in show(), and the ad service key set in show()
        // is cleared.
        challengeUi.setVisible(false);
        MainGame.getAdService().setCustomKey("currentScreen", null);
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
    }

    @Override
    public void prepareUi() {
        // Later calls skip the build and only reset focusActor and add the HUD to the ui layer
        // again.
        if(!initialized) {
            initialized = true;
            hud = MainGame.getHudStage();
            buildUi();
            preloadAssets();
        }
        focusActor = null;
        ScreenUtil.addToLayer(Layer.ui, hud);
    }

    @Override
    public void update() {

    }

    @Override
    public void show() {
        // This relies on prepareUi() having built challengeUi and gridLevel first.
        super.show();
        MainGame.getAdService().setCustomKey("currentScreen", "ChallengeScreen");
        gridLevel.setDebug(false);
        SoundPlayer.playMusic("bg_level.mp3");
        Actor ov = challengeUi.find("ov", Actor.class);
        // The z-index raise keeps the overlay drawn above the other children, and its alpha is
        // reset to 1 for the fade.
        ov.setZIndex(10);
        overlayAlpha = 1.0f;
        ov.getColor().a = overlayAlpha;

        // After 0.2 s, fadeOverlay() runs each frame until it reports the overlay fully
        // transparent.
        ov.addAction(Actions.delay(0.2f, CallbackAction.create(this::fadeOverlay)));

        challengeUi.setVisible(true);
        // Stored as epoch milliseconds.
        MainGame.getSession().profile.lastOnline = System.currentTimeMillis();
        accept(null, "show", 0, null);
    }

    @Override
    public void dispose() {
    }
}
