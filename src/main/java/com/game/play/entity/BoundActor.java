package com.game.play.entity;

import game.actor.PhysicsActor;

/**
 * Actor kept at the camera's height by LevelController.updateCamera.
 */
public class BoundActor extends PhysicsActor {
}
