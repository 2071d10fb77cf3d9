/*
 * Builds a hanging chain in the Box2D world from a rectangle map object: a static sensor anchor, a
 * column of sensor chain links, and a solid box as the last link. It then draws each link and the
 * box from their body positions. onInit reads the rectangle and textures, and it must run before
 * onWorldReady, which sizes the chain from that rectangle's height. Each pair of neighbours is
 * tied twice, by a revolute joint and by a 10 Hz weld joint on the same anchors, so the chain can
 * swing but is pulled back toward straight. removeOldCheckpoint rebuilds the whole structure from
 * a stored checkpoint and adds it back to the spawn layer.
 */
package com.game.hazard;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.game.gamelogic.model.CheckpointObject;
import com.game.MainGame;
import com.game.play.MapController;
import com.game.play.LevelController;
import com.core.util.Layer;

import game.actor.PhysicsActor;

public class ChainBridge extends PhysicsActor {
    TextureRegion linkTexture;
    TextureRegion boxTexture;

    /**
     * Chain bodies from top to bottom. The last entry is the same body as hangingBox, which is why
     * draw's link loop stops one short.
     */
    Body[] links;
    Body hangingBox;
    Rectangle bounds;

    @Override
    public void removeOldCheckpoint(CheckpointObject oldCP) {
        super.removeOldCheckpoint(oldCP);
        onInit(oldCP.getWorld(), oldCP.getMapObject());
        // Converts the saved pixel corner to world units and adds half a unit on each axis, so a
        // corner at (3, 7) units gives (3.5, 7.5).
        setBodyPosition(oldCP.getBounds().getX() / MapController.pixelsPerUnit + 0.5f,
                oldCP.getBounds().getY() / MapController.pixelsPerUnit + 0.5f);
        LevelController.getGameMap().addActor(Layer.spawn, this);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        for (int i = 0; i < links.length - 1; i++) {
            Body link = links[i];
            // Sprites are drawn at their texture's pixel size, centred on the body and rotated
            // about their centre, so the art size does not depend on the 0.4 by 1.0 unit link
            // fixture.
            float w = linkTexture.getRegionWidth();
            float h = linkTexture.getRegionHeight();

            batch.draw(linkTexture, link.getPosition().x * MapController.pixelsPerUnit - w / 2,
                    link.getPosition().y * MapController.pixelsPerUnit - h / 2,
                    w / 2, h / 2, w, h, 1, 1, link.getAngle() * MathUtils.radiansToDegrees);
        }
        float w = boxTexture.getRegionWidth();
        float h = boxTexture.getRegionHeight();

        batch.draw(boxTexture, hangingBox.getPosition().x * MapController.pixelsPerUnit - w / 2,
                hangingBox.getPosition().y * MapController.pixelsPerUnit - h / 2,
                w / 2, h / 2, w, h, 1, 1, hangingBox.getAngle() * MathUtils.radiansToDegrees);
    }

    @Override
    public void setBodyTransform(float x, float y, float angle) {
        super.setBodyTransform(x, y, angle);
    }

    @Override
    public void onInit(World world, MapObject object) {
        super.onInit(world, object);
        // The cast requires a rectangle map object; any other object type fails here with a
        // ClassCastException.
        bounds = ((RectangleMapObject) object).getRectangle();
        linkTexture = MainGame.getStorage().getRegion("object", "chain");
        boxTexture = MainGame.getStorage().getRegion("object", "woodenbox");
        onWorldReady(world);
        allowActive = false;
    }

    @Override
    public void onWorldReady(World world) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;

