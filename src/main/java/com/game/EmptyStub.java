/*
 * Declares a class with no members of its own.
 */
package com.game;

public class EmptyStub {
}
