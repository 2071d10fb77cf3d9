/*
 * Tints a Character for a timed visual effect, with begin choosing a mode from the EffectType:
 * flashing, a fixed gray tint, or blends cycling through a colour list. Each frame updateRelative
 * dispatches on the mode using the frame's real delta time rather than the percent step, so the
 * mode timers run in seconds. end restores white colour, clears the effect and removes the tint.
 */
package com.game.action;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.badlogic.gdx.utils.Null;
import com.game.play.effect.EffectType;
import com.game.entity.Character;

public class ColorFlashAction extends RelativeTemporalAction {
	public enum EffectMode {
		FLASH,
		FADE,
		GRAY,
		COLORLERP
	};
	
	
	
	@Null private Character spriteActor;
	
	
	EffectType effectType;
	EffectMode mode;
	boolean looping;
	
	Color flashColor = null;
	/**
	 * Seconds between flash toggles; updateFlash counts elapsed down from this value.
	 */
	float flashInterval = .065f;
	boolean flashOn = false;
	/**
	 * Tint alpha while the flash is on; toggleFlash uses 0.1 for the off phase.
	 */
	float flashAlpha = .4f;
	
	boolean fadingUp = true;
	float fadeSpeed = .05f;
	
	Color[] colors = {
			Color.RED,
			Color.ORANGE,
			Color.YELLOW,
			Color.GREEN,
			Color.BLUE,
			Color.PURPLE,
			Color.PINK
	};
	Color fromColor = null;
	Color toColor = null;
	/**
	 * Index of the colour being blended toward; startColorLerp resets it to 1 with the first two
	 * colours already in place.
	 */
	int colorIndex = 1;
	float colorDuration = .07f;
	float elapsed = 0;
	float colorAlpha = .7f;
	
	public static ColorFlashAction create(EffectType type, float duration, @Null Interpolation interpolation, boolean looping) {
	    ColorFlashAction action = Actions.action(ColorFlashAction.class); 
	     
	    action.setDuration(duration);
	    action.setInterpolation(interpolation);
	    action.effectType = type;
	    action.looping = looping;
	    
	    return action;
	}
	
	private void toggleFlash() {
		// Alpha is picked from the state before the flip, so the first call after startFlash
		// (flashOn false) applies the faint 0.1 alpha and turns flashOn true.
		flashColor.a = flashOn ? flashAlpha : .1f;
		flashOn = !flashOn;
		spriteActor.setTint(flashColor);
	}
	
	protected void begin () {
	    super.begin();
	    mode = EffectMode.FLASH; 
	    spriteActor = (Character)target;
	    spriteActor.setEffect(effectType);
	    
	    // A fresh copy, so changing its alpha never touches the shared Color.WHITE constant.
	    flashColor = Color.WHITE.cpy();
	    
	    if (effectType == EffectType.ENEMY_RED)
	    	startFlash(Color.RED, .065f, .4f);
	    else if (effectType == EffectType.IMMORTAL) {
	    	startGray(Color.DARK_GRAY);
	    }
	    else if (effectType == EffectType.LEVEL_UP) {    	
	    	startFlash(Color.WHITE, .065f, .8f);
	    }
	    else if (effectType == EffectType.INVINCIBLE ) {
	    	startColorLerp(new Color[]{Color.WHITE, Color.RED}, .07f, .7f);
	    }
	    else {
	    	startColorLerp(new Color[]{Color.WHITE, Color.RED}, .07f, .7f);
	    }
	    
	}
	
	protected void end () {
	    super.end();
	    spriteActor.setColor(Color.WHITE);
	    spriteActor.setEffectSafe(EffectType.NONE, true);
	    spriteActor.setTint(null);

	}
	
	public EffectType getEffectType() {
		return effectType;
	}
	
	void startColorLerp(Color[] cols, float duration, float alpha) {
		// When called from begin with fewer than two colours, the mode stays FLASH as begin set
		// it, so the tint falls back to flashing.
		if (cols.length < 2) {
			System.out.println("color array length incorrect");
		}
		else {
			mode = EffectMode.COLORLERP;
			colors = cols;
			fromColor = colors[0].cpy();
			toColor = colors[1].cpy();
			colorIndex = 1;
			colorDuration = duration;
			colorAlpha = alpha;
			elapsed = 0;
		}
	}
	
	void startFlash(Color _flashColor, float _flashInterval, float _flashAlpha) {
		flashColor = _flashColor.cpy();
		flashInterval = _flashInterval;
		flashAlpha = _flashAlpha;
		// Starting elapsed at a full interval delays the first toggle by one interval.
		elapsed = flashInterval;
		mode = EffectMode.FLASH;
	}
	
	void startGray(Color _flashColor) {
		mode = EffectMode.GRAY;
		flashColor = _flashColor.cpy();
	}
	
    void updateColorLerp(float delta) {
    	elapsed += delta;
    	
    	// step to the next color of the cycle once the current blend is done
    	if (elapsed > colorDuration) {
    		fromColor = toColor;
    		elapsed = 0;
    		colorIndex++;
    		// Wraps to colour 0: with two colours the index runs 1, 0, 1, ... so a white and red
    		// pair alternates.
    		if (colorIndex >= colors.length) {
    			colorIndex = 0;
    		}
    		toColor = colors[colorIndex].cpy();
    	}
    	// Blend fraction within the current step runs from 0 to about 1; elapsed 0.035 of a 0.07
    	// step gives 0.5.
    	float alpha = elapsed/colorDuration;
    	flashColor = fromColor.lerp(toColor, alpha);
    	flashColor.a = colorAlpha;
    	
    	spriteActor.setTint(flashColor);
    	
    }
	
	void updateFade(float delta) {
		float alpha = flashColor.a;
		// Alpha moves by a fixed fadeSpeed per call regardless of delta, and reverses direction
		// when it leaves the 0 to 1 range, clamped at the edge.
		float a = fadingUp ? fadeSpeed : -fadeSpeed;
		alpha = alpha+a;
		if (alpha < 0) {
			fadingUp = !fadingUp;
			alpha = 0;
			System.out.println("in out");
		}
		else if (alpha > 1) {
			fadingUp = !fadingUp;
			alpha = 1;
			System.out.println("in out 2");
		}
		
		flashColor.a = alpha;
		
		spriteActor.setTint(flashColor);
		
	}
	
	void updateFlash(float delta) {
		elapsed -= delta;
		// Without looping the countdown still runs but the tint is never toggled.
		if (looping && elapsed <= 0) {
			elapsed = flashInterval;
			toggleFlash();
		}
	}
	
	void updateGray() {
		flashColor.a = 1;
		spriteActor.setTint(flashColor);
	}
		
	protected void updateRelative (float percentDelta) {
		float delta = Gdx.graphics.getDeltaTime();
		
		if (mode == EffectMode.COLORLERP) updateColorLerp(delta);
		else if (mode == EffectMode.FLASH) updateFlash(delta);
		else if (mode == EffectMode.FADE) updateFade(delta);
		else if (mode == EffectMode.GRAY) updateGray();

	}
}
