/*
 * A short-lived effect entity that carries an effect kind, an end-point offset and a random seed
 * as synched entity data. Server code calls spawn with a start and an end point. The entity is
 * placed at the start and stores end minus start as the offset, so a point effect has a zero
 * offset. When the level flag f_46443_ is set, the entity hands itself once to TacticalHud.onFx
 * and does nothing else. Otherwise it is discarded once its tick counter passes life(kind) plus
 * two. Its NBT read and write methods are empty, so it keeps no saved state.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.tactical.client.TacticalHud;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public class TacticalFxEntity extends Entity {

    /**
     * Kind codes are stored in KIND and mapped to lifetimes by life; any other value gets the
     * default lifetime of 10 ticks.
     */
    public static final int RAIL = 0;
    public static final int TRACER = 1;
    public static final int TASER = 2;
    public static final int BLAST = 3;
    public static final int FLASH = 4;
    public static final int MUZZLE = 5;
    public static final int LAUNCH = 6;

    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(TacticalFxEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> EX = SynchedEntityData.m_135353_(TacticalFxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EY = SynchedEntityData.m_135353_(TacticalFxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> EZ = SynchedEntityData.m_135353_(TacticalFxEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> SEED = SynchedEntityData.m_135353_(TacticalFxEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Per-instance flag that makes TacticalHud.onFx run only on the first tick of the client
     * branch.
     */
    private boolean announced;

    public TacticalFxEntity(EntityType<? extends TacticalFxEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Every synched value is set before m_7967_ adds the entity to the level, so the entity
     * already holds its final kind, offset and seed when it enters the level.
     */
    public static void spawn(ServerLevel level, int kind, Vec3 from, Vec3 to) {
        TacticalFxEntity fx = new TacticalFxEntity((EntityType) TacticalWeapons.FX.get(), level);
        fx.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        fx.f_19804_.m_135381_(KIND, kind);
        // The offset is stored as three floats relative to from; e.g. from (0, 64, 0) to (100, 70,
        // 0) stores EX=100, EY=6, EZ=0.
        fx.f_19804_.m_135381_(EX, (float) (to.f_82479_ - from.f_82479_));
        fx.f_19804_.m_135381_(EY, (float) (to.f_82480_ - from.f_82480_));
        fx.f_19804_.m_135381_(EZ, (float) (to.f_82481_ - from.f_82481_));
        fx.f_19804_.m_135381_(SEED, level.f_46441_.m_188502_());
        level.m_7967_(fx);
    }

    public static void spawn(ServerLevel level, int kind, Vec3 at) {
        spawn(level, kind, at, at);
    }

    /**
     * Lifetime in ticks per kind; the server discards the entity once f_19797_ exceeds this plus
     * 2, e.g. BLAST at 26 is removed when the counter reaches 29.
     */
    public static int life(int kind) {
        switch (kind) {
            case RAIL:
                return 22;
            case TRACER:
                return 7;
            case TASER:
                return 8;
            case BLAST:
                return 26;
            case FLASH:
                return 12;
            case MUZZLE:
                return 3;
            case LAUNCH:
                return 6;
            default:
                return 10;
        }
    }

    /**
     * Registers a default for every synched key: kind 0 (RAIL), zero offset and seed 0 until spawn
     * overwrites them.
     */
    protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, 0);
        this.f_19804_.m_135372_(EX, 0.0F);
        this.f_19804_.m_135372_(EY, 0.0F);
        this.f_19804_.m_135372_(EZ, 0.0F);
        this.f_19804_.m_135372_(SEED, 0);
    }

    public int kind() {
        return (Integer) this.f_19804_.m_135370_(KIND);
    }

    public int seed() {
        return (Integer) this.f_19804_.m_135370_(SEED);
    }

    public Vec3 offset() {
        return new Vec3((Float) this.f_19804_.m_135370_(EX), (Float) this.f_19804_.m_135370_(EY), (Float) this.f_19804_.m_135370_(EZ));
    }

    public void m_8119_() {
        super.m_8119_();
        // This branch only announces the entity and returns, so removal happens only in the other
        // branch.
        if (this.m_9236_().f_46443_) {
            if (!this.announced) {
                this.announced = true;
                TacticalFxEntity self = this;
                // DistExecutor runs the inner supplier only on Dist.CLIENT, so TacticalHud is only
                // called there.
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TacticalHud.onFx(self));
            }
            return;
        }
        if (this.f_19797_ > life(this.kind()) + 2) {
            this.m_146870_();
        }
    }

    /**
     * The bounding box is stretched by the offset to cover the end point, then grown by 8 blocks,
     * so the returned box spans the whole line from start to end.
     */
    public AABB m_6921_() {
        return this.m_20191_().m_82369_(this.offset()).m_82400_(8.0);
    }

    /**
     * Accepts any value below 65536, which is 256 × 256.
     */
    public boolean m_6783_(double distance) {
        return distance < 65536.0;
    }

    public boolean m_6087_() {
        return false;
    }

    /**
     * Load and save are empty, so kind, offset and seed exist only in the synched data.
     */
    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket((Entity) this);
    }
}
