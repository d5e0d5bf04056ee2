package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.common.ModEnergyStorage;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The turret block entity. It consumes Forge Energy to fire whatever gadget is loaded into it
 * at enemy mobs within {@link #RANGE} that it has a clear line of sight to. The firing
 * behaviour depends on the loaded gadget ({@link Mode}); the muzzle-turn animation is
 * produced client-side from the {@link #targetId}.
 */
public class TurretBlockEntity extends BlockEntity {
    /**
     * Targeting range in blocks.
     */
    public static final double RANGE = 32;

    /**
     * What fires.
     */
    public enum Mode {
        /**
         * NONE is never fired: tickServer returns at once for it, so an empty or unknown gadget
         * leaves the turret idle.
         */
        NONE(0, 0, 0),
        CHARGE(20000, 100, 3), // breaching charge on the target
        SEEKER(10000, 40, 7),
        /**
         * SWARM cost is per micro-missile, so a full burst of 8 drains 8 × 2000 = 16000.
         */
        SWARM(2000, 50, 7),    // ×8 burst, then a longer reload
        ANTIMATTER(100000, 100, 12), // long minimum stand-off
        /**
         * DRONE has no minimum range, so it can deploy against targets right next to the turret.
         */
        DRONE(25000, 200, 0);

        public final int cost;      // energy per shot (burst mode counts each micro-missile)
        public final int cooldown;  // ticks between shots / bursts
        public final double minRange; // ignore targets closer than this

        Mode(int cost, int cooldown, double minRange) {
            this.cost = cost;
            this.cooldown = cooldown;
            this.minRange = minRange;
        }

        /**
         * The firing mode of a loaded gadget stack.
         */
        public static Mode of(ItemStack stack) {
            Item item = stack.m_41720_();
            // The first matching item type wins; any other stack, empty included, maps to NONE.
            if (item instanceof BreachingChargeItem) return CHARGE;
            if (item instanceof SeekerLauncherItem) return SEEKER;
            if (item instanceof SwarmLauncherItem) return SWARM;
            if (item instanceof AntimatterCannonItem) return ANTIMATTER;
            if (item instanceof DroneItem) return DRONE;
            return NONE;
        }
    }

    /**
     * Holds 20 ANTIMATTER shots (20 × 100000).
     */
    public static final int BUFFER = 2_000_000;
    public static final int MAX_INPUT = 131_072;

    private final ModEnergyStorage energy = new ModEnergyStorage(BUFFER, MAX_INPUT, 0, this::m_6596_);
    private net.minecraftforge.common.util.LazyOptional<net.minecraftforge.energy.IEnergyStorage> energyCap =
            net.minecraftforge.common.util.LazyOptional.of(() -> energy);

    private ItemStack gadget = ItemStack.f_41583_;
    private int targetId = -1;   // current target entity id, synced to the client
    private int cooldown;
    private int burst;
    @Nullable
    private UUID owner;

    // Client-animated muzzle angles.
    public float yaw;
    public float pitch;
    public float prevYaw;
    public float prevPitch;
    public float lastAimTime;

    public TurretBlockEntity(BlockPos pos, BlockState state) {
        super(ModWeapons.TURRET_BE.get(), pos, state);
    }

    // ---- accessors ----

    public ItemStack gadget() {
        return gadget;
    }

    public Mode mode() {
        return Mode.of(gadget);
    }

    public int targetId() {
        return targetId;
    }

    public ModEnergyStorage energy() {
        return energy;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        m_6596_();
    }

    /**
     * Changing the gadget drops the target, delays the first shot by 20 ticks and restarts any
     * swarm burst count, so nothing carries over from the previous gadget.
     */
    public void setGadget(ItemStack stack) {
        this.gadget = stack;
        this.targetId = -1;
        this.cooldown = 20;
        this.burst = 0;
        sync();
    }

    private void sync() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Pivot point of the muzzle.
     */
    public Vec3 pivot() {
        return Vec3.m_82539_(f_58858_).m_82520_(0, 0.8, 0);
    }

    @Nullable
    private Entity ownerEntity(ServerLevel server) {
        return owner == null ? null : server.m_8791_(owner);
    }

    /**
     * Muzzle point, above the block, from which rounds are launched.
     */
    public Vec3 launchPoint() {
        return Vec3.m_82539_(f_58858_).m_82520_(0, 1.4, 0);
    }

    /**
     * Whether the target is within range, outside the mode's minimum range, not steeply
     * below the muzzle, and has no terrain between the muzzle and it.
     */
    private boolean canShoot(ServerLevel server, LivingEntity e, Mode mode) {
        Vec3 from = launchPoint();
        Vec3 to = e.m_146892_();
        Vec3 d = to.m_82546_(from);
        double dist = d.m_82553_();
        if (dist > RANGE || dist < mode.minRange) return false;
        // Skip targets steeply below the muzzle.
        if (d.f_82480_ / Math.max(dist, 0.001) < -0.8) return false;
        BlockHitResult hit = server.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return true;
        // Eye line blocked — try the centre of the bounding box instead.
        BlockHitResult low = server.m_45547_(new ClipContext(
                from, e.m_20191_().m_82399_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        return low.m_6662_() != HitResult.Type.BLOCK;
    }

    /**
     * Nearest enemy mob within range that has a clear shot.
     */
    @Nullable
    private LivingEntity findTarget(ServerLevel server) {
        Vec3 p = launchPoint();
        Mode mode = mode();
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // The search box is a cube, so its corners reach past RANGE; canShoot trims them to the
        // sphere.
        for (LivingEntity e : server.m_6443_(LivingEntity.class,
                new AABB(p, p).m_82400_(RANGE),
                l -> l.m_6084_() && l instanceof Enemy && l instanceof Mob)) {
            double d = e.m_20238_(p);
            // The ray checks run only for candidates closer than the current best. On a tie, the
            // first one found is kept.
            if (d < bestD && canShoot(server, e, mode)) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TurretBlockEntity be) {
        be.tickServer((ServerLevel) level);
    }

    private void tickServer(ServerLevel server) {
        Mode mode = mode();
        if (mode == Mode.NONE) return;
        // Cooldown drops before the check, so a value of N gives N ticks between shots; the
        // swarm's 2 fires every other tick.
        if (cooldown > 0) cooldown--;

        // Re-target every 10 ticks, when the held target is gone or dead, or when it has
        // lost its clear shot (checked every 5 ticks).
        LivingEntity target = null;
        Entity current = targetId < 0 ? null : server.m_6815_(targetId);
        // The every-10-ticks rescan can swap to a nearer mob even while the current one is still
        // hittable.
        if (server.m_46467_() % 10 == 0
                || current == null
                || !current.m_6084_()
                || (current instanceof LivingEntity l
                && server.m_46467_() % 5 == 0
                && !canShoot(server, l, mode))) {
            LivingEntity found = findTarget(server);
            int id = found == null ? -1 : found.m_19879_();
            // Sync only on change so that rescans do not send a block update every time.
            if (id != targetId) {
                targetId = id;
                sync();
            }
            target = found;
        } else if (current instanceof LivingEntity l) {
            target = l;
        }

        if (target == null || cooldown > 0) return;
        // Energy is checked here but only taken after a shot actually fires.
        if (energy.getEnergyStored() < mode.cost) return;

        // Aim at the centre of the target's bounding box.
        Vec3 aim = target.m_20191_().m_82399_();
        Vec3 dir = aim.m_82546_(launchPoint()).m_82541_();
        Vec3 muzzle = launchPoint().m_82549_(dir.m_82490_(0.9));
        Entity owner = ownerEntity(server);
        boolean fired = switch (mode) {
            case CHARGE -> fireCharge(server, muzzle, target, owner);
            case SEEKER, SWARM -> {
                // Leads the target by its velocity times 10 (swarm) or 15 (seeker) ticks.
                Vec3 lead = aim.m_82549_(target.m_20184_().m_82490_(mode == Mode.SWARM ? 10.0 : 15.0));
                Entity m = SeekerMissileEntity
                        .launchFrom(server, muzzle, dir, lead, mode == Mode.SWARM, owner);
                server.m_7967_(m);
                server.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        (mode == Mode.SWARM ? ModWeapons.SWARM_FIRE : ModWeapons.LAUNCHER_FIRE).get(),
                        net.minecraft.sounds.SoundSource.BLOCKS,
                        mode == Mode.SWARM ? 0.9f : 1.4f,
                        mode == Mode.SWARM ? (0.9f + server.f_46441_.m_188501_() * 0.25f) : 1.0f);
                yield true;
            }
            case ANTIMATTER -> {
                server.m_7967_(AntimatterRoundEntity
                        .fireFrom(server, muzzle, dir, owner));
                server.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        ModWeapons.ANTIMATTER_FIRE.get(),
                        net.minecraft.sounds.SoundSource.BLOCKS, 2.5f, 1.0f);
                yield true;
            }
            case DRONE -> {
                // Drones spawn 0.3 above the launch point, not at the muzzle.
                server.m_7967_(DroneEntity
                        .deployed(server, launchPoint().m_82520_(0, 0.3, 0), owner));
                server.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                        ModWeapons.DRONE_DEPLOY.get(),
                        net.minecraft.sounds.SoundSource.BLOCKS, 1.2f, 1.0f);
                yield true;
            }
            default -> false;
        };
        if (!fired) {
            // The charge could not be placed — try again soon rather than waiting a full
            // reload cycle.
            cooldown = 10;
            return;
        }
        energy.consumeInternal(mode.cost);

        // Shots 1 to 7 of a burst set a 2-tick gap. The 8th resets the count and applies the full
        // 50-tick reload.
        if (mode == Mode.SWARM) {
            burst++;
            if (burst >= 8) {
                burst = 0;
                cooldown = mode.cooldown;
            } else {
                cooldown = 2;
            }
        } else {
            cooldown = mode.cooldown;
        }
    }

    /**
     * Places a breaching charge on top of the block under the target's feet, with a particle
     * trail from the muzzle. Won't shoot if the line to the target is blocked, the block has no
     * collision shape, or a charge is already at that spot.
     */
    private boolean fireCharge(ServerLevel server, Vec3 muzzle, LivingEntity target, @Nullable Entity owner) {
        Vec3 aim = target.m_20191_().m_82399_();
        BlockHitResult self = server.m_45547_(new ClipContext(
                muzzle, aim, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
        if (self.m_6662_() == HitResult.Type.BLOCK) return false;
        // The block under the target's feet, which must have a collision shape to carry the
        // charge.
        BlockPos host = target.m_20183_().m_7495_();
        if (server.m_8055_(host).m_60812_(server, host).m_83281_()) return false;
        Direction face = Direction.UP;
        // 0.52 from the block centre puts the spot just above the top face.
        Vec3 spot = Vec3.m_82512_(host).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.52));
        // One charge per spot: any charge within 0.4 of it blocks a new one.
        if (!server.m_45976_(BreachingChargeEntity.class,
                new AABB(spot, spot).m_82400_(0.4)).isEmpty()) return false;

        server.m_7967_(BreachingChargeEntity.place(
                server, host, face, owner, true));

        // Particle trail from the muzzle to the placement spot, at a fixed density.
        Vec3 d = spot.m_82546_(muzzle);
        // Three particles per block, capped at 64 steps. For example, 10 blocks gives 30 steps, so
        // 31 particles.
        int steps = (int) Math.min(64, d.m_82553_() * 3);
        for (int i = 0; i <= steps; i++) {
            // max(1, steps) prevents division by zero when the spot is under a third of a block
            // away.
            Vec3 p = muzzle.m_82549_(d.m_82490_((double) i / Math.max(1, steps)));
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_,
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        server.m_6263_(null, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                net.minecraft.sounds.SoundEvents.f_11847_, net.minecraft.sounds.SoundSource.BLOCKS, 1f, 0.8f);
        server.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_,
                fr.talveno.deltatech.weapon.ModWeapons.CHARGE_ARM.get(),
                net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1.2f);
        return true;
    }

    // ---- persistence & sync ----

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
        // An empty gadget is left out, and loading then falls back to the empty stack.
        if (!gadget.m_41619_()) tag.m_128365_("Gadget", gadget.m_41739_(new CompoundTag()));
        if (owner != null) tag.m_128362_("Owner", owner);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy.setEnergy(tag.m_128451_("Energy"));
        gadget = tag.m_128441_("Gadget") ? ItemStack.m_41712_(tag.m_128469_("Gadget")) : ItemStack.f_41583_;
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        // Only the sync tag carries Target. Loading saved data leaves the current id unchanged.
        if (tag.m_128441_("Target")) targetId = tag.m_128451_("Target");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        if (!gadget.m_41619_()) tag.m_128365_("Gadget", gadget.m_41739_(new CompoundTag()));
        // The client needs the target id to turn the muzzle. The owner is left out of this tag.
        tag.m_128405_("Target", targetId);
        tag.m_128405_("Energy", energy.getEnergyStored());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(
            net.minecraftforge.common.capabilities.Capability<T> cap,
            @Nullable net.minecraft.core.Direction side) {
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ENERGY)
            return energyCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // An invalidated LazyOptional stays dead, so reviveCaps has to build a new one.
        energyCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCap = net.minecraftforge.common.util.LazyOptional.of(() -> energy);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Widened by 1.5 so the muzzle above the block is still rendered.
        return new AABB(f_58858_).m_82400_(1.5);
    }
}
