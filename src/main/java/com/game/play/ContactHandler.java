/*
 * Relays Box2D contact callbacks to the game actors stored as body user data. For begin, end and
 * pre-solve, each side that has an actor is told about the other side's actor and fixture, the
 * shared contact and its own fixture, while post-solve does nothing.
 */
package com.game.play;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import game.actor.PhysicsActor;

public class ContactHandler implements ContactListener {

    @Override
    public void beginContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        // User data must be a PhysicsActor or null, since any other type makes the cast throw. A
        // null actor on one side still lets the other side be notified, with null as its partner.
        PhysicsActor a = (PhysicsActor) fixtureA.getBody().getUserData();
        PhysicsActor b = (PhysicsActor) fixtureB.getBody().getUserData();
        if (a != null) {
            // Arguments run partner actor, partner fixture, contact, own fixture, so each actor
            // gets its own fixture last whichever side Box2D calls A or B.
            a.onBeginContact(b, fixtureB, contact, fixtureA);
        }
        if (b != null) {
            b.onBeginContact(a, fixtureA, contact, fixtureB);
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        PhysicsActor a = (PhysicsActor) fixtureA.getBody().getUserData();
        PhysicsActor b = (PhysicsActor) fixtureB.getBody().getUserData();
        if (a != null) {
            a.onEndContact(b,fixtureB, contact, fixtureA);
        }
        if (b != null) {
            b.onEndContact(a,fixtureA, contact, fixtureB);
        }
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Fixture fixtureA = contact.getFixtureA();
        Fixture fixtureB = contact.getFixtureB();
        PhysicsActor a = (PhysicsActor) fixtureA.getBody().getUserData();
        PhysicsActor b = (PhysicsActor) fixtureB.getBody().getUserData();
        if (a != null) {
            a.onPreSolve(b, fixtureB, contact, fixtureA);
        }
        if (b != null) {
            b.onPreSolve(a,fixtureA, contact, fixtureB);
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

   }
}
