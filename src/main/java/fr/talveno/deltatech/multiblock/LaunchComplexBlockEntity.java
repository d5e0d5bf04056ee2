/*
 * Runs the launch complex as a timed process rather than a recipe. On the server, an idle formed
 * tower in the overworld starts a countdown once canStart holds and 20 ticks of launch energy are
 * stored, recording the start game time in launchStart. Each later tick rechecks the load-out,
 * draws 125,000 energy and sets progress to the elapsed ticks. Any failure calls abort, and
 * reaching 400 calls complete, which consumes the rocket, four fuel and the module and delivers
 * the module to HeliosData. clientTick replays the same timeline from launchStart as particles and
 * sounds.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The Helios Launch Complex.
 * <p>
 * Instead of per-tick recipes, the tower is a PROCESS: stock it with a heavy
 * rocket + {@value #FUEL_NEEDED} fuel + a repair module and it counts down,
 * then launches — delivering the module to the {@link HeliosData}. Fly it again
 * to bring the next module; assemble all of them and the Helios is complete.
 * <p>
 * Slots: 0 rocket · 1 fuel · 2 module.
 */
public class LaunchComplexBlockEntity extends MultiblockControllerBlockEntity {

    /** Length of the launch sequence in ticks. */
    public static final int COUNTDOWN = 400;
    public static final int LAUNCH_ENERGY = 50_000_000;
    public static final int FUEL_NEEDED = 4;
    /** Tick at which the rocket leaves the rail (after the countdown). */
    public static final int LIFTOFF = 240;
    public static final int IGNITION = 180;

    /** Height the rocket has risen at launch tick {@code t}. */
    public static float rise(float t) {
        // Height grows with the square of the ticks past liftoff: at t = 250 it is 10 × 10 × 0.012
        // = 1.2 blocks, and at t = 400 it is 307.2.
        float lift = t - LIFTOFF;
        return lift > 0f ? lift * lift * 0.012f : 0f;
    }

    /**
     * Holds the game time at which the countdown began, or -1 while idle; starting, checking and
     * resetting all key off this sign.
     */
    private long launchStart = -1;
    /**
     * syncItems marks a pending load-out resync, and syncCooldown spaces those resyncs apart in
     * ticks.
     */
    private boolean syncItems;
    private int syncCooldown;

