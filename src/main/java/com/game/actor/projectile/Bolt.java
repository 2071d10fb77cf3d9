/*
 * A Projectile subclass with no members of its own, so it behaves exactly like Projectile.
 */
package com.game.actor.projectile;

public class Bolt extends Projectile {
}
