/*
 * Both tests use a bare actor with null as the first init argument, checking Group hit results and
 * the Respawn and AllowActive flags.
 */
package game.actor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.scenes.scene2d.Group;

/** A PhysicsActor without a body, as code places one: hit tests and what init keeps from a pooled life. */
public class PhysicsActorTest {
    @Test
    public void anActorWithoutABodyIsHitWhereItStands() {
        PhysicsActor actor = new PhysicsActor();
        actor.setPosition(5, 5);
        actor.setHitSize(2, 2);
        Group group = new Group();
        group.addActor(actor);
        // Group.hit turns (5.5, 5.5) into (0.5, 0.5) relative to the actor at (5, 5), which is
        // inside its 2 by 2 hit size; (0.5, 0.5) falls outside, so the group gives null.
        assertSame(actor, group.hit(5.5f, 5.5f, false));
        assertNull(group.hit(0.5f, 0.5f, false));
    }

    @Test
    public void initWithoutAMapObjectDropsThePropertiesOfTheLastOne() {
        PhysicsActor actor = new PhysicsActor();
        RectangleMapObject object = new RectangleMapObject(0, 0, 48, 48);
        object.getProperties().put("Respawn", true);
        object.getProperties().put("AllowActive", false);
        actor.init(null, object);
        // After the first object sets Respawn true and AllowActive false, an init without an
        // object must reset both flags.
        actor.init(null, null);
        assertFalse(actor.isRespawn());
        assertTrue(actor.allowActive);
    }
}
