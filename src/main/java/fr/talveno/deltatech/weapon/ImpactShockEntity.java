/*
 * An effect entity with no movement or collision of its own: create only places it, and m_8119_
 * removes it once f_19797_ passes LIFE. The removal check runs only where f_46443_ is false.
 */
package fr.talveno.deltatech.weapon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Short-lived, non-pickable effect entity. Self-removes after LIFE ticks. */
public class ImpactShockEntity extends Entity {

    public static final int LIFE = 40;

    public ImpactShockEntity(EntityType<? extends ImpactShockEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static ImpactShockEntity create(Level level, Vec3 pos) {
        ImpactShockEntity e = new ImpactShockEntity(ModWeapons.IMPACT_SHOCK.get(), level);
        e.m_146884_(pos);
        return e;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // With LIFE at 40, removal happens on the first call where f_19797_ is 41 or more.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFE) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Always true, whatever distance is passed.
        return true;
    }

    /**
     * Both tag methods are empty, so this entity writes and reads nothing through a tag.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
