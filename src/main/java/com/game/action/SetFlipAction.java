/*
 * Casts its actor to Enemy on the first act and calls its bounce with the stored X and Y flags,
 * completing in that frame.
 */
package com.game.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.enemy.Enemy;

public class SetFlipAction extends Action {

	Enemy enemy;
	boolean flipX;
	boolean flipY;
	
	boolean begun = false;
	
	private void begin() {
		enemy = (Enemy)actor;
	}
	
	public static SetFlipAction create(boolean flipX, boolean flipY) {
		SetFlipAction action = Actions.action(SetFlipAction.class);
		action.flipX = flipX;
		action.flipY = flipY;
		// Clears begun so a pooled instance casts its new actor again on the first act.
		action.begun = false;
		return action;

	}
	
	public boolean act (float delta){
		if (!begun) {
			begin();
			begun = true;
		}
		
		enemy.bounce(flipX, flipY);
		return true;
	}
}
