// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    /** empty: the context with no entity. */
    static CollisionContext m_82749_() {
        return EMPTY;
    }
}
