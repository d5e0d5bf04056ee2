package fr.talveno.deltatech.weapon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Breaching charge mounted on a block face. It beeps faster and faster through its fuse, then
 * detonates and fires a flame jet through its host block into the first opening behind it, or
 * out of its front face when there is none.
 *
 * <p>The jet burns everything in its cone and sets fires along its length.
 */
public class BreachingChargeEntity extends Entity {

    /** Tick at which the beep ramp starts. */
    public static final int ARM = 14;
    /** Ticks to detonation (5 s fuse). */
    public static final int FUSE = 100;
    /** How long the jet burns after detonation; then the charge despawns. */
    public static final int BURN = 44;
    /** How many blocks behind the host are searched for an opening. */
    public static final int MAX_DEPTH = 5;
    /**
     * Longest cone in blocks, before the strength and fade scaling in burn.
     */
    public static final double JET_LENGTH = 7.5;

    private static final EntityDataAccessor<Direction> FACE =
            SynchedEntityData.m_135353_(BreachingChargeEntity.class, EntityDataSerializers.f_135040_);
    private static final EntityDataAccessor<Integer> TIMER =
            SynchedEntityData.m_135353_(BreachingChargeEntity.class, EntityDataSerializers.f_135028_);

    private BlockPos host = BlockPos.f_121853_;
    /** Where the flame exits: the opening behind the wall, or the block in front of the face. */
    private BlockPos exit;
    /**
     * Placeholder until detonate or load sets it.
     */
    private Direction jet = Direction.UP;
    /** Whether the jet runs at full strength: it came through the wall or was forced out the front. */
    private boolean penetrated;
    /** Jet out of the front face instead of searching through the host block. */
    private boolean forceFront;
    @Nullable
    private UUID owner;
    /**
     * The first beep comes at tick 18.
     */
    private int nextBeep = ARM + 4;

