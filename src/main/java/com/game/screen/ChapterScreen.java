/*
 * Chapter-select screen. It builds one HUD group once, holding torch animations, a title, a back
 * button, a black fade overlay and a scrollable list of chapter scrolls, and rebuilds the list on
 * every show so unlock and completion state follow the session's current level. Clicking an
 * unlocked chapter hides the list and asks the level UI, through "levelUIHandler", to show that
 * chapter; "back" returns either to the list or to the home screen. When the "show" event carries
 * "finishChap" data, a wax-seal sequence marks the finished chapter, fades its status label to
 * COMPLETED and unrolls the next chapter's scroll. Several per-frame CallbackActions keep their
 * progress in the screen's float fields.
 */
package com.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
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
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.builder.AnimationBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.popup.BackgroundActor;
import com.game.popup.LevelSelectPopup;
import com.game.popup.UnlockModePopup;

import engine.game.scene.action.CallbackAction;

public class ChapterScreen extends BaseScreen implements ActorCallback
{
	HudManager hudManager;
	HudGroup chapterUi;
	ChapterGroup chapterGroup;
	I18NBundle bundle;
	boolean initialized;
	Actor focusedActor;
	/**
	 * Font scale of the animated status label; updateStatusFade shrinks it from 0.4 to zero and
	 * then grows it back.
	 */
	float statusScale;
	int chapterIndex = 1;
	/**
	 * Alpha of the black overlay, counted down from 1 by fadeOverlay after each show.
	 */
	float overlayAlpha;
	/**
	 * False while the status label is shrinking, and true once it has reached zero and started
	 * growing again.
	 */
	boolean statusFinished;
	/**
	 * Reset to false on each show; while true, a chapter click replays the wax-seal sequence for
	 * that chapter instead of opening its levels.
	 */
	boolean busy;
	float elapsedTime = 0;
	
	
	private void loadResources()
	{
		new LevelSelectPopup();
	}
	
	/**
	 * The group is registered as "chapterUI", so a path such as "chapterUI/home" names its child
	 * "home". Each bound click calls accept on this screen with the given value and index 0.
	 * "test" has no case in accept and falls to the default branch.
	 */
	private void registerEvents()
	{
		//Register main ui group
		hudManager.register("chapterUI", chapterUi);
		// Register Custom Callback (ActorCallback Interface)
		hudManager.registerHandler("chapterUIHandler", this);
		// Click Back to return home screen
		hudManager.bindEvent("chapterUI/home", "chapterUIHandler", "back", 0, null);
		// Click title to run the test action
		hudManager.bindEvent("chapterUI/title", "chapterUIHandler", "test", 0, null);
	}
	
