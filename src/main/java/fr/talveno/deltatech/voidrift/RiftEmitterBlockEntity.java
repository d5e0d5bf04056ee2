/*
 * Each server tick the emitter checks whether its saved target position still holds an unstable
 * rift; if not, it searches again every 40 ticks through RiftBlockEntity.loaded for the nearest
 * unstable rift within RANGE. While it has a valid target and stored energy, it moves up to
 * MAX_BEAM FE from its store into the rift's feed, records that amount as rate and marks itself
 * firing. Target and firing are saved to the tag, and a block update is sent whenever either
 * changes.
 */
package fr.talveno.deltatech.voidrift;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The Rift Emitter: finds the nearest unstable Void Rift within {@link #RANGE} blocks
 * and channels its stored FE into it, up to {@link #MAX_BEAM} per tick.
 */
public class RiftEmitterBlockEntity extends DeltaBlockEntity {
    public static final int CAPACITY = 64_000_000;
    /** FE per tick forced into a rift. */
    public static final int MAX_BEAM = 4_194_304;
    public static final int RANGE = 32;

    /** Block pos of the rift it's connected to, or null. */
    private @Nullable BlockPos target;
    private int searchCooldown;
    private boolean firing;

    public RiftEmitterBlockEntity(final BlockPos pos, final BlockState state) {
        super(
                ModBlockEntities.EMITTER.get(),
                pos,
                state,
                Layout.emitter(),
                CAPACITY,
                MAX_BEAM,
                0,
                0,
                f -> false);
    }

    public @Nullable BlockPos target() {
        return this.target;
    }

    public boolean firing() {
        return this.firing;
    }

    // Extra container data: 0 = has a target, 1 = firing.
    @Override
    protected int extraData(final int index) {
        return switch (index) {
            case 0 -> this.target != null ? 1 : 0;
            case 1 -> this.firing ? 1 : 0;
            default -> 0;
        };
    }

    private RiftBlockEntity findRift() {
        RiftBlockEntity best = null;
        // Squared distance, compared with distSqr: RANGE 32 gives 1024, so a rift exactly 32
        // blocks away still qualifies. Because of <=, a later rift at the same distance replaces
        // an earlier one.
        double bestDist = RANGE * RANGE;
        for (final RiftBlockEntity rift : RiftBlockEntity.loaded(this.f_58857_)) {
            final double d = rift.m_58899_().m_123331_(this.f_58858_);
            // Stable rifts are skipped here, so a farther unstable one can still be chosen.
            if (!rift.isStable() && d <= bestDist) {
                bestDist = d;
                best = rift;
            }
        }
        return best;
    }

    @Override
    public void serverTick() {
        if (!(this.f_58857_ instanceof ServerLevel server)) {
            return;
        }
        // cached target still valid?
        RiftBlockEntity rift = this.target != null && this.f_58857_.m_7702_(this.target) instanceof RiftBlockEntity r
                ? r
                : null;
        if (rift == null || rift.isStable()) {
            // The cooldown starts at 0, so the first tick without a valid target searches at once.
            // It only counts down while the target is missing or stable.
            if (--this.searchCooldown <= 0) {
                this.searchCooldown = 40;
                rift = this.findRift();
                if (rift != null && rift.isStable()) {
                    rift = null;
                }
                final BlockPos newTarget = rift == null ? null : rift.m_58899_();
                // This comparison handles null on either side. A block update is sent only when
                // the position actually changes, so null to null sends nothing.
                if (newTarget == null ? this.target != null : !newTarget.equals(this.target)) {
                    this.target = newTarget;
                    this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
                }
            }
        }

        boolean nowFiring = false;
        // Rate is reset every tick, so it reads 0 on any tick the emitter does not fire.
        this.rate = 0;
        if (rift != null && !rift.isStable() && this.energy.getEnergyStored() > 0) {
            // Example: with 10,000,000 FE stored the beam sends 4,194,304. With 1,000 FE stored it
            // sends all 1,000 and empties the store.
            final int amount = Math.min(MAX_BEAM, this.energy.getEnergyStored());
            this.energy.consumeInternal(amount);
            rift.feed(amount);
            this.rate = amount;
            nowFiring = true;
            // Particles at the rift's centre appear only every fourth game tick while firing.
            if (this.f_58857_.m_46467_() % 4 == 0) {
                final Vec3 b = Vec3.m_82512_(rift.m_58899_());
                server.m_8767_(ParticleTypes.f_175830_, b.f_82479_, b.f_82480_, b.f_82481_, 4, 0.4D, 0.4D, 0.4D, 0.2D);
            }
        }
        // A block update is sent only when firing flips, not on every firing tick.
        if (nowFiring != this.firing) {
            this.firing = nowFiring;
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
        this.setActive(this.firing);
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        // The Target key is written only when a target exists, and loading restores null when the
        // key is absent.
        if (this.target != null) {
            tag.m_128365_("Target", NbtUtils.m_129224_(this.target));
        }
        tag.m_128379_("Firing", this.firing);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        this.target = tag.m_128441_("Target") ? NbtUtils.m_129239_(tag.m_128469_("Target")) : null;
        this.firing = tag.m_128471_("Firing");
    }

    @Override
    public AABB getRenderBoundingBox() {
        // The box reaches RANGE plus 2 blocks on every axis around the emitter.
        return new AABB(this.f_58858_).m_82400_(RANGE + 2.0D);
    }
}
