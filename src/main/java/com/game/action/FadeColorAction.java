/*
 * Tweens the alpha of an AnimatedActor's colour from its value at begin to a set target over the
 * action's duration, writing the colour back to the actor each frame.
 */
package com.game.action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Null;
import game.actor.AnimatedActor;

public class FadeColorAction extends TemporalAction {

	private float startAlpha, targetAlpha;
	@Null private Color color;
	
	AnimatedActor colorActor;
	
	public static FadeColorAction create(float moveToAlpha, float duration) {
		return createWithInterpolation(moveToAlpha, duration, null);
	}
	
	public static FadeColorAction createWithInterpolation(float moveToAlpha, float duration, Interpolation interpolation) {
		FadeColorAction action = Actions.action(FadeColorAction.class);
		action.setAlpha(moveToAlpha);
		action.setDuration(duration);
		action.setInterpolation(interpolation);

		return action;
	}

	protected void begin () {
		colorActor = (AnimatedActor)actor;
		// The colour is read from the actor only once per use; reset clears it so a pooled
		// instance picks up the next actor's colour.
		if (color == null) color = colorActor.getColor();
		startAlpha = color.a;
	
	}
	
	public void reset () {
		super.reset();
		color = null;
	}

	public void setAlpha (float alpha) {
		this.targetAlpha = alpha;
	}
	
	
	protected void update (float percent) {
		if (percent == 0)
			color.a = startAlpha;
		else if (percent == 1)
			color.a = targetAlpha;
		else
			color.a = startAlpha + (targetAlpha - startAlpha) * percent;
		
		colorActor.setColor(color);
	}
}