	/**
	 * Scale feedback for a pressed widget. On press it drops to _scale - 0.1; on release it
	 * overshoots to _scale + 0.1 in 0.1 s and settles back in 0.2 s. For _scale 1 that gives 0.9,
	 * then 1.1, then 1.0.
	 */
	private void addPressEffect(final Actor widget, final float _scale)
	{
		widget.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// Groups built with setTransform(false) ignore their own scale when drawing, so
				// transform is switched on for the press and off again once the bounce ends.
				if (widget instanceof HudGroup)
					((HudGroup) widget).setTransform(true);
				// Clearing first stops a bounce left over from an earlier tap from fighting the
				// new scale.
				widget.clearActions();
				widget.setScale(_scale - 0.1f);
				return super.touchDown(event, x, y, pointer, button);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				super.touchUp(event, x, y, pointer, button);
				widget.clearActions();
				widget.addAction(Actions.sequence(
						Actions.scaleTo(_scale + 0.1f, _scale + 0.1f, 0.1f, Interpolation.swingOut),
						Actions.scaleTo(_scale, _scale, 0.2f, Interpolation.swingOut),
						Actions.run(() -> {
							if (widget instanceof HudGroup)
								((HudGroup) widget).setTransform(false);
						})));
			}
		});
	}
	
	/**
	 * Builds one chapter item from the session's curLevel. With, say, levelPerBg 20 and curLevel
	 * 25, (25 - 1) / 20 + 1 = 2, so chapters 1 and 2 are unlocked, and 25 > 20 * 1 marks only
	 * chapter 1 as completed.
	 */
	private Actor createChapterButton(int idx)
	{
		boolean isUnlocked = (MainGame.getSession().level.curLevel - 1) / Level.levelPerBg + 1 >= idx;
		boolean isCompleted = MainGame.getSession().level.curLevel > Level.levelPerBg * idx;
		// Locked chapters get a 250-wide rolled scroll with no level range, no status and no
		// touch; unlocked ones span the list width. The wax seal shows only on completed chapters.
		// With 20 levels per chapter, the range label for idx 2 reads "21 - 40".
		return GroupBuilder.create().size(chapterGroup.getWidth(), 98.9f).children(
				HudElementBuilder.create().ninePatch("chapterscroll", 91, 75, 29, 49).size(isUnlocked ? chapterGroup.getWidth() : 250, 86).align(Align.center | Align.left).name("scroll"),
				HudElementBuilder.create().region("waxseal").position(chapterGroup.getWidth() / 2f - 200, -8).align(Align.center).name("waxseal").visible(isCompleted),
				HudLabelBuilder.create().text("CHAPTER " + idx).fontColor("9A3E30").fontScale(0.9f).position(40, 0).align(Align.center | Align.left).name("lbChapter"),
				HudLabelBuilder.create().text(idx * Level.levelPerBg + 1 - Level.levelPerBg + " - " + (Level.levelPerBg * idx)).fontColor("9A3E30").fontScale(0.7f).position(chapterGroup.getWidth() / 2f - 100, 6).align(Align.center).name("lbLevel").visible(isUnlocked),
				HudLabelBuilder.create().text(isCompleted ? "COMPLETED" : "ON GOING").fontColor("9A3E30").fontScale(0.5f).position(chapterGroup.getWidth() / 2f - 100, -18).align(Align.center).name("status").visible(isUnlocked)
				).scaleXY(1, 1.15f).touchable(isUnlocked).build();
	}
	
	/**
	 * Must run after hudManager is set, since the sizes and addTo read it. The children are named
	 * so later code can find them by path ("title/lb", "home", "ov", "backgrounds").
	 */
	private void buildUi()
	{
		bundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());
		AssetLoader.useAtlas("ui");
		chapterUi = GroupBuilder.create().setTransform(false).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).children(
				GroupBuilder.create().setTransform(false).size(hudManager.getWidth(), hudManager.getHeight()).children(
				AnimationBuilder.create().setAtlas("object").setSkeleton("object").setAnimation("deco_torch").setLoop(true).position(-210f, 80).align(Align.center | Align.top),
				AnimationBuilder.create().setAtlas("object").setSkeleton("object").setAnimation("deco_torch").setLoop(true).position(210f, 80).align(Align.center | Align.top))
					.align(Align.center).name("backgrounds"),
				GroupBuilder.create().setTransform(false).size(293f, 76f).children(
						HudElementBuilder.create().ninePatch("header", 97, 98, 25, 25).size(330f, 76f).align(Align.center),
						HudLabelBuilder.create().text("CHAPTERS").font("font_stroke").fontScale(0.8f).position(0, 9).align(Align.center).name("lb"))
					.position(0, 40).align(Align.center | Align.top).name("title"),
				HudElementBuilder.create().region("btn_back").place(20f, 20f, Align.top|Align.left).name("home"),
				HudElementBuilder.create().color("000000", 1).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).align(Align.center).name("ov").touchable(false)
				).align(Align.center).name("chapterUI").addTo(hudManager).build();
		// A hidden FPS label whose callback returns false, so the action never ends and the text
		// is refreshed every frame.
		Actor fps = HudLabelBuilder.create().text("fps").place(0, 0, Align.center | Align.top).addTo(hudManager).visible(false).build();
		fps.addAction(CallbackAction.create((delta, target) -> {
			((Label) fps).setText("Fps: " + Gdx.graphics.getFramesPerSecond());
			return false;
		}));
		
		// The background actor is inserted at index 0 of this group so it draws beneath the
		// torches.
		HudGroup bgs = chapterUi.find("backgrounds", HudGroup.class);

		addBackground(bgs);
		
		createChapterButtons();
		
		registerEvents();
		addPressEffect(chapterUi.find("home", Image.class), 1);

	}
	
	/**
	 * Creates a fresh 750x480 list that scrolls horizontally, with one item per chapter named
	 * "chapter1" up to "chapter" + Level.maxChapter. The seal and status code find items by these
	 * names. show removes the previous group before calling this again.
	 */
	private void createChapterButtons()
	{
		chapterGroup = ChapterGroupBuilder.create().itemAlign(Align.center).scrollable(true, false).size(750f, 480f).align(Align.center).addTo(chapterUi).name("gChapter").build();
		for (int i = 1; i <= Level.maxChapter; i++)
		{
			// Copy of the loop index, so the listener captures an effectively final value.
			final int idx = i;
			Actor button = createChapterButton(i);
			chapterGroup.addItem(button, "chapter"+ i);
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					super.clicked(event, x, y);
					SoundPlayer.playSound("u_click.mp3");
					// While busy is set, a click replays the seal sequence for this chapter
					// instead of opening it.
					if (busy)
					{
						accept(null, "waxseal", idx, null);
						return;
					}
					// Hiding the list and swapping the title puts the screen into level view. The
					// "back" branch of accept checks whether chapterGroup is hidden to decide
					// between returning to the list and going home.
					chapterGroup.setVisible(false);
					chapterUi.find("title/lb", Label.class).setText("CHAPTER " + idx);
					MainGame.getHudStage().sendEvent("levelUIHandler", "show", idx, null);
					// Input to the whole UI is blocked for 0.3 s while the level view appears.
					chapterUi.setTouchable(Touchable.disabled);
					chapterUi.addAction(Actions.delay(0.3f, Actions.run(() -> resetTouch() )));
				}

				private void resetTouch()
				{
					chapterUi.setTouchable(Touchable.enabled);
				}
			});
		}
	}

	/**
	 * Per-frame step for the status label. The scale changes by 2 per second: it falls until it
	 * reaches zero, where the text becomes COMPLETED and the direction flips, and then it rises.
	 * Returning true at 0.4 ends the action. At 60 fps each step is 1/30, so the label shrinks in
	 * about 12 frames and grows back in about 12 more.
	 */
	private boolean updateStatusFade(Label status, float delta, Actor target)
	{
		statusScale += (statusFinished ? delta : -delta) * 2f;
		status.setFontScale(statusScale);
		if (statusScale <= 0)
		{
			status.setText("COMPLETED");
			statusFinished = true;
		}
		return statusScale >= 0.4f;
	}
	
	/**
	 * The trailing run sets the text again after the callback ends, so the label finishes as
	 * COMPLETED.
	 */
	private void startStatusFade(int idx)
	{
		Label status = chapterGroup.find("chapter" + idx + "/status", Label.class);
		statusScale = 0.4f;
		statusFinished = false;
		status.addAction(Actions.sequence(CallbackAction.create((delta, target) -> {
			return updateStatusFade(status, delta, target);
		}), Actions.run(() -> {
			status.setText("COMPLETED");
		})));
	}
	
	/**
	 * Per-frame step that unrolls the next chapter's scroll at 500 px per second up to the list
	 * width, for example from 250 to 750 in one second. Only on the frame after it reaches full
	 * width does it unlock the next chapter for touch, show its labels and return true to end.
	 */
	private boolean expandScroll(Actor scroll, int idx, float delta, Actor target)
	{
		if (scroll.getWidth() >= chapterGroup.getWidth())
		{
			chapterGroup.setTouchable(Touchable.enabled);
			chapterGroup.find("chapter" + (idx + 1), Actor.class).setTouchable(Touchable.enabled);
			chapterGroup.find("chapter" + (idx + 1) + "/lbLevel", Label.class).setVisible(true);
			chapterGroup.find("chapter" + (idx + 1) + "/status", Label.class).setVisible(true);
			// Finishing chapter 2 opens the unlock-mode popup, and the session flag keeps it from
			// opening again.
			if (!MainGame.getSession().level.isUnlockChallenge)
			{
				if (idx == 2)
				{
					new UnlockModePopup().accept(null, "show", 0, null);
					MainGame.getSession().level.isUnlockChallenge = true;
				}
			}
			return true;
		}
		
		scroll.setWidth(Math.min(chapterGroup.getWidth(), scroll.getWidth() + delta * 500));
		return false;
	}
	
	/**
	 * Plays the seal for chapter idx and unrolls chapter idx + 1. The whole list stays untouchable
	 * until expandScroll ends, or is released at once when there is no next item.
	 */
	private void sealChapter(int idx)
	{
		Actor chapter = chapterGroup.find("chapter" + idx, Actor.class);
		Actor waxseal = chapterGroup.find("chapter" + idx + "/waxseal", Actor.class);
		chapterGroup.setTouchable(Touchable.disabled);
		// The seal drops from scale 3 to 1 in 0.2 s. The chapter then dips to 0.95 and springs
		// back, and only after that does the status fade start.
		waxseal.setScale(3);
		waxseal.setVisible(true);
		waxseal.addAction(Actions.scaleTo(1, 1, 0.2f));
		SoundPlayer.playSound("u_waxseal.mp3");
		chapter.addAction(Actions.sequence(Actions.delay(0.2f, Actions.scaleTo(0.95f, 0.95f, 0.05f)), Actions.scaleTo(1, 1, 0.1f, Interpolation.swingOut),
				Actions.run(() -> {
					startStatusFade(idx);
				})));
		Actor scroll = chapterGroup.find("chapter" + (idx + 1) + "/scroll", Actor.class);
		if (scroll != null)
		{
			// The next scroll is collapsed to its locked width first so it visibly unrolls, even
			// if createChapterButton already drew it unlocked from the current level.
			scroll.setWidth(250);
			chapterGroup.find("chapter" + (idx + 1) + "/lbLevel", Label.class).setVisible(false);
			chapterGroup.find("chapter" + (idx + 1) + "/status", Label.class).setVisible(false);
			scroll.addAction(CallbackAction.create((delta, target) -> {
				return expandScroll(scroll, idx, delta, target);
			}));

		}
		else
			chapterGroup.setTouchable(Touchable.enabled);
	}
	
	/**
	 * With levelPerBg 20 and curLevel 21, (21 - 1) / 20 = 1, so chapter 1 is sealed. The result is
	 * one less than the number of the chapter that holds curLevel.
	 */
	private void sealCurrentChapter()
	{
		int idx = (MainGame.getSession().level.curLevel - 1) / Level.levelPerBg;
		sealChapter(idx);
	}
	
	private void enableUi()
	{
		chapterUi.setTouchable(Touchable.enabled);
	}
	
	/**
	 * Lowers the overlay alpha by 1 per second and ends at zero, so the fade from black takes
	 * about one second.
	 */
	private boolean fadeOverlay(float delta, Actor target)
	{
		overlayAlpha -= delta ;
		chapterUi.find("ov", Actor.class).getColor().a = overlayAlpha;
		return overlayAlpha <= 0;
	}

	private void addBackground(HudGroup bgs)
	{
		BackgroundActor bgGroup = new BackgroundActor("bglevel");
		bgs.addActorAt(0, bgGroup);
	}

	/**
	 * Handles events by value; index carries a chapter number and data carries optional extras.
	 */
	@Override
	public void accept(Actor actor, String value, int index, Object data)
	{
		switch (value)
		{
			case "waxseal":
				sealChapter(index);
				break;
			case "selectChapter":
				break;
			case "show":
				// The level view is hidden only when the stage can find it.
				if (MainGame.getHudStage().find("levelUI", Actor.class) != null)
					MainGame.getHudStage().find("levelUI", Actor.class).setVisible(false);
				chapterUi.find("title/lb", Label.class).setText("CHAPTERS");
				chapterGroup.setVisible(true);
				// A finished chapter is sealed 1.5 s after the list reappears.
				if (data == "finishChap")
				{
					chapterUi.addAction(Actions.delay(1.5f, Actions.run(() -> {
						sealCurrentChapter();
					})));
				}
				break;
			case "back":
				SoundPlayer.playSound("u_click.mp3");
				chapterUi.setTouchable(Touchable.disabled);
				chapterUi.addAction(Actions.delay(0.3f, Actions.run(() -> enableUi() )));
				// A visible list means the user is at the top level, so back leaves for the home
				// screen. Otherwise it closes the level view and returns to the list.
				if (chapterGroup.isVisible())
					MainGame.instance.switchScreen(MainGame.getHomeScreen());
				else
				{
					MainGame.getHudStage().sendEvent("levelUIHandler", "hide", index, null);
					chapterUi.find("title/lb", Label.class).setText("CHAPTERS");
					chapterGroup.setVisible(true);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void render(float delta)
	{
		super.render(delta);
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * While held, number keys 1 to 5 slow the game clock to 0.1 to 0.5; keyUp sets it back to 1.
	 */
	@Override
	public boolean keyDown(int keycode)
	{
		if (keycode == Keys.NUM_1)
			ScreenUtil.setTimeScale(0.1f);
		if (keycode == Keys.NUM_2)
			ScreenUtil.setTimeScale(0.2f);
		if (keycode == Keys.NUM_3)
			ScreenUtil.setTimeScale(0.3f);
		if (keycode == Keys.NUM_4)
			ScreenUtil.setTimeScale(0.4f);
		if (keycode == Keys.NUM_5)
			ScreenUtil.setTimeScale(0.5f);

		return super.keyDown(keycode);
	}

	@Override
	public boolean keyUp(int keycode)
	{
		if (keycode == Keys.NUM_1 || keycode == Keys.NUM_2 || keycode == Keys.NUM_3 || keycode == Keys.NUM_4 || keycode == Keys.NUM_5)
			ScreenUtil.setTimeScale(1);
		return super.keyUp(keycode);
	}

	@Override
	public void hide()
	{
		super.hide();
		chapterUi.setVisible(false);
		MainGame.getAdService().setCustomKey("currentScreen", null);
	}

	/**
	 * Builds the UI on the first call only. hudManager is assigned before buildUi because buildUi
	 * reads it. The HUD is added to the ui layer on every call.
	 */
	@Override
	public void prepareUi()
	{
		if (!this.initialized)
		{
			initialized = true;
			// Initialize hud manager
			hudManager = MainGame.getHudStage();
			buildUi();
			loadResources();
		}

		focusedActor = null;
		ScreenUtil.addToLayer(Layer.ui, hudManager);
	}




	/**
	 * Uses chapterGroup and chapterUi, so prepareUi must already have built them.
	 */
	@Override
	public void show()
	{
		super.show();
		MainGame.getAdService().setCustomKey("currentScreen", "ChapterScreen");
		busy = false;
		AssetLoader.useAtlas("ui");
		// The list is rebuilt on every show so unlock state, completion and level ranges reflect
		// the current curLevel.
		chapterGroup.remove();
		createChapterButtons();
		chapterGroup.setDebug(false);

		SoundPlayer.playMusic("bg_level.mp3");
		
		Actor overlay = chapterUi.find("ov", Actor.class);
		// The rebuilt list was just added as the last child, so the overlay is raised above it
		// again.
		overlay.setZIndex(10);
		// The screen starts black and begins fading after 0.2 s, so it is clear about 1.2 s after
		// show.
		overlayAlpha = 1;
		overlay.getColor().a = overlayAlpha;
		overlay.addAction(Actions.delay(0.2f, CallbackAction.create((delta, target) -> {
			return fadeOverlay(delta, target);
		})));
		
		chapterUi.setVisible(true);

		MainGame.getSession().profile.lastOnline = System.currentTimeMillis();
		elapsedTime = 0;
		// Runs the "show" branch with null data, so no seal plays on a normal entry.
		accept(null, "show", 0, null);
	}
	
	@Override
	public void update()
	{
		// elapsedTime counts the seconds since the last show.
		elapsedTime += Gdx.graphics.getDeltaTime();

	}
}
