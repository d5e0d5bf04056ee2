/*
 * A synced camera entity that stores an owner UUID and one of three mode values in entity data, so
 * clients can read both. Each tick it pins its previous position and rotation to the current ones.
 * On the server it discards itself as soon as OrbitalManager.isCameraActive returns false, so its
 * lifetime is owned by the manager. Owner and mode are not written to NBT.
 */
package fr.talveno.deltatech.weapon;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A motionless, gravity-free camera entity with a synced owner and mode.
 * On the server it removes itself as soon as {@link OrbitalManager} no longer
 * tracks it.
 *
 * Modes (synced to clients):
 *   0 = ASCEND
 *   1 = AIM
 *   2 = KILLCAM
 */
public class ReconCameraEntity extends Entity {

    /**
     * These are the only mode values that are defined. setMode and create store any int they are
     * given without checking its range.
     */
    public static final int ASCEND = 0, AIM = 1, KILLCAM = 2;

    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(ReconCameraEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.m_135353_(ReconCameraEntity.class, EntityDataSerializers.f_135028_);

    public ReconCameraEntity(EntityType<? extends ReconCameraEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Sets owner and mode right after construction. The constructor has already defined both
     * accessors with their defaults, so these calls overwrite the defaults rather than define
     * them.
     */
    public static ReconCameraEntity create(Level level, UUID owner, int mode) {
        ReconCameraEntity e = new ReconCameraEntity(ModWeapons.RECON_CAMERA.get(), level);
        e.f_19804_.m_135381_(OWNER, Optional.of(owner));
        e.f_19804_.m_135381_(MODE, mode);
        return e;
    }

    /**
     * Runs from the Entity constructor, so OWNER and MODE exist before create() sets them. A
     * camera built without create() keeps an empty owner and ASCEND.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(MODE, ASCEND);
    }

    public Optional<UUID> owner() { return this.f_19804_.m_135370_(OWNER); }

    public int mode() { return this.f_19804_.m_135370_(MODE); }

    public void setMode(int mode) { this.f_19804_.m_135381_(MODE, mode); }

    @Override
    public void m_8119_() {
        // Keeping the previous-tick values equal to the current ones each tick means there is
        // never a gap between old and new position or rotation to interpolate across.
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();

        // manager-driven lifecycle: if not tracked, die gracefully
        if (!this.m_9236_().f_46443_ && !OrbitalManager.isCameraActive(this)) {
            this.m_146870_();
            return;
        }
    }

    @Override
    public boolean m_6087_() { return false; }

    /**
     * True while the squared distance d is below 256 squared, that is 65536, so a d of 70000
     * returns false.
     */
    @Override
    public boolean m_6783_(double d) { return d < 256.0 * 256.0; }

    /**
     * Both NBT methods are empty, so a camera loaded from disk starts with the defaults from the
     * data-definition method: no owner and ASCEND.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
