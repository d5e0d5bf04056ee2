package fr.talveno.deltatech.voidrift;

import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The block entity of the Void Rift block. It pulls nearby items and living entities
 * inward, consumes the items that reach its core, hurts entities caught too close,
 * and slowly shrinks until it collapses.
 *
 * <p>Power and consumed items both feed it: feeding grows it, and once it has absorbed
 * {@link #STABILIZE_FE} it stabilizes and stops decaying. A rift that collapses drops
 * {@link ModItems#VOID_SHARD Void Shards}.</p>
 */
public class RiftBlockEntity extends BlockEntity {
    /** FE fed to it that's enough to stabilize permanently. */
    public static final long STABILIZE_FE = 1_000_000_000L;
    /** Energy per +1.0 size. */
    public static final double FE_PER_SIZE = 25_000_000.0;
    /** Starting size. */
    public static final float START_SIZE = 0.55F;
    /** Ticks for a rift to lose 1.0 size at the base decay rate. Decay accelerates with
     *  {@linkplain #progress() how much it has absorbed} (see {@link #serverTick}). */
    public static final int BASE_LIFETIME = 12000;

    /** All loaded rifts, for the emitter to find one to target. */
    private static final Set<RiftBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Current size; the radius in blocks is derived from it. Server-authoritative; synced to clients. */
    private float size = START_SIZE;
    /**
     * Clamped to STABILIZE_FE. Drives progress(), the decay speed-up and the shard count on
     * collapse.
     */
    private long absorbed;
    /**
     * Accumulates over a 20-tick window, not one tick. serverTick turns it into feedRate and
     * resets it when game time is a multiple of 20. It counts fed FE even while stable.
     */
    private long feedThisTick;
    /**
     * Average FE per tick over the last window. For example, 83,886,080 FE fed in 20 ticks gives
     * 4,194,304. The first window after load may be shorter than 20 ticks.
     */
    private int feedRate;
    /** Game-time of the last feed; copied to the client for the feed spark. */
    private long lastFeedTime = -100;
    /**
     * Starts at 0, so the first serverTick syncs at once. After that it syncs every 10 ticks.
     */
    private int syncCooldown;

    /** Client-only copies for smooth interpolated rendering. */
    private float clientSize = START_SIZE;
    /**
     * The value from the previous client tick, which renderSize interpolates from.
     */
    private float prevClientSize = START_SIZE;
    /** Client-only: when the rift last lapped up power (for the fill-spark effect). */
    private long clientFeedTime = -100;
    /** Emitters currently draining into it. */
    private int drainers;

    public RiftBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.RIFT.get(), pos, state);
    }

    /**
     * Returns a fresh list, so callers can iterate without touching LOADED. The weak set has no
     * order, so ties between rifts have no fixed winner.
     */
    public static List<RiftBlockEntity> loaded(final Level level) {
        final List<RiftBlockEntity> list = new ArrayList<>();
        for (final RiftBlockEntity be : LOADED) {
            if (be.f_58857_ == level && !be.m_58901_()) {
                list.add(be);
            }
        }
        return list;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only registered when f_46443_ is false. This matches sync(), which also acts only then.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            LOADED.add(this);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // Dropped eagerly. loaded() also skips m_58901_ entries in case one stays in the weak set.
        LOADED.remove(this);
    }

    public boolean isStable() {
        // The first check stops m_61143_ from running on a state without STABLE. Such a state
        // counts as unstable.
        return m_58900_().m_61138_(RiftBlock.STABLE) && m_58900_().m_61143_(RiftBlock.STABLE);
    }

    public float size() {
        // A stable rift always reports 1.0, whatever is stored in size.
        return this.isStable() ? 1.0F : this.size;
    }

    public long absorbed() {
        return this.absorbed;
    }

    public int feedRate() {
        return this.feedRate;
    }

    /** {@code 0..1} progress toward stabilization. */
    public float progress() {
        // Example: 250,000,000 absorbed gives 0.25.
        return Math.min(1.0F, this.absorbed / (float) STABILIZE_FE);
    }

    /** Radius in blocks for the given {@code size}. */
    public static float radius(final float size) {
        return 0.45F + size * 1.35F; // 0.55 -> ~1.2, 1.0 -> 1.8
    }

    /** Interpolated size for rendering (frame-smooth). */
    public float renderSize(final float partialTick) {
        return this.prevClientSize + (this.clientSize - this.prevClientSize) * partialTick;
    }

    /** Client-only: game-time this rift last absorbed power, so a spark effect can
     *  keep going for a moment after each feed. */
    public long clientFeedTime() {
        return this.clientFeedTime;
    }

    /** Emitters currently connected. */
    public void setDrainers(final int count) {
        this.drainers = count;
    }

    public int drainers() {
        return this.drainers;
    }

    /** Add power to the rift. Stabilizes it once enough is fed. */
    public void feed(final long fe) {
        // Ignores zero, negative and unattached feeds.
        if (fe <= 0 || this.f_58857_ == null) {
            return;
        }
        // Counted before the stability check, so feedRate still reflects power sent into a stable
        // rift.
        this.feedThisTick += fe;
        if (this.isStable()) {
            return;
        }
        this.absorbed = Math.min(STABILIZE_FE, this.absorbed + fe);
        // +1.0 per 25,000,000 FE, capped at 1.0. One full emitter beam of 4,194,304 adds about
        // 0.168. Reaching STABILIZE_FE at that rate takes 239 ticks.
        this.size = (float) Math.min(1.0D, this.size + fe / FE_PER_SIZE);
        this.lastFeedTime = this.f_58857_.m_46467_();
        if (this.absorbed >= STABILIZE_FE) {
            // Stabilizing happens before m_6596_, so the saved state already has the final values.
            this.stabilize();
        }
        this.m_6596_();
    }

    /** Fix the anomaly in place: it stops decaying. */
    public void stabilize() {
        // The stability guard makes the sound, particles and broadcast happen once only.
        if (this.f_58857_ == null || this.f_58857_.f_46443_ || this.isStable()) {
            return;
        }
        // Pinned to the full values so progress() and any later readout stay at their maximum.
        this.absorbed = STABILIZE_FE;
        this.size = 1.0F;
        this.f_58857_.m_7731_(this.f_58858_, this.m_58900_().m_61124_(RiftBlock.STABLE, true), 3);
        if (this.f_58857_ instanceof ServerLevel server) {
            server.m_5594_(null, this.f_58858_, SoundEvents.f_11860_, SoundSource.BLOCKS, 3.0F, 0.7F);
            server.m_8767_(ParticleTypes.f_123789_, this.f_58858_.m_123341_() + 0.5,
                    this.f_58858_.m_123342_() + 0.5, this.f_58858_.m_123343_() + 0.5, 300, 1.5, 1.5, 1.5, 0.3);
            this.broadcast(server, Component.m_237110_("message.deltatech.rift.stable",
                    this.f_58858_.m_123341_(), this.f_58858_.m_123342_(), this.f_58858_.m_123343_())
                    .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        }
        this.sync();
    }

    private void broadcast(final ServerLevel server, final Component message) {
        for (final ServerPlayer player : server.m_6907_()) {
            player.m_213846_(message);
        }
    }

    public void serverTick() {
        if (!(this.f_58857_ instanceof ServerLevel server)) {
            return;
        }
        final long now = this.f_58857_.m_46467_();
        // Radius is fixed for the whole tick. Items eaten this tick grow size but not the radius
        // used here.
        final float radius = radius(this.size());
        final double pullRange = radius + 6.0D;
        final Vec3 center = Vec3.m_82512_(this.f_58858_);
        // The box is a cube. The distance check below trims it to a sphere of pullRange. At
        // START_SIZE that is about 1.19 + 6 = 7.19 blocks.
        final AABB box = new AABB(this.f_58858_).m_82400_(pullRange);

        // --- pull loose items toward the core and consume the ones that reach it;
        //     consumed items feed the rift by their value ---
        for (final ItemEntity item : this.f_58857_.m_45976_(ItemEntity.class, box)) {
            // Aims from a point 0.2 above the item toward the block centre.
            final Vec3 toward = center.m_82546_(item.m_20182_().m_82520_(0.0D, 0.2D, 0.0D));
            final double dist = toward.m_82553_();
            if (dist > pullRange) {
                continue;
            }
            // Consumption requires an unstable rift, so a stable one neither eats nor pulls items.
            if (dist < radius + 0.4D && !this.isStable()) {
                final ItemStack stack = item.m_32055_();
                // The value is read before the entity is discarded.
                final long value = RiftValues.valueOf(stack);
                server.m_8767_(ParticleTypes.f_123789_, item.m_20185_(), item.m_20186_() + 0.2D, item.m_20189_(),
                        12, 0.15D, 0.15D, 0.15D, 0.08D);
                item.m_146870_();
                // Feeding may stabilize the rift mid-loop. isStable() is re-read per item, so
                // later items are then left alone.
                this.feed(value);
                if (this.f_58857_.f_46441_.m_188503_(3) == 0) {
                    this.f_58857_.m_5594_(null, this.f_58858_, SoundEvents.f_11852_, SoundSource.BLOCKS,
                            0.4F, 0.5F + this.f_58857_.f_46441_.m_188501_() * 0.5F);
                }
            } else if (!this.isStable()) {
                // Ranges from 0.06 at the pull edge to 0.18 at the centre. At half of pullRange it
                // is 0.12.
                final double accel = 0.06D + 0.12D * (1.0D - dist / pullRange);
                // Old motion is damped by 0.85 each tick, so items converge rather than orbit.
                item.m_20256_(item.m_20184_().m_82490_(0.85D).m_82549_(toward.m_82541_().m_82490_(accel)));
                // True only within radius + 2.5. The flag is reset to false when the item is
                // farther out.
                item.m_20242_(dist < radius + 2.5D);
                item.f_19812_ = true;
            } else {
                item.m_20242_(false);
            }
        }

        // --- hurt entities caught too close, and drag them toward the core ---
        if (now % 5 == 0) {
            for (final LivingEntity living : this.f_58857_.m_45976_(LivingEntity.class, box)) {
                // Players for whom m_7500_ or m_5833_ is true are neither hurt nor pulled.
                if (living instanceof Player player && (player.m_7500_() || player.m_5833_())) {
                    continue;
                }
                // Aims at mid-height of the entity.
                final Vec3 toward = center.m_82546_(living.m_20182_().m_82520_(0.0D, living.m_20206_() / 2.0D, 0.0D));
                final double dist = toward.m_82553_();
                if (dist < radius + 0.8D) {
                    living.m_6469_(this.f_58857_.m_269111_().m_269425_(), 3.0F);
                } else if (dist < pullRange && !this.isStable()) {
                    living.m_20256_(living.m_20184_().m_82549_(toward.m_82541_().m_82490_(0.05D)));
                    living.f_19864_ = true;
                }
            }
        }

        // --- decay (only while unstable) ---
        if (!this.isStable()) {
            // Decay accelerates with progress: a near-full rift shrinks up to 2.5x faster
            // than a fresh one.
            final float decayRate = (1.0F + 1.5F * this.progress()) / BASE_LIFETIME;
            // At progress 0 this is 1/12000 per tick, so START_SIZE lasts 6,600 ticks (330 s).
            this.size -= decayRate;
            if (this.size <= 0.0F) {
                this.collapse(server);
                // Returns because the block is gone. No rate sampling or sync follows.
                return;
            }
            if (now % 100 == 0) {
                // Marked dirty only every 100 ticks, so saved size can lag live decay by up to 100
                // ticks.
                this.m_6596_();
            }
        }

        // --- power-rate sampling + periodic sync ---
        if (now % 20 == 0) {
            this.feedRate = (int) Math.min(Integer.MAX_VALUE, this.feedThisTick / 20L);
            this.feedThisTick = 0;
        }
        if (--this.syncCooldown <= 0) {
            this.syncCooldown = 10;
            this.sync();
        }
    }

    private void collapse(final ServerLevel server) {
        final Vec3 c = Vec3.m_82512_(this.f_58858_);
        // Items it was holding up fall again.
        for (final ItemEntity item : server.m_45976_(ItemEntity.class,
                new AABB(this.f_58858_).m_82400_(radius(1.0F) + 6.0D))) {
            item.m_20242_(false);
        }
        server.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_, 400, 0.5D, 0.5D, 0.5D, 0.6D);
        server.m_8767_(ParticleTypes.f_123812_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        server.m_5594_(null, this.f_58858_, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.5F);
        // A little of what it ate, forced back out.
        final int shards = 1 + (int) (this.progress() * 6);
        for (int i = 0; i < shards; i++) {
            final ItemEntity drop = new ItemEntity(server, c.f_82479_, c.f_82480_, c.f_82481_,
                    new ItemStack(ModItems.VOID_SHARD.get()));
            drop.m_20334_((server.f_46441_.m_188500_() - 0.5D) * 0.6D, 0.4D,
                    (server.f_46441_.m_188500_() - 0.5D) * 0.6D);
            server.m_7967_(drop);
        }
        this.broadcast(server, Component.m_237110_("message.deltatech.rift.collapsed",
                this.f_58858_.m_123341_(), this.f_58858_.m_123342_(), this.f_58858_.m_123343_())
                .m_130940_(ChatFormatting.DARK_PURPLE));
        // The block is replaced last, after particles, drops and the message that use its
        // position.
        server.m_7731_(this.f_58858_, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Client-side tick: smooth the size and drift particles. */
    public void clientTick() {
        if (this.f_58857_ == null) {
            return;
        }
        // Must be saved before clientSize moves, or renderSize would have nothing to interpolate
        // from.
        this.prevClientSize = this.clientSize;
        final float target = this.isStable() ? 1.0F : this.size;
        // Eases 20% of the gap per tick. From 0.55 toward 1.0 the first step gives 0.64.
        this.clientSize += (target - this.clientSize) * 0.2F;

        final float radius = radius(this.clientSize);
        // A few leaking motes just outside the core.
        if (this.f_58857_.f_46441_.m_188503_(2) == 0) {
            final double theta = this.f_58857_.f_46441_.m_188500_() * Math.PI * 2.0D;
            final double phi = (this.f_58857_.f_46441_.m_188500_() - 0.5D) * Math.PI;
            // Distance lies between radius + 0.6 and radius + 3.1.
            final double r = radius + 0.6D + this.f_58857_.f_46441_.m_188500_() * 2.5D;
            final double dx = Math.cos(theta) * Math.cos(phi) * r;
            final double dy = Math.sin(phi) * r;
            final double dz = Math.sin(theta) * Math.cos(phi) * r;
            // The velocity is -0.05 times the offset, so motes drift back toward the core.
            this.f_58857_.m_7106_(ParticleTypes.f_123789_,
                    this.f_58858_.m_123341_() + 0.5D + dx,
                    this.f_58858_.m_123342_() + 0.5D + dy,
                    this.f_58858_.m_123343_() + 0.5D + dz,
                    -dx * 0.05D, -dy * 0.05D, -dz * 0.05D);
        }
        // Sparks at the core for a moment after each feed.
        if (!this.isStable() && this.f_58857_.m_46467_() - this.clientFeedTime < 10
                && this.f_58857_.f_46441_.m_188503_(2) == 0) {
            this.f_58857_.m_7106_(ParticleTypes.f_123810_,
                    this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.5D,
                    this.f_58858_.m_123343_() + 0.5D,
                    (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 0.4D,
                    (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 0.4D,
                    (this.f_58857_.f_46441_.m_188500_() - 0.5D) * 0.4D);
        }
    }

    public void sync() {
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
        }
    }

    @Override
    protected void m_183515_(final CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128350_("Size", this.size);
        tag.m_128356_("Absorbed", this.absorbed);
        tag.m_128356_("LastFeed", this.lastFeedTime);
        tag.m_128405_("FeedRate", this.feedRate);
        tag.m_128405_("Drainers", this.drainers);
    }

    @Override
    public void m_142466_(final CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Size falls back to START_SIZE rather than zero, which would collapse on the
        // next tick.
        this.size = tag.m_128441_("Size") ? tag.m_128457_("Size") : START_SIZE;
        this.absorbed = tag.m_128454_("Absorbed");
        this.lastFeedTime = tag.m_128454_("LastFeed");
        this.feedRate = tag.m_128451_("FeedRate");
        this.drainers = tag.m_128451_("Drainers");
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            // Only the copy where f_46443_ is true picks up the feed time for sparks.
            this.clientFeedTime = this.lastFeedTime;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Extends 4 blocks sideways and 512 blocks up and down.
        return new AABB(this.f_58858_).m_82377_(4.0D, 512.0D, 4.0D);
    }

    /** Jade tooltip data. */
    public void writeJadeData(final CompoundTag tag) {
        tag.m_128350_("RiftSize", this.size());
        tag.m_128356_("RiftAbsorbed", this.absorbed);
        tag.m_128379_("RiftStable", this.isStable());
        tag.m_128405_("RiftRate", this.feedRate);
        final float decayRate = (1.0F + 1.5F * this.progress()) / BASE_LIFETIME;
        // Seconds until collapse at the current rate, or -1 when stable. Fresh at 0.55 this is
        // 0.55 × 12000 / 20 = 330.
        tag.m_128405_("RiftSeconds", this.isStable() ? -1 : (int) (this.size / decayRate / 20.0F));
    }
}
