// Plain stand-in of the host API for cyrator.
package net.minecraft.world.phys.shapes;

/**
 * Declares no methods, unlike the game's context, which answers queries such as whether the entity
 * is descending.
 */
public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {};
    static CollisionContext m_82749_() { return EMPTY; }
}
