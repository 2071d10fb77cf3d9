/*
 * Falling block that forgives the player for stepping off in time: when the player's foot sensor
 * leaves it, the break state is cleared, the block goes back to where it stood before the shake,
 * and the pending shake-and-shatter sequence is dropped, so it only shatters if the player stays
 * on for the whole shake.
 */
package com.game.platform;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.game.entity.Character;
import com.game.entity.PlayerActor;
import game.actor.PhysicsActor;

public class FallPlatformReset extends FallPlatform {
    @Override
    public void onEndContact(PhysicsActor other, Fixture otherFixture, Contact contact, Fixture ownFixture) {
        super.onEndContact(other, otherFixture, contact, ownFixture);
        // Only the foot sensor counts, so the player's body fixture leaving the block does not
        // reset it.
        if (other instanceof PlayerActor && otherFixture == ((Character)other).getSensorFixture()){
            broken = false;
            setPosition(origin.x, origin.y);
            clearActions();
        }
    }
}
