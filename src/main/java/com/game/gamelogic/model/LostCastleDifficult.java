/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.game.gamelogic.model;

public class LostCastleDifficult {
}
