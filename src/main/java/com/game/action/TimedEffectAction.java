/*
 * Keeps a buff on a PlayerActor for a set duration. begin turns the buff on; each act copies the
 * remaining seconds into the player's buff state and raises a one-time warning once that falls to
 * the warn threshold; end turns the buff off. updateRelative does nothing, so the action serves
 * only as a timer.
 */
package com.game.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RelativeTemporalAction;
import com.badlogic.gdx.utils.Null;
import com.game.entity.PlayerActor;

public class TimedEffectAction extends RelativeTemporalAction {

	@Null
	private PlayerActor statusActor;

	int effectId;
	float threshold;
	
	public static TimedEffectAction create(int effectId, float duration, float warnTime, @Null Interpolation interpolation) {
	    TimedEffectAction action = Actions.action(TimedEffectAction.class); 
	     
	    action.setDuration(duration);
	    action.setInterpolation(interpolation);
	    action.effectId = effectId;
	    action.threshold = warnTime;
	     
	    return action;
	}
	
	public static TimedEffectAction createPersistent(int effectId, float duration, @Null Interpolation interpolation) {
	    TimedEffectAction action = Actions.action(TimedEffectAction.class); 
	     
	    action.setDuration(duration);
	    action.setInterpolation(interpolation);
	    action.effectId = effectId;
	    // A threshold far below any remaining time means this buff never triggers the end warning.
	    action.threshold = -99999;
	     
	    return action;
	}
	
	public boolean act(float delta) {
		
		float duration = this.getDuration();
		// Remaining time is measured before super.act advances the clock, so it lags by one frame;
		// on the first call statusActor is still null, since begin runs inside super.act.
		float current = duration-this.getTime();
		
		PlayerActor.BuffState buff = null;
		if (statusActor != null) {
			// warn once when the remaining time drops below the threshold
			if (current <= threshold) {
				warnBuffEnd();
				threshold = -9999;
			}
			buff = statusActor.buffs.get(effectId);
			
		}
		if (buff != null) buff.timeLeft = current;
		
		return super.act(delta);
	}
	
	protected void begin () {
	    super.begin();
	    statusActor = (PlayerActor)target;
	    System.out.println("begin "+effectId);
	    statusActor.setBuff(effectId, true, this.getDuration());
	}
	
	protected void end () {
	    super.end();
	    statusActor.setBuff(effectId, false, this.getDuration());

	}

	void warnBuffEnd() {
	    statusActor.warnBuffEnd(effectId);

	}
	
	protected void updateRelative (float percentDelta) {
	}
}
