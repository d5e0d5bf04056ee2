// Stand-in for Minecraft's OwnableEntity: an entity (a tamed pet) that may have an owner.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    /** getOwnerUUID: the owner's id, or null when it has none. */
    UUID m_21805_();
}
