// Stand-in for Minecraft's LightningBolt: strikes the entities around it for its short life (unless visual only).
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life = 2;
    private boolean visualOnly;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setVisualOnly: a visual-only bolt strikes nothing. */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    protected void m_8097_() {
    }

    /**
     * tick: while alive, each entity within 3 blocks (6 above) is struck once: EntityStruckByLightningEvent
     * is posted and, unless cancelled, the entity's thunderHit runs. The bolt lasts three ticks.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!visualOnly && m_9236_() instanceof ServerLevel server) {
            AABB box = new AABB(m_20185_() - 3, m_20186_() - 3, m_20189_() - 3, m_20185_() + 3, m_20186_() + 9, m_20189_() + 3);
            for (Entity e : server.m_6249_(this, box, Entity::m_6084_)) {
                if (!hitEntities.add(e)) continue;
                if (!MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(e, this))) e.m_8038_(server, this);
            }
        }
        if (--life < 0) m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
