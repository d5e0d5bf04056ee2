// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension (client side).
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The entities stored in this level. */
    public Iterable<Entity> m_104735_() {
        return java.util.List.copyOf(entities);
    }
}