    public BreachingChargeEntity(EntityType<? extends BreachingChargeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    /**
     * @param forceFront fire the jet out of the front face instead of through the host block; the
     *                   fuse also starts partway through
     */
    public static BreachingChargeEntity place(Level level, BlockPos host, Direction face,
            @Nullable Entity owner, boolean forceFront) {
        BreachingChargeEntity entity = place(level, host, face, owner);
        entity.forceFront = forceFront;
        // Starts partway through the fuse.
        entity.f_19804_.m_135381_(TIMER, ARM + 46);
        entity.nextBeep = ARM + 48;
        return entity;
    }

    public static BreachingChargeEntity place(Level level, BlockPos host, Direction face, @Nullable Entity owner) {
        BreachingChargeEntity entity = new BreachingChargeEntity(ModWeapons.BREACHING_CHARGE_ENTITY.get(), level);
        entity.host = host.m_7949_();
        entity.f_19804_.m_135381_(FACE, face);
        entity.owner = owner == null ? null : owner.m_20148_();
        // Seated just proud of the host block's face.
        Vec3 normal = Vec3.m_82528_(face.m_122436_());
        // Offset 0.52 from the block centre, which is 0.02 beyond the face.
        entity.m_146884_(Vec3.m_82512_(host).m_82549_(normal.m_82490_(0.52)));
        return entity;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(FACE, Direction.UP);
        this.f_19804_.m_135372_(TIMER, 0);
    }

    public Direction face() {
        return this.f_19804_.m_135370_(FACE);
    }

    public int timer() {
        return this.f_19804_.m_135370_(TIMER);
    }

    public BlockPos host() {
        return host;
    }

    /** Ticks between beeps: long at first, down to a buzz near detonation. */
    public static int beepPeriod(int timer) {
        // Progress is 0 up to ARM and 1 at FUSE. Examples: timer 14 gives 18 ticks, timer 57 gives
        // 14, timer 100 gives 2. The floor of 2 holds past FUSE.
        float progress = Math.max(0, timer - ARM) / (float) (FUSE - ARM);
        return Math.max(2, Math.round(18 - 16 * progress * progress));
    }

    @Nullable
    private Entity ownerEntity() {
        return owner != null && m_9236_() instanceof ServerLevel server ? server.m_8791_(owner) : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        int timer = timer();

        if (m_9236_().f_46443_) {
            // Sparks off the front face in the last second before detonation.
            if (timer >= 80 && timer < FUSE && this.f_19796_.m_188503_(3) == 0) {
                Vec3 normal = Vec3.m_82528_(face().m_122436_());
                Vec3 from = m_20182_().m_82549_(normal.m_82490_(0.2));
                m_9236_().m_7106_(ParticleTypes.f_175830_, from.f_82479_, from.f_82480_, from.f_82481_,
                        normal.f_82479_ * 0.1 + this.f_19796_.m_188583_() * 0.05,
                        normal.f_82480_ * 0.1 + this.f_19796_.m_188583_() * 0.05,
                        normal.f_82481_ * 0.1 + this.f_19796_.m_188583_() * 0.05);
            }
            return;
        }

        ServerLevel server = (ServerLevel) m_9236_();

        // The host block was removed before the fuse finished: drop back into the world as the item.
        if (timer < FUSE && server.m_8055_(host).m_60812_(server, host).m_83281_()) {
            m_19983_(new ItemStack(ModWeapons.BREACHING_CHARGE.get()));
            m_146870_();
            return;
        }

        timer++;
        // Written to synced data so clients see the timer for sparks.
        this.f_19804_.m_135381_(TIMER, timer);

        // Only on the first tick, so a charge that starts partway never plays the arm sound.
        if (timer == 1) {
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModWeapons.CHARGE_ARM.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        // Beeps stop at FUSE. Pitch rises from 1.0 toward 1.6 as progress nears 1.
        if (timer >= nextBeep && timer < FUSE) {
            float progress = (timer - ARM) / (float) (FUSE - ARM);
            server.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModWeapons.CHARGE_BEEP.get(), SoundSource.PLAYERS,
                    0.9F, 1.0F + progress * 0.6F);
            nextBeep = timer + beepPeriod(timer);
        }

        // Detonates once, exactly at FUSE. Burn then runs for ages 1 to 44, and the charge is
        // removed after age 44.
        if (timer == FUSE) {
            detonate(server);
        } else if (timer > FUSE) {
            burn(server, timer - FUSE);
            // The charge stays on the wall until the jet dies out.
            if (timer >= FUSE + BURN) {
                m_146870_();
            }
        }
    }

    private void detonate(ServerLevel server) {
        Direction face = face();
        Direction inward = face.m_122424_();
        exit = null;
        // With forceFront the bound is 0 and nothing is searched. Otherwise depths 1 to 5 behind
        // the host are checked, and the first block with no collision shape wins.
        for (int i = 1; i <= (forceFront ? 0 : MAX_DEPTH); i++) {
            BlockPos pos = host.m_5484_(inward, i);
            if (server.m_8055_(pos).m_60812_(server, pos).m_83281_()) {
                exit = pos;
                break;
            }
        }
        // Only a front jet that was not forced is weak.
        penetrated = exit != null || forceFront;
        if (exit == null) {
            // No opening behind the wall: the jet fires out of the front face.
            exit = host.m_121945_(face);
            jet = face;
        } else {
            jet = inward;
        }

        // The charge's own flash; it breaks no blocks.
        server.m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 1.4F, false, Level.ExplosionInteraction.NONE);
        server.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_(), m_20189_(), 12, 0.2, 0.2, 0.2, 0.1);

