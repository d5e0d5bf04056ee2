// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension (client side).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** What the server's time packet sets: the client's game time and day time follow its dimension's. */
    public void setTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** An entity leaves this level (it moved to another dimension). */
    public void leave(Entity entity) {
        entities.remove(entity);
    }

    /** The entities stored in this level. */
    public Iterable<Entity> m_104735_() {
        return java.util.List.copyOf(entities);
    }

    /** One client tick of the entities (the local player among them); the removed ones leave. */
    public void tick() {
        for (Entity e : m_104735_()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }
}
