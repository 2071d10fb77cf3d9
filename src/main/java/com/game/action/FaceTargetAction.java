/*
 * Turns a Character to face a point in one frame: the target actor's body if it has one, else the
 * level player, else the camera centre. It clears the character's target velocity, sets the X
 * scale sign by which side the point lies on, refreshes an Enemy's head sensor to match, and then
 * completes.
 */
package com.game.action;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.play.LevelController;
import com.game.entity.Character;
import com.game.enemy.Enemy;
import game.actor.PhysicsActor;

public class FaceTargetAction extends Action {

	PhysicsActor targetActor;
	Character character;
	
	boolean begun = false;
	
	public static FaceTargetAction create(PhysicsActor target) {
		FaceTargetAction action = Actions.action(FaceTargetAction.class);
		action.targetActor = target;
		return action;

	}
	
	public boolean act (float delta){
		if (!begun) {
			begin();
			begun = true;
		}
		// face the given body, else the player, else the camera position
		Vector2 target = new Vector2();
		if (targetActor != null && targetActor.getBody() != null) target.set(targetActor.getBodyPosition());
		else if (LevelController.getPlayer() != null && LevelController.getPlayer().getBody() != null)
			target.set(LevelController.getPlayer().getBodyPosition());
		else {
			Vector3 pos = LevelController.getGameMap().getCamera().position;
			target.set(pos.x,pos.y);
		}
		character.getTargetVelocity().setZero();
		float scaleX = Math.abs(character.getScaleX());
		
		// A point to the right gives a negative X scale: with the character at x 2 and the point
		// at x 5 it becomes -|scaleX|, while a point level with it or to the left keeps it
		// positive.
		if ( character.getX() < target.x ) scaleX = -scaleX;
		character.setScale(scaleX, character.getScaleY());
		
		if (character instanceof Enemy) {
			((Enemy)character).updateHeadSensor();
		}
		return true;
	}
		
	protected void begin() {
		character = (Character)getActor();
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
