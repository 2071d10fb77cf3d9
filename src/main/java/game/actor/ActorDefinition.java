/*
 * Describes an actor kind by its numeric id, concrete actor class and display name.
 */
package game.actor;

public interface ActorDefinition<T extends PhysicsActor> {
    int getId();
    Class<T> getActorClass();
    String getName();
}