        Vec3 origin = jetOrigin();
        server.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModWeapons.FLAME_ROAR.get(),
                SoundSource.PLAYERS, 2.5F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
        server.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.5F, 0.6F);

        // The opening burst.
        Vec3 dir = Vec3.m_82528_(jet.m_122436_());
        FireFx.jet(server, origin, dir, 60, 0.9, 0.3, 1.2);
    }

    private Vec3 jetOrigin() {
        Vec3 dir = Vec3.m_82528_(jet.m_122436_());
        // The origin is 0.45 back from the exit's centre, toward the host.
        return Vec3.m_82512_(exit).m_82546_(dir.m_82490_(0.45));
    }

    private void burn(ServerLevel server, int age) {
        // No exit until detonate has run or one was loaded.
        if (exit == null) {
            return;
        }
        Vec3 dir = Vec3.m_82528_(jet.m_122436_());
        Vec3 origin = jetOrigin();
        // A jet that came through the wall burns at full strength; a blocked one is weaker.
        float strength = penetrated ? 1.0F : 0.45F;
        // It dies back over the last 12 ticks.
        float fade = age < 32 ? 1.0F : (BURN - age) / 12.0F;
        // At full strength and fade this is 22 particles; a blocked jet gives 10; the minimum is
        // 2.
        int count = Math.max(2, Math.round(22 * strength * fade));
        FireFx.jet(server, origin, dir, count, 0.32, 0.55 * strength + 0.2, 1.05 * strength + 0.25);

        if (age % 2 == 0) {
            // Bright, short-lived fire at the source, with smoke further down the jet.
            FireFx.jet(server, origin, dir, 3, 0.15, 1.1 * strength, 1.4 * strength);
            Vec3 smoke = origin.m_82549_(dir.m_82490_(1.5 + this.f_19796_.m_188500_() * 3.0));
            server.m_8767_(ParticleTypes.f_123755_, smoke.f_82479_, smoke.f_82480_, smoke.f_82481_, 2, 0.4, 0.4, 0.4, 0.03);
        }
        if (this.f_19796_.m_188503_(4) == 0) {
            server.m_8767_(ParticleTypes.f_123756_, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1, 0.1, 0.1, 0.1, 0);
        }

        // Burn everything in the cone, which shrinks with strength and fade.
        double length = JET_LENGTH * strength * (0.6 + 0.4 * fade);
        FireFx.burnCone(server, this, ownerEntity(), origin, dir, length, 0.6, 0.4,
                penetrated ? 6.0F : 3.0F, 8);

        // Set fire to a random spot inside the cone.
        if (age % 3 == 0) {
            // Between 1 and length along the jet. The side offset widens with distance, 0.5 + 0.35
            // per block.
            double along = 1.0 + this.f_19796_.m_188500_() * (length - 1.0);
            Vec3 side = FireFx.randomUnit(this.f_19796_).m_82490_(this.f_19796_.m_188500_() * (0.5 + along * 0.35));
            Vec3 at = origin.m_82549_(dir.m_82490_(along)).m_82549_(side);
            FireFx.ignite(server, BlockPos.m_274446_(at));
        }
        if (age % 10 == 0) {
            server.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, SoundEvents.f_11936_,
                    SoundSource.PLAYERS, 2.0F, 0.6F);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered within 96 blocks; the argument is squared.
        return distance < 96.0 * 96.0;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        host = NbtUtils.m_129239_(tag.m_128469_("Host"));
        this.f_19804_.m_135381_(FACE, Direction.m_122376_(tag.m_128451_("Face")));
        this.f_19804_.m_135381_(TIMER, tag.m_128451_("Timer"));
        // Restored so the beep schedule continues after a reload.
        nextBeep = tag.m_128451_("NextBeep");
        if (tag.m_128403_("Owner")) {
            owner = tag.m_128342_("Owner");
        }
        // Exit, Jet and Penetrated are saved only after detonation, so a charge saved earlier
        // reloads without an exit and detonate still computes it.
        if (tag.m_128441_("Exit")) {
            exit = NbtUtils.m_129239_(tag.m_128469_("Exit"));
            jet = Direction.m_122376_(tag.m_128451_("Jet"));
            penetrated = tag.m_128471_("Penetrated");
        }
        forceFront = tag.m_128471_("Front");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Host", NbtUtils.m_129224_(host));
        tag.m_128405_("Face", face().m_122411_());
        tag.m_128405_("Timer", timer());
        tag.m_128405_("NextBeep", nextBeep);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
        }
        if (exit != null) {
            tag.m_128365_("Exit", NbtUtils.m_129224_(exit));
            tag.m_128405_("Jet", jet.m_122411_());
            tag.m_128379_("Penetrated", penetrated);
        }
        tag.m_128379_("Front", forceFront);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
