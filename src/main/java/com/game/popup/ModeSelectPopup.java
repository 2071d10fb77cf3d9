/*
 * Shows a full-screen chooser between adventure and challenge modes, where each board group also
 * acts as its button. "show" adds the popup to the HUD and refreshes the challenge lock from
 * session progress. "choose_mode" switches to the chapter screen or the challenge screen according
 * to the string bound as data, then hides. "hide" plays a click, tells the home UI to show again
 * and removes the popup. Ad-service custom keys record the last button and the current popup
 * throughout.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.BaseScreen;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.HudActor;
import com.core.utils.hud.HudGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.GameConfig;

public class ModeSelectPopup extends Popup implements ActorCallback {
	public ModeSelectPopup () {

		setTransform(false);
		setOrigin(Align.center);
		setSize(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
		
		AssetLoader.useAtlas("ui");
		// This backdrop, three times the screen size and named "hide", shares its name with the
		// back button below.
		HudElementBuilder.create().color("000000", 0.9f).size(ScreenUtil.getScreenWidth()  * 3, ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this).name("hide").build();
		HudElementBuilder.create().region("btn_back").place(20, 20, Align.topLeft).name("hide").addTo(this).build();
		
		// The boards sit 300 left and right of center, so their centers are 600 apart; at 484 wide
		// each, that leaves a 116-pixel gap.
		GroupBuilder.create().size(484f, 508f)
			.children(
				HudElementBuilder.create().region("board_adventuremode").align(Align.center).scale(0.95f),
				HudElementBuilder.create().color("000000", 0.6f).size(446, 135).position(0, 19).align(Align.center | Align.bottom).name("ov"),
				HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(484f, 508f).align(Align.center),
				HudLabelBuilder.create().text("ADVENTURE").font("font_stroke").fontScale(0.9f).position(0, -120f).align(Align.center).name("title"),
				HudLabelBuilder.create().text("FIND YOUR WAY OUT OF THE DUNGEON\n THROUGH ALL OF OBSTACLES AND PUZZLE").font("font_stroke").fontScale(0.37f).position(-5, -180f).align(Align.center).name("lb")
						)
					.name("adventure")
					.place(-300, 0, Align.center)
				.addTo(this)
				.build();
		
		GroupBuilder.create().size(484f, 508f)
			.children(
					ImageBuilder.create().setTexturePath("board_challengingmode").setShaderName("grayscale").setShaderAction(p -> p.setUniformf("u_grayness", .7f)).setEnabled(true).scale(0.95f).align(Align.center).name("img"),
					HudElementBuilder.create().color("000000", 0.6f).size(446, 135).position(0, 19).align(Align.center | Align.bottom).name("ov"),
					HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(484f, 508f).align(Align.center),
					HudLabelBuilder.create().text("CHALLENGE").font("font_stroke").fontScale(0.9f).position(0, -120f).align(Align.center).name("title"),
					HudLabelBuilder.create().text("COMPLETE LEVEL 40 TO UNLOCK").font("font_stroke").fontScale(0.4f).position(0, -180f).align(Align.center).name("lb")
						)
				.name("challenge")
				.place(300, 0, Align.center)
			.addTo(this)
			.build();
		registerHandlers();
		
		addPressFeedback(find("hide", Actor.class));
		addPressFeedback(find("adventure", Actor.class));
		addPressFeedback(find("challenge", Actor.class));
	}
	
	private void updateChallengeState () {
		// The comparison is strict: with a threshold of 40, curLevel 40 stays locked and 41
		// unlocks. The result is also written to the session on every show.
		boolean isUnlocked = MainGame.getSession().level.curLevel > GameConfig.getLevelUnlockChallenge();
		MainGame.getSession().level.isUnlockChallenge = isUnlocked;
		HudGroup g = find("challenge", HudGroup.class);
		g.find("img", HudActor.class).setGrayed(!isUnlocked);
		g.find("lb", Label.class).setText(isUnlocked ? "BRACE YOURSELF TO TAKE ON\nHIGHER LEVEL OF CHALLENGE" : "COMPLETE LEVEL 40 TO UNLOCK");
		// Disabling touch on the whole group stops "choose_mode" firing for challenge while it is
		// locked.
		g.setTouchable(isUnlocked ? Touchable.enabled : Touchable.disabled);
	}
	

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "show":
			MainGame.getAdService().setCustomKey("lastButton", "show_modeGame");
			MainGame.getAdService().setCustomKey("currentPopup", "modeGame");
			setX(0);
			MainGame.getHudStage().addAt(this, 0, 0, Align.center);
			show();
			// This runs after show on every opening, so progress made since the last opening is
			// reflected.
			updateChallengeState();
			break;
		case "hide":
			SoundPlayer.playSound("u_click.mp3");
			MainGame.getAdService().setCustomKey("lastButton", "hide_modeGame");
			MainGame.getAdService().setCustomKey("currentPopup", null);
			MainGame.getHudStage().sendEvent("homeUIHandler", "showUI", 0, true);
			remove();
			break;

		case "choose_mode":
			// Any data other than "adventure" selects the challenge screen; both bindings pass a
			// string, so data is never null here.
			BaseScreen r = data.equals("adventure") ? MainGame.getChapterScreen() : MainGame.getChallengeScreen();
			MainGame.instance.switchScreen(r);
			// Hiding after the switch also sends "showUI" to the home UI and clears the
			// current-popup key.
			accept(null, "hide", 0, null);
			break;
		default:
			break;
		}

	}
	
	@Override
	public void show() {
		super.show();
	}

	void registerHandlers() {
		MainGame.getHudStage().register("modeGame", this);
		MainGame.getHudStage().registerHandler("modeGameHandler", this);
		MainGame.getHudStage().bindEvent("modeGame/hide", "modeGameHandler", "hide", 0, null);
		MainGame.getHudStage().bindEvent("modeGame/adventure", "modeGameHandler", "choose_mode", 0, "adventure");
		MainGame.getHudStage().bindEvent("modeGame/challenge", "modeGameHandler", "choose_mode", 0, "challenge");
		
	}
}
