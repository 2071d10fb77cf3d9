/*
 * Home menu. It builds one HUD group once, holding a full-screen background, a logo, play and rate
 * buttons, an animated player and a black overlay, and replays the intro animation on every show.
 * Play opens the mode-select popup through "modeGameHandler". An "actionPlay" event names the
 * mode, and startGameTransition runs the player to the centre while zooming and panning the
 * camera, fades the player and the screen to black, resets the camera and switches to the chapter
 * or challenge screen. The transition's callbacks keep their progress in zoomScale, panOffset,
 * playerAlpha and overlayAlpha.
 */
package com.game.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.Layer;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.HudManager;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.AnimationBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.popup.ModeSelectPopup;
import com.game.popup.MoreGamePopup;

import engine.game.scene.action.CallbackAction;
import app.animation.AnimationActor;

public class HomeScreen extends BaseScreen implements ActorCallback
{
	HudManager hudManager;
	HudGroup homeUi;
	I18NBundle bundle;
	boolean initialized;
	/**
	 * Downward camera step applied each frame by updateZoom, capped at 2.15.
	 */
	float panOffset;
	float introScale = 1;
	/**
	 * Over 1 s the player runs to the screen centre while updateZoom runs in parallel. Then the
	 * end animation plays and the player scales to 1.2 in 0.8 s while fadePlayer lowers alpha by 1
	 * per second. About 2 s after the start, the camera is reset and the screen switched. The
	 * overlay starts fading in after 1 s and is black at about the same moment.
	 */
	private void startGameTransition(BaseScreen screen)
	{
		Actor btnPlay = homeUi.find("btnPlay", Actor.class);
		// The play button is hidden and made untouchable while the transition runs.
		btnPlay.getColor().a = 0;
		btnPlay.setTouchable(Touchable.disabled);
		final AnimationActor player = homeUi.find("player", AnimationActor.class);
		
		player.playAnimation("normal/run", true);
		// Alpha is set back to 1 here because a previous transition may have left the player faded
		// out.
		Color playerColor = new Color(player.getColor());
		playerColor.a = 1;
		player.setColor(playerColor);
		zoomScale = 1f;
		playerAlpha = 1f;
		panOffset = 0;
		player.addAction(Actions.parallel(CallbackAction.create((delta, target) -> updateZoom(delta, target)),
				Actions.sequence(Actions.moveTo(ScreenUtil.getScreenWidth() / 2, player.getY(), 1f),
				Actions.run(() -> {
					player.playAnimation("normal/end", true);
				}), Actions.parallel(Actions.scaleTo(1.2f, 1.2f, 0.8f), CallbackAction.create((delta, target) -> fadePlayer(player, delta, target))),
				Actions.run(() -> {
					// The camera is restored to zoom 1 and a screen-sized orthographic view before
					// switching, which undoes updateZoom's zoom and translation.
					ScreenUtil.getCamera().zoom = 1;
					ScreenUtil.getCamera().setToOrtho(false, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
					MainGame.instance.switchScreen(screen);
				}))));
		float duration = 1;
		Actor overlay = homeUi.find("ov", Actor.class);
		overlayAlpha = 0;
		overlay.getColor().a = overlayAlpha;
		overlay.addAction(Actions.delay(duration, CallbackAction.create((delta, target) -> fadeInOverlay(delta, target))));
	}

	private void loadResources()
	{
		new ModeSelectPopup();
		new MoreGamePopup();
	}
	
	private void registerEvents()
	{
		//Register main ui group
		hudManager.register("homeUI", homeUi);
		// Register Custom Callback (ActorCallback Interface)
		hudManager.registerHandler("homeUIHandler", this);
		// Click BtnPlay to show mode selection
		hudManager.bindEvent("homeUI/btnPlay", "homeUIHandler", "levelScreen", 0, null);
		// Show RateUs
		hudManager.bindEvent("homeUI/rate", "homeUIHandler", "rate", 0, null);
	}

	private void addDefaultPressEffect(Actor button)
	{
		addPressEffect(button, 1);
	}

	/**
	 * Shared scale feedback that handles only the first pointer; other pointers get false, so this
	 * listener does not track them. A negative _scale marks a mirrored widget: X keeps the sign
	 * while Y uses the absolute value. For -1 the press gives (-0.9, 0.9), the release overshoots
	 * to (-1.1, 1.1) and settles at (-1, 1).
	 */
	public static void addPressEffect(final Actor widget, final float _scale)
	{
		widget.addListener(new ClickListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if (pointer == 0)
				{
					widget.clearActions();
					widget.setScale(_scale > 0 ? (_scale - 0.1f) : _scale + 0.1f, Math.abs(_scale > 0 ? (_scale - 0.1f) : _scale + 0.1f));
					return super.touchDown(event, x, y, pointer, button);
				}
				return false;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				if (pointer == 0)
				{
					super.touchUp(event, x, y, pointer, button);
					widget.clearActions();
					float xx = _scale > 0 ? _scale + 0.1f : _scale - 0.1f;
					widget.addAction(Actions.sequence(
							Actions.scaleTo(xx, Math.abs(xx), 0.1f, Interpolation.swingOut),
							Actions.scaleTo(_scale, Math.abs(_scale), 0.2f, Interpolation.swingOut)));
				}
			}
		});
	}

	/**
	 * Camera zoom and player alpha for the transition, both reset to 1 when it starts.
	 */
	float zoomScale = 1;
	float playerAlpha = 1;
	
	/**
	 * The background and logo textures are loaded straight from files and inserted at indices 0
	 * and 1. That puts them beneath the builder's children, so the buttons, player and overlay
	 * draw on top.
	 */
	private void buildUi()
	{
		bundle = MainGame.getStorage().getBundle(MainGame.getSession().setting.getI18nKey());
		AssetLoader.useAtlas("ui");
		homeUi = GroupBuilder.create().setTransform(false).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).align(Align.center).name("homeUI")
				.children(HudElementBuilder.create().region("btn_play").position(0, -150f).align(Align.center).scale(0.8f)
						.name("btnPlay").visible(true),
					HudElementBuilder.create().region("btn_rate").position(10f, 20).align(Align.topRight)
							.name("rate"),
						
						
				AnimationBuilder.create().setAtlas("player").setAnimation("normal/idle").setSkin("1").setLoop(true).scale(2.0f).position(-200, -275f).align(Align.center).name("player"),
				HudElementBuilder.create().color("000000", 1).size(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight()).align(Align.center).name("ov").touchable(false)
					)
				.addTo(hudManager).build();
		
		Texture logoTexture;
		Actor bg = new Image(new Texture("loading/bg_loading.png"));
		bg.setOrigin(Align.center);
		bg.setPosition(ScreenUtil.getScreenWidth() / 2, ScreenUtil.getScreenHeight() / 2, Align.center);
		homeUi.addActorAt(0, bg);
		logoTexture = new Texture("loading/logo.png");
		logoTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Actor logo = new Image(logoTexture);
		logo.setOrigin(Align.center);
		logo.setScale(0.9f);
		logo.setPosition(ScreenUtil.getScreenWidth() / 2, ScreenUtil.getScreenHeight() / 2 + 200f, Align.center);
		homeUi.addActorAt(1, logo);

		registerEvents();
		addDefaultPressEffect(homeUi.find("btnPlay", Actor.class));
		addDefaultPressEffect(homeUi.find("rate", Actor.class));

	}

	@Override
	public void hide()
	{
		super.hide();
		homeUi.setVisible(false);
		MainGame.getAdService().setBannerVisible(false);
		MainGame.getAdService().setCustomKey("currentScreen", null);
	}

	@Override
	public void prepareUi()
	{
		// Builds the UI on the first call only, after hudManager is assigned, since buildUi adds
		// to it. The HUD is added to the ui layer on every call.
		if (!this.initialized)
		{
			this.initialized = true;
			// Initialize hud manager
			hudManager = MainGame.getHudStage();
			buildUi();
			loadResources();
		}

		ScreenUtil.addToLayer(Layer.ui, hudManager);
	}

	float overlayAlpha = 0;

	/**
	 * Per-frame camera step. Zoom falls by 0.5 per second while it is at least 0.3, so starting
	 * from 1 it stops after about 1.4 s. Each frame the camera also moves by getPanX()
	 * horizontally and down by panOffset, which grows by 2.7 per second up to 2.15 and reaches it
	 * after about 0.8 s. translate is relative, so the pan adds up every frame.
	 */
	private boolean updateZoom(float delta, Actor target)
	{
		if (zoomScale >= 0.3f)
		{
			zoomScale = zoomScale - delta * 0.5f;
			ScreenUtil.getCamera().zoom = zoomScale;
			// The += inside min updates panOffset first, and min then caps the stored value at
			// 2.15.
			panOffset = Math.min(2.15f, panOffset += delta * 2.7f);
			ScreenUtil.getCamera().translate(ScreenUtil.getPanX(), -panOffset);
			return false;
		}

		return true;
	}

	/**
	 * Lowers alpha by 1 per second on a copy of the player's colour and ends once alpha is no
	 * longer above zero, about one second after starting from 1.
	 */
	private boolean fadePlayer(AnimationActor player, float delta, Actor target)
	{
		if (playerAlpha > 0)
		{
			playerAlpha -= delta;
			Color playerColor = new Color(player.getColor());
			playerColor.a = playerAlpha;
			player.setColor(playerColor);
			return false;
		}
		return true;
	}

	/**
	 * Raises the black overlay by 1 per second and ends at alpha 1.
	 */
	private boolean fadeInOverlay(float delta, Actor target)
	{
		overlayAlpha += delta;
		homeUi.find("ov", Actor.class).getColor().a = overlayAlpha;
		return overlayAlpha >= 1;
	}

	private void enablePlayButton()
	{
		Actor btnPlay = homeUi.find("btnPlay", Actor.class);
		btnPlay.setTouchable(Touchable.enabled);
	}

	private void setMenuVisible(boolean visible)
	{
		homeUi.find("btnPlay", Actor.class).setVisible(visible);
		homeUi.find("rate", Actor.class).setVisible(visible);
		homeUi.find("player", Actor.class).setVisible(visible);
	}

	@Override
	public void accept(Actor actor, String value, int index, Object data)
	{
		switch (value)
			{
				case "levelScreen":
					MainGame.getAdService().setCustomKey("lastButton", "home_levelScreen");
					SoundPlayer.playSound("u_click.mp3");
					MainGame.getHudStage().sendEvent("modeGameHandler", "show", 0, null);
					setMenuVisible(false);
					break;
				case "actionPlay":
					// data must be non-null: "adventure" leads to the chapter screen, and any
					// other value leads to the challenge screen.
					BaseScreen screen = data.equals("adventure") ? MainGame.getChapterScreen() : MainGame.getChallengeScreen();
					startGameTransition(screen);
					break;
				case "showUI":
					// data must be a non-null Boolean for this cast.
					setMenuVisible((boolean) data);
					break;
				case "setting":
					SoundPlayer.playSound("u_click.mp3");
					MainGame.getHudStage().sendEvent("settingHandler", "show", 0, null);
					break;
				case "rate":
					MainGame.getAdService().setCustomKey("lastButton", "show_rate");
					SoundPlayer.playSound("u_click.mp3");
					MainGame.getAdService().openRatePage();
					break;
				default:
					break;
			}
	}

	@Override
	public void dispose()
	{
	}

	/**
	 * Replays the intro on each show and restores what the transition changed: the overlay goes
	 * back to alpha 0 and the player to alpha 1 at scale 2.
	 */
	@Override
	public void show()
	{
		super.show();
		MainGame.getAdService().setCustomKey("currentScreen", "HomeScreen");
		SoundPlayer.playMusic("bg_level.mp3");
		
		homeUi.setVisible(true);
		
		Actor btnPlay = homeUi.find("btnPlay", Actor.class);
		
		btnPlay.getColor().a = 0;
		btnPlay.setTouchable(Touchable.disabled);
		btnPlay.setPosition(btnPlay.getX(), btnPlay.getY() - 100);
		// The button starts 100 lower and transparent. After 0.8 s it fades in while moving over 1
		// s to getY() + 100; getY() is read after the shift, so this is its built position. It
		// becomes touchable 0.2 s later, about 2 s after show.
		btnPlay.addAction(Actions.delay(0.8f, Actions.sequence(
				Actions.parallel(Actions.alpha(1, 1f),
						Actions.moveTo(btnPlay.getX(), btnPlay.getY() + 100, 1f, Interpolation.smoother)),
				Actions.delay(0.2f, Actions.run(() -> enablePlayButton() )))));
		Actor overlay = homeUi.find("ov", Actor.class);

		overlay.getColor().a = 0;
		
		final AnimationActor player = homeUi.find("player", AnimationActor.class);
		// The player starts off the left edge, runs for 1 s to 200 left of centre, then switches
		// to idle.
		player.setPosition(-player.getWidth(), ScreenUtil.getScreenHeight() / 2 - 275f, Align.center);
		player.setScale(2f);
		player.playAnimation("normal/run", true);
		Color playerColor = new Color(player.getColor());
		playerColor.a = 1;
		player.setColor(playerColor);
		player.addAction(Actions.sequence(Actions.moveTo(ScreenUtil.getScreenWidth() / 2 - 200, player.getY(), 1f),
				Actions.run(() -> {
					player.playAnimation("normal/idle", true);
				})));

	}

	@Override
	public void update()
	{
		
	}
}