        // The anchor keeps the default BodyDef position. It is a small sensor that only meets
        // fixtures whose category includes the value-2 bit.
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.2f, 0.2f);
        fixtureDef.filter.maskBits = 2;
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef).setUserData(this);

        // There is one body per whole map unit of height, truncated. A rectangle 4.7 units tall
        // gives 4 bodies: three chain links and the box. A height under one unit gives 0, and the
        // array of length -1 below then throws, so the rectangle must be at least one unit tall.
        int count = (int) (bounds.height / MapController.pixelsPerUnit);
        links = new Body[count];
        RevoluteJointDef[] revoluteJointDefs = new RevoluteJointDef[links.length - 1];
        RopeJointDef[] ropeJointDefs = new RopeJointDef[links.length - 1];

        BodyDef chainBodyDef = new BodyDef();
        chainBodyDef.type = BodyDef.BodyType.DynamicBody;
        chainBodyDef.angularDamping = 1f;
        chainBodyDef.linearDamping = 1f;

        // The same shape object is reused here. Half extents of 0.2 by 0.5 make each link 0.4
        // units wide and 1 unit tall, centred on its body.
        shape.setAsBox(0.2f, 0.5f, PhysicsActor.tmpVecB.set(0, 0), 0);
        FixtureDef chainFixDef = new FixtureDef();
        chainFixDef.shape = shape;
        chainFixDef.density = 1;
        chainFixDef.isSensor = true;
        chainFixDef.filter.maskBits = 2;

        for (int i = 0; i < links.length; i++) {
            // Every body starts at the same point, horizontally centred in the rectangle and
            // placed from its y plus one unit. The joints created afterwards pull them into a
            // column as the world steps.
            chainBodyDef.position.set((bounds.getX() + bounds.getWidth() / 2) / MapController.pixelsPerUnit, (bounds.getY() + 1) / MapController.pixelsPerUnit + 1);
            // the last link is the solid hanging box
            if (i == links.length - 1) {
                // Changing the shared shape and def only affects this body because it is the final
                // loop iteration. It becomes a solid 1 by 1 unit box in category 1 with mask 35
                // instead of a sensor.
                shape.setAsBox(0.5f, 0.5f, PhysicsActor.tmpVecB.set(0, 0), 0);
                chainFixDef.shape = shape;
                chainFixDef.isSensor = false;
                chainFixDef.filter.categoryBits = 1;
                chainFixDef.filter.maskBits = 35;
            }
            links[i] = world.createBody(chainBodyDef);
            links[i].createFixture(chainFixDef);
            // User data goes on the body here, while the anchor's user data is set on its fixture.
            links[i].setUserData(this);
        }
        hangingBox = links[links.length - 1];
        shape.dispose();

        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.localAnchorA.set(0, 0);
        // The anchor's centre is pinned to the top edge of the first body, 0.5 above its centre.
        // With a count of one, that body is the box itself.
        revoluteJointDef.localAnchorB.set(0, 0.5f);
        revoluteJointDef.bodyA = body;
        revoluteJointDef.bodyB = links[0];
        world.createJoint(revoluteJointDef);

        // Link anchors sit at 0.47 rather than 0.5, slightly inside each 1-unit link. Neighbouring
        // centres therefore end up 0.94 apart and the links overlap by 0.06 units.
        revoluteJointDef.localAnchorA.set(0, -0.47f);
        revoluteJointDef.localAnchorB.set(0, 0.47f);
        for (int i = 0; i < links.length - 1; i++) {
            revoluteJointDef.bodyA = links[i];
            revoluteJointDef.bodyB = links[i + 1];
            world.createJoint(revoluteJointDef);
        }

        WeldJointDef weldJointDef = new WeldJointDef();
        weldJointDef.localAnchorA.set(0, 0);
        weldJointDef.localAnchorB.set(0, 0.5f);
        // Welds on the same anchors with a 10 Hz spring add angular stiffness on top of the
        // revolute hinges, so links bend under load and then settle back in line.
        weldJointDef.frequencyHz = 10f;
        weldJointDef.bodyA = body;
        weldJointDef.bodyB = links[0];
        world.createJoint(weldJointDef);

        weldJointDef.localAnchorA.set(0, -0.47f);
        weldJointDef.localAnchorB.set(0, 0.47f);
        for (int i = 0; i < links.length - 1; i++) {
            weldJointDef.bodyA = links[i];
            weldJointDef.bodyB = links[i + 1];
            world.createJoint(weldJointDef);
        }
    }
}
