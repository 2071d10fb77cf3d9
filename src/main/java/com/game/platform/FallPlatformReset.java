package com.game.platform;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import game.actor.PhysicsActor;

/**
 * Variant where stepping off before it shatters cancels the break and restores the position.
 */
public class FallPlatformReset extends FallPlatform {
    @Override
    public void onEndContact(PhysicsActor other, Fixture owner, Contact contact, Fixture otherFixture) {
        super.onEndContact(other, owner, contact, otherFixture);
        // Reacts only when the ending contact involves the player's sensor fixture.
        if (other instanceof PlayerActor && owner == ((Character)other).getSensorFixture()){
            broken = false;
            setPosition(origin.x, origin.y);
            clearActions();
        }
    }
}
