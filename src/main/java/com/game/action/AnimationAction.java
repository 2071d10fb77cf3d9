/*
 * Plays a named animation on an AnimatedActor as a scene2d action, optionally followed by a queued
 * animation. The first act starts playback; a looping animation completes the action at once,
 * otherwise the action finishes when the actor reports the animation done.
 */
package com.game.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import game.actor.AnimatedActor;

public class AnimationAction extends Action {

	String animationName;
	String queuedName;
	boolean reverse;
	
	boolean loop;
	boolean begun = false;
	
	AnimatedActor animator;
	
	private void begin() {
		animator = (AnimatedActor)actor;
		// queuedName must not be null; createSingle passes an empty string to mean no follow-up
		// animation.
		if (queuedName.isEmpty()) {
			animator.playAnimation(animationName, loop, reverse);
		}
		else {
			animator.playAnimationThen(animationName, queuedName, loop, reverse);
		}
		
	}

	public static AnimationAction create(String animationName, String queuedName, boolean loop) {
		return createFull(animationName, queuedName, loop, false);
	}
	
	public static AnimationAction createFull(String animationName, String queuedName, boolean loop, boolean reverse) {
		AnimationAction action = Actions.action(AnimationAction.class);
		action.animationName = animationName;
		action.queuedName = queuedName;
		action.loop = loop;
		action.reverse = reverse;

		return action;
	}
	
	public static AnimationAction createSingle(String animationName, boolean loop) {
		return AnimationAction.createFull(animationName, "", loop, false);
	}
	public boolean act (float delta){
		if (!begun) {
			begin();
			begun = true;
		}
		// Looping animations never finish on their own, so the action returns true right away and
		// leaves the animation running.
		if (loop) return true;
		return animator.isAnimationFinished();
	}
	
	public void reset(){
		super.reset();
		begun = false;
	}
	
	public void restart () {
		super.restart();
		begun = false;
	}
	
	
}
