/*
 * Shows a rating window with five stars. Moving the pointer onto an empty star sets the rating and
 * fills that many stars. Each time the pointer leaves a star, a "rate" event logs the rating with
 * the current level and stores it in the profile. A rating at or above GameConfig.getRateGood()
 * marks the profile as rated, opens the store rating page and removes the popup; lower ratings
 * leave it open. The close button is bound to "hide".
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.core.util.AssetLoader;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.HudElementBuilder;
import com.core.utils.hud.builder.HudLabelBuilder;
import com.core.utils.hud.resource.ActorCallback;
import com.game.MainGame;
import com.game.play.GameConfig;

public class RatePopup extends Popup implements ActorCallback {
	public RatePopup () {
		setTransform(false);
		setOrigin(Align.center);
		setSize(450, 320);
		AssetLoader.useAtlas("ui");

		HudElementBuilder.create().color("000000", 0.9f).size(ScreenUtil.getScreenWidth()  * 3, ScreenUtil.getScreenHeight() * 3).align(Align.center).addTo(this).build();
		HudElementBuilder.create().ninePatch("window_bg", 16, 16, 16, 16).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();		
		HudElementBuilder.create().ninePatch("window_borderline", 48, 48, 48, 48).size(getWidth(), getHeight()).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().ninePatch("window_inside", 65, 75, 70, 70).size(getWidth() - 10, getHeight() - 10).position(0, 0).align(Align.center).addTo(this).build();
		HudElementBuilder.create().region("header").position(0, -40).align(Align.center | Align.top).addTo(this).build();
		
		// The close button is scaled 1.3 and named "hide"; its press feedback below is given the
		// same 1.3.
		HudElementBuilder.create().region("btn_close").scale(1.3f).place(-5, 0, Align.topRight).addTo(this).visible(true).name("hide").build();
		HudLabelBuilder.create().text(bundle.get("rate_us_desc"))
								.font("font_blank")
								.wrap(true, getWidth() - 120f)
								.fontScale(0.9f)
								.fontColor("9A3E30")
								.position(0, 50)
								.align(Align.center)
								.name("desc")
								.addTo(this)
								.build();
		HudLabelBuilder.create().text("RATE US").font("font_stroke").position(0, 175).align(Align.center).name("title").addTo(this).build();
		createStars();
		
		registerHandlers();
		
		addPressFeedbackScaled(find("hide", Actor.class), 1.3f);
		
	}
	
	/**
	 * The rating stays 0 until a star is entered and keeps its value between exits.
	 */
	int rating;
	
	private void createStars() {
		int spacing = 75;
		// The offsets step by 75, so with the 55 inset the stars sit at x 55, 130, 205, 280 and
		// 355 from the left.
		int[] pos = {0, spacing, spacing*2, spacing*3, spacing*4};
		for (int i = 0; i < 5; i++) {
			// e runs from 1 to 5; it is a separate per-iteration value, so each listener keeps its
			// own star number.
			int e = i + 1;
			HudElementBuilder.create().region("star_empty").position(pos[i] + 55, -70).align(Align.center | Align.left).name("star_off" + e).addTo(this).build();
			// Filled stars are hidden and not touchable, so the empty star underneath always
			// receives enter and exit.
			HudElementBuilder.create().region("star").position(pos[i] + 55, -70).align(Align.center | Align.left).name("star" + e).addTo(this).touchable(false).visible(false).build();
			// hovering a star selects the rating, leaving it submits the rating
			find("star_off" + e, Actor.class).addListener(new InputListener() {
				@Override
				public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
					super.enter(event, x, y, pointer, fromActor);
					// The stars are redrawn only when the rating changes, so moving around within
					// the same star does nothing.
					if(rating != e) {
						rating = e;
						updateStars(rating);
						System.out.println("rate: " + rating);
						find("hide", Actor.class).setVisible(true);
					}
				}
				@Override
				public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
					super.exit(event, x, y, pointer, toActor);
					// Every exit from any star fires "rate", so moving across several stars logs
					// and stores a rating several times.
					accept(null, "rate", 0, null);
				}
			});
		}
	}
	
	private void updateStars(int rate) {
		for (int i = 1; i <= 5; i++) {
			// With rate 3, stars 1 to 3 are shown filled and stars 4 and 5 stay empty.
			find("star" + i, Actor.class).setVisible(rate >= i);
		}
	}
	

	@Override
	public void accept(Actor actor, String code, int value, Object data) {
		switch (code) {
		case "hide":	
			MainGame.getAdService().setCustomKey("lastButton", "hide_rate");
			MainGame.getAdService().setCustomKey("currentPopup", null);
			remove();
			break;
		case "rate":
			MainGame.getAdService().setCustomKey("lastButton", "rate");
			// The click plays at volume 0.3.
			SoundPlayer.playSound("u_click.mp3", 0.3f);
			
			MainGame.getAdService().logRating(rating, MainGame.getSession().level.curLevel);
			
			MainGame.getSession().profile.rate = rating;
			// With a threshold of 4, ratings 4 and 5 open the store page and close the popup; a
			// rating of 3 is only stored.
			if(MainGame.getSession().profile.rate >= GameConfig.getRateGood()) {
				MainGame.getSession().profile.isRate = true;
				MainGame.getAdService().openRatePage();
				remove();
			}
			break;
		default:
			break;
		}

	}
	

	void registerHandlers() {
		MainGame.getHudStage().register("rate", this);
		MainGame.getHudStage().registerHandler("rateHandler", this);
		MainGame.getHudStage().bindEvent("rate/hide", "rateHandler", "hide", 0, null);
	}
}
