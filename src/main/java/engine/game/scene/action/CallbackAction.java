/*
 * Wraps a Callback as a pooled scene2d Action. create takes an instance from the Actions pool, act
 * hands the frame delta and the target actor to the callback, and reset clears the callback when
 * the action goes back to the pool.
 */
package engine.game.scene.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

/**
 * Runs its callback every frame until the callback returns true.
 */
public class CallbackAction extends Action {

	public interface Callback {
		boolean update(float delta, Actor actor);
	}

	private Callback callback;

	public static CallbackAction create(Callback callback) {
		CallbackAction action = Actions.action(CallbackAction.class);
		action.callback = callback;
		return action;
	}

	@Override
	public boolean act(float delta) {
		// Returning true marks the action finished so scene2d removes it.
		return callback.update(delta, actor);
	}

	@Override
	public void reset() {
		super.reset();
		callback = null;
	}
}