    public LaunchComplexBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.HELIOS_LAUNCH_COMPLEX, Layout.launch(),
                60_000_000, 512 * 1024, 0);
    }

    @Override
    public void clientTick() {
        if (f_58857_ == null || launchStart < 0 || !isFormed()) return;
        float t = f_58857_.m_46467_() - launchStart;
        // Effects stop two ticks past the countdown, so a launchStart that is still set does not
        // keep emitting.
        if (t > COUNTDOWN + 2) return;
        RandomSource r = f_58857_.f_46441_;
        BlockPos base = railBase();
        double cx = base.m_123341_() + 0.5;
        double cz = base.m_123343_() + 0.5;
        double by = base.m_123342_() + rise(t);

        // Pulsing markers on the four pad corners until liftoff.
        if (t % 10f < 5f && t < LIFTOFF) {
            for (BlockPos corner : new BlockPos[]{base.m_7918_(-2, -1, -2), base.m_7918_(2, -1, -2),
                    base.m_7918_(-2, -1, 2), base.m_7918_(2, -1, 2)}) {
                f_58857_.m_7106_(ParticleTypes.f_175830_, corner.m_123341_() + 0.5, corner.m_123342_() + 1.1,
                        corner.m_123343_() + 0.5, 0.0, 0.05, 0.0);
            }
        }
        // Venting around the base during the late countdown.
        if (t > 100f && t < LIFTOFF) {
            for (int i = 0; i < 3; i++) {
                f_58857_.m_7106_(ParticleTypes.f_123796_, cx + (r.m_188500_() - 0.5) * 1.5, base.m_123342_() + 0.2,
                        cz + (r.m_188500_() - 0.5) * 1.5, (r.m_188500_() - 0.5) * 0.15, 0.02,
                        (r.m_188500_() - 0.5) * 0.15);
            }
        }
        // Engines ignite and ramp up to full power over 40 ticks.
        if (t >= IGNITION) {
            // Power ramps linearly: at t = 200 it is 0.5, giving 6 + 9 = 15 flame particles per
            // tick, and 24 from t = 220 on.
            float power = Math.min(1f, (t - IGNITION) / 40f);
            int flames = (int) (6f + power * 18f);
            for (int i = 0; i < flames; i++) {
                double ox = (r.m_188500_() - 0.5) * 0.4;
                double oz = (r.m_188500_() - 0.5) * 0.4;
                f_58857_.m_7106_(i % 3 == 0 ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, cx + ox, by + 0.1,
                        cz + oz, ox * 0.3, -0.4 - r.m_188500_() * 0.6 * power, oz * 0.3);
            }
            for (int i = 0; i < (int) (4f + power * 10f); i++) {
                double angle = r.m_188500_() * Math.PI * 2.0;
                double speed = 0.2 + r.m_188500_() * 0.5 * power;
                f_58857_.m_7106_(ParticleTypes.f_123755_, cx, base.m_123342_() + 0.3, cz, Math.cos(angle) * speed,
                        0.02 + r.m_188500_() * 0.05, Math.sin(angle) * speed);
            }
            if (r.m_188501_() < 0.6f * power) {
                f_58857_.m_7106_(ParticleTypes.f_123778_, cx + (r.m_188500_() - 0.5) * 3.0, base.m_123342_() + 0.5,
                        cz + (r.m_188500_() - 0.5) * 3.0, 0.0, 0.07, 0.0);
            }
            if (r.m_188501_() < 0.5f * power) {
                f_58857_.m_7106_(ParticleTypes.f_123756_, cx + (r.m_188500_() - 0.5), base.m_123342_() + 0.3,
                        cz + (r.m_188500_() - 0.5), 0.0, 0.0, 0.0);
            }
        }
        // After liftoff the exhaust follows the rising rocket.
        if (t >= LIFTOFF) {
            for (int i = 0; i < 6; i++) {
                f_58857_.m_7106_(ParticleTypes.f_123777_, cx + (r.m_188500_() - 0.5) * 0.6,
                        by - r.m_188500_() * 2.0, cz + (r.m_188500_() - 0.5) * 0.6, 0.0, -0.05, 0.0);
                f_58857_.m_7106_(ParticleTypes.f_123815_, cx + (r.m_188500_() - 0.5) * 0.4, by,
                        cz + (r.m_188500_() - 0.5) * 0.4, (r.m_188500_() - 0.5) * 0.3, -0.6,
                        (r.m_188500_() - 0.5) * 0.3);
            }
            // Matches only on the single tick whose whole part equals LIFTOFF, so the burst and
            // the sound play once per launch.
            if ((int) t == LIFTOFF) {
                f_58857_.m_7106_(ParticleTypes.f_123812_, cx, base.m_123342_() + 0.5, cz, 0.0, 0.0, 0.0);
                f_58857_.m_7785_(cx, base.m_123342_(), cz, SoundEvents.f_11913_, SoundSource.BLOCKS, 4f, 0.4f,
                        false);
            }
            if ((int) t % 15 == 0) {
                f_58857_.m_7785_(cx, by, cz, SoundEvents.f_11932_, SoundSource.BLOCKS, 6f, 0.3f, false);
            }
        }
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        return switch (slot) {
            case 0 -> stack.m_150930_((Item) ModItems.HEAVY_ROCKET.get());
            case 1 -> stack.m_150930_((Item) ModItems.ROCKET_FUEL.get());
            case 2 -> HeliosData.Module.of(stack) != null;
            default -> false;
        };
    }

    @Override
    protected void onInventoryChanged(int slot) {
        // Batch the client resync; it runs on the next server tick.
        syncItems = true;
    }

    public long getLaunchStart() {
        return launchStart;
    }

    public boolean hasRocket() {
        return items.getStackInSlot(0).m_150930_((Item) ModItems.HEAVY_ROCKET.get());
    }

    /** The floor cell under the rocket; launch effects are placed from it. */
    public BlockPos railBase() {
        // Cell (4, 1, 4) of the structure pattern, placed in the world by the controller's
        // position and facing.
        return pattern().toWorld(f_58858_, facing(), 4, 1, 4);
    }

    public BlockPos silo() {
        return railBase();
    }

    @Nullable
    private HeliosData data() {
        return f_58857_ instanceof ServerLevel sl ? HeliosData.get(sl.m_7654_()) : null;
    }

    @Override
    protected int extra(int index) {
        HeliosData d = data();
        if (d == null) return 0;
        return switch (index) {
            // Indices 1–4 report delivered counts for the modules at positions 0–3 of the Module
            // order, 5 the completion flag and 6 the dimension flag. Any other index, and every
            // index on the client where data() is null, reads 0.
            case 1, 2, 3, 4 -> d.delivered(HeliosData.Module.values()[index - 1]);
            case 5 -> d.isComplete() ? 1 : 0;
            case 6 -> f_58857_.m_46472_() == Level.f_46428_ ? 0 : 1; // not in the overworld → launches refuse
            default -> 0;
        };
    }

    /**
     * Used both to begin a countdown and on every countdown tick, so a module the data no longer
     * needs stops a launch just as a missing rocket does.
     */
    private boolean canStart(HeliosData data) {
        ItemStack mod = items.getStackInSlot(2);
        HeliosData.Module m = HeliosData.Module.of(mod);
        return hasRocket()
                && items.getStackInSlot(1).m_41613_() >= FUEL_NEEDED
                && m != null && data.needs(m);
    }

    /** Push the item load-out and launch state to clients. */
    private void sync() {
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    @Override
    protected boolean tickFormed() {
        HeliosData data = data();
        // Only a ServerLevel yields HeliosData, so clients never run this logic.
        if (data == null) return false;

        // Launches only work from the overworld; elsewhere any countdown aborts.
        if (f_58857_.m_46472_() != Level.f_46428_) {
            if (launchStart >= 0) {
                abort();
            }
            progress = 0;
            rate = 0;
            return false;
        }

        // Coalesce load-out changes into one delayed sync, so bursts don't
        // spam block updates.
        if (syncItems && --syncCooldown <= 0) {
            syncItems = false;
            syncCooldown = 10;
            sync();
        }

        maxProgress = COUNTDOWN;
        // LAUNCH_ENERGY spread over COUNTDOWN ticks: 50,000,000 / 400 = 125,000 per tick.
        int perTick = LAUNCH_ENERGY / COUNTDOWN;

        if (launchStart < 0) {
            progress = 0;
            rate = 0;
            // Starting needs 125,000 × 20 = 2,500,000 stored, which is only the first 20 ticks'
            // worth; the rest is drawn as the countdown runs.
            if (canStart(data) && energy.getEnergyStored() >= perTick * 20) {
                launchStart = f_58857_.m_46467_();
                f_58857_.m_5594_(null, f_58858_, (SoundEvent) SoundEvents.f_12210_.m_203334_(),
                        SoundSource.BLOCKS, 2f, 0.6f);
                broadcast(Component.m_237115_("message.deltatech.launch.countdown")
                        .m_130940_(ChatFormatting.GOLD));
                sync();
            }
            return false;
        }

        // In flight: a lost rocket/fuel/payload aborts and scrubs down.
        if (!canStart(data)) {
            abort();
            return false;
        }
        // An energy shortfall during the countdown aborts the launch instead of pausing it.
        if (!energy.consumeInternal(perTick)) {
            abort();
            return false;
        }
        rate = perTick;
        // Progress is derived from the game time rather than incremented, so it always equals the
        // ticks elapsed since launchStart.
        progress = (int) (f_58857_.m_46467_() - launchStart);

        effects(progress);

        if (progress >= COUNTDOWN) {
            complete(data);
        }
        return true;
    }

    private void effects(int time) {
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        BlockPos rail = railBase();
        double cx = rail.m_123341_() + 0.5;
        double y = rail.m_123342_();
        double cz = rail.m_123343_() + 0.5;

        // A tick sound plays every 20 ticks until ignition and rises in pitch: at time 160 the
        // pitch is 1 + 160 / 400 = 1.4.
        if (time % 20 == 0 && time < IGNITION) {
            f_58857_.m_5594_(null, rail, (SoundEvent) SoundEvents.f_12216_.m_203334_(),
                    SoundSource.BLOCKS, 1.5f, 1f + (time / (float) COUNTDOWN));
        }
        if (time == IGNITION) {
            f_58857_.m_5594_(null, rail, SoundEvents.f_11705_, SoundSource.BLOCKS, 4f, 0.3f);
        }
        if (time > IGNITION && time % 10 == 0) {
            // The exhaust roar repeats until the launch completes.
            f_58857_.m_5594_(null, rail, SoundEvents.f_11936_, SoundSource.BLOCKS, 4f, 0.5f);
        }
    }

    private void complete(HeliosData data) {
        // The module is read before slot 2 is emptied, because its kind is needed for delivery
        // afterwards.
        HeliosData.Module m = HeliosData.Module.of(items.getStackInSlot(2));
        items.extractItem(0, 1, false);
        items.extractItem(1, FUEL_NEEDED, false);
        items.extractItem(2, 1, false);
        // Returning to idle lets the next tick start a new countdown if the tower is restocked.
        launchStart = -1;
        progress = 0;
        if (m != null) {
            data.deliver(m);
            broadcast(Component.m_237110_("message.deltatech.launch.delivered",
                    m.item().m_41466_(), data.delivered(m), m.required)
                    .m_130940_(ChatFormatting.AQUA));
            if (data.isComplete()) {
                broadcast(Component.m_237115_("message.deltatech.launch.complete")
                        .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
            }
        }
        if (f_58857_ instanceof ServerLevel sl) {
            BlockPos rail = railBase();
            // Exhaust trail climbing up from the pad.
            for (int dy = 0; dy < 80; dy += 2) {
                sl.m_8767_(ParticleTypes.f_123815_,
                        rail.m_123341_() + 0.5, rail.m_123342_() + dy,
                        rail.m_123343_() + 0.5, 4, 0.3, 0.5, 0.3, 0.05);
            }
            f_58857_.m_5594_(null, rail, SoundEvents.f_11930_, SoundSource.BLOCKS, 4f, 0.5f);
        }
        // Pushes the emptied slots and the reset launch state to clients.
        sync();
    }

    private void abort() {
        launchStart = -1;
        progress = 0;
        rate = 0;
        broadcast(Component.m_237115_("message.deltatech.launch.abort")
                .m_130940_(ChatFormatting.RED));
        sync();
    }

    /** Tell the players within 256 blocks of the controller. */
    private void broadcast(Component message) {
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        for (ServerPlayer p : sl.m_6907_()) {
            // Compares the squared distance against 256 squared, so no square root is taken.
            if (p.m_20275_(f_58858_.m_123341_(), f_58858_.m_123342_(), f_58858_.m_123343_()) < 256 * 256) {
                p.m_213846_(message);
            }
        }
    }

    @Nullable
    @Override
    public IEnergyStorage portEnergy() {
        return new EnergyView(energy, true, false);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Stored so that a countdown in progress resumes from the same start time after a reload.
        tag.m_128356_("LaunchStart", launchStart);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without the key loads as idle.
        launchStart = tag.m_128441_("LaunchStart") ? tag.m_128454_("LaunchStart") : -1;
    }
}
