/*
 * Keeps the Projectile flight and hit rules, caps upward speed, and draws its region until it
 * explodes. The first onDeathComplete plays a sound, defers body destruction, spawns a one-shot
 * particle burst and fades out over 0.3 s before finishExplosion runs the inherited death.
 */
package com.game.actor.projectile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.core.util.SoundPlayer;
import com.game.play.MapController;
import com.core.util.Layer;

import app.animation.particle.EffectFactory;
import app.animation.particle.ParticleActor;

public class FireballExplosion extends Projectile {

	TextureRegion region;
	boolean exploded;
	
	private void finishExplosion() {
		super.onDeathComplete();
	}
	
	@Override
	public void onDeathComplete() {
		if (exploded) return;
		SoundPlayer.playSound("sf_bombex.mp3");
		
		exploded = true;
		
		// Deferred because this can be reached from a contact callback, where Box2D does not allow
		// destroying bodies.
		Gdx.app.postRunnable(this::destroyBody);
		
		ParticleActor pa = EffectFactory.get("fireball_boom1.p")
				.spawn(Layer.player.getGroup(), getX(), getY());
		pa.setContinuous(false);
		pa.setScale(0.6f);
		pa.rotateBy(90);
		
		
		// fade out, then finish the death
		addAction(Actions.sequence(					
				new TemporalAction(0.3f) {
					@Override
					protected void update(float alpha) {
						Color c = getColor();
						// Alpha runs from 0 to 1 over 0.3 s, so halfway through the actor is drawn
						// at half opacity.
						c.a = 1-alpha;
						setColor(c);
					}
				},
				Actions.run(()-> finishExplosion())			
				));

	}
	
	
	@Override
	public void act(float pDelta) {
		super.act(pDelta);
		if (body == null) return;
		// Caps only upward speed: a y velocity of 6 becomes 4 with x kept, and falling speed is
		// untouched.
		if (body.getLinearVelocity().y > 4f) body.setLinearVelocity(body.getLinearVelocity().x, 4);			
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		batch.setColor(getColor());
		
		float ox = getX() * MapController.pixelsPerUnit;
		float oy = getY() * MapController.pixelsPerUnit;

		if (!exploded) {		
			float w = region.getRegionWidth();
			float h = region.getRegionHeight();		
			// The origin sits 6 pixels short of the region centre; a 32 by 32 region gets origin
			// 10,10 and is drawn from ox-10, oy-10.
			float x = w / 2 - 6;
			float y = h / 2 - 6;		
			batch.draw(region, ox - x, oy - y, x, y, w, h, getScaleX(), getScaleY(), 0);
		}
		
		batch.setColor(Color.WHITE);
	}


}
