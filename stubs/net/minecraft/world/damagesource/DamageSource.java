// Stand-in for Minecraft's DamageSource: the kind of a hit and the entities that dealt and caused it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType m_269415_() {
        return type.m_203334_();
    }

    /** is: whether this damage is of the given type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type instanceof Holder.Reference<DamageType> ref && ref.key().equals(key);
    }

    public String m_19385_() {
        return m_269415_().msgId();
    }

    /** getEntity: the entity responsible (the shooter of a projectile), or null. */
    public Entity m_7639_() {
        return causingEntity;
    }

    /** getDirectEntity: the entity that actually hit (the projectile), or null. */
    public Entity m_7640_() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
