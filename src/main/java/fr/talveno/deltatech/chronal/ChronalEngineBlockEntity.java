/*
 * Runs a multiblock engine that an operator starts and stops through a panel puzzle, and that
 * produces energy while it runs. Panel inputs arrive through action, which changes the panel
 * fields. updateStage then checks them against the active Step list: IGNITION when the engine is
 * not running, SHUTDOWN while it runs. press performs the final transition. Server ticks move the
 * state OFFLINE → STARTING → RUNNING → STOPPING → OFFLINE on timers measured from phaseStart. The
 * engine collapses if the structure or the crystal is lost while it is active. changed() marks the
 * entity dirty and sends a block update, so saved NBT and panelTag follow the server fields.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.multiblock.StructurePattern;
import fr.talveno.deltatech.registry.ModItems;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * Controller of the chronal rift engine. The operation panel state lives here
 * and is sent to the client through {@link #panelTag}. Ignition and shutdown
 * each run through a sequence of 7 steps; the last step of each is the button
 * press that starts or collapses the rift.
 */
public class ChronalEngineBlockEntity extends MultiblockControllerBlockEntity {

    /**
     * Ignition takes a tenth of a full store, and canShutdown reuses the same cost as its
     * threshold.
     */
    public static final int CAPACITY = 100_000_000;
    public static final int IGNITION_COST = 10_000_000;
    public static final int OUTPUT = 1_000_000;
    /**
     * Phase lengths are in ticks counted from phaseStart; at 20 ticks per second, startup lasts 60
     * seconds and shutdown 20.
     */
    public static final int STARTUP_TICKS = 1_200;
    public static final int SHUTDOWN_TICKS = 400;
    /**
     * isLinkedTo compares squared distance, so this becomes 2304.
     */
    public static final double LINK_RANGE = 48.0;

    /**
     * keepLoaded renews this ticket every 20 ticks, well inside the 80-tick timeout given here, so
     * the anchored chunks stay loaded while the engine is active.
     */
    public static final TicketType<ChunkPos> TICKET =
            TicketType.m_9465_("deltatech_chronal", Comparator.comparingLong(ChunkPos::m_45588_), 80);

    // ---- state machine -----------------------------------------------
    public static final int OFFLINE = 0, STARTING = 1, RUNNING = 2, STOPPING = 3;

    // ---- panel action ids (screen -> server) -------------------------
    public static final int A_LEVER = 0, A_MODULE = 1, A_SLIDER = 2, A_FREQ = 3, A_CHARGE = 4,
            A_COVER = 5, A_ARM = 6, A_GLASS = 7, A_BUTTON = 8, A_ROUTE = 9, A_VENT = 10;

    /**
     * action maps any value other than LEVER_DOWN or ROUTE_BYPASS back to the default position.
     */
    public static final int LEVER_UP = 0, LEVER_DOWN = 1;
    public static final int ROUTE_GRID = 0, ROUTE_BYPASS = 1;

    /** One sequence step: a key for the panel and the server-side predicate. */
    public record Step(String key, Predicate<ChronalEngineBlockEntity> done) {}

    /**
     * The last predicate is always false, so stage stops on that step; only press, after the glass
     * is broken, completes it.
     */
    public static final List<Step> IGNITION = List.of(
            new Step("containment_close", e -> e.lever == LEVER_DOWN),
            new Step("modules_ignition", e -> e.modules == e.ignitionMask),
            new Step("compression_50", e -> e.allSliders(48, 52)),
            new Step("frequency", e -> e.frequency == e.targetFrequency),
            new Step("capacitors", e -> e.charge >= 85 && e.charge <= 95 && !e.charging()),
            new Step("arm", e -> e.cover && e.armed),
            new Step("button_ignite", e -> false));

    /**
     * Used while RUNNING. The panel only unlocks once stored energy is below IGNITION_COST, and
     * bypass routing then stops tickFormed from adding more.
     */
    public static final List<Step> SHUTDOWN = List.of(
            new Step("route_bypass", e -> e.routing == ROUTE_BYPASS),
            new Step("compression_0", e -> e.allSliders(0, 2)),
            new Step("modules_shutdown", e -> e.modules == e.shutdownMask),
            new Step("vent", e -> e.pressure < 20 && !e.venting()),
            new Step("containment_open", e -> e.lever == LEVER_UP),
            new Step("arm", e -> e.cover && e.armed),
            new Step("button_collapse", e -> false));

    // ---- rift sequence data (server, persisted) ----------------------
    private int state = OFFLINE;
    /**
     * Game tick when the current phase began; progress and tickFormed both measure elapsed time
     * from it.
     */
    private long phaseStart;
    /**
     * Index into steps() of the first unfinished step, capped at size minus one.
     */
    private int stage;

    // ---- panel state (server, persisted) -----------------------------
    private int lever = LEVER_UP;
    /**
     * Bit i holds module i, for nine modules. The whole value is compared with the mask, so one
     * extra lit module fails the step.
     */
    private int modules;
    /**
     * Four compression banks, each clamped to 0..100 by action.
     */
    private final int[] sliders = new int[4];
    /**
     * action clamps the frequency to 0..400; randomizeSequence puts the target in 80..240.
     */
    private int frequency = 160;
    private int targetFrequency = 176;
    /**
     * Before the first randomization, ignition needs modules 0, 4 and 8, and shutdown needs
     * modules 2, 4 and 6. randomizeSequence replaces these with three and two distinct modules.
     */
    private int ignitionMask = 0b1_0001_0001;
    private int shutdownMask = 0b0_0101_0100;
    /**
     * Capacitor percentage: it rises 0.8 per tick while charging, drops to 0 once it passes 100,
     * and decays 0.01 per tick while offline.
     */
    private float charge;
    /**
     * Tick until which charging counts as held. Each positive charge action pushes it 6 ticks
     * ahead, so the screen must keep resending to keep charging.
     */
    private long chargeHold;
    private boolean cover;
    private boolean armed;
    /**
     * Number of glass hits, 0..3; press needs 3.
     */
    private int glass;
    private int routing = ROUTE_GRID;
    /**
     * Ranges 0..100: rises 0.05 per tick while running and falls 1.5 per tick while venting. From
     * 100 to below 20 takes about 54 ticks (80 / 1.5 ≈ 53.3).
     */
    private float pressure;
    /**
     * Works like chargeHold, but for venting.
     */
    private long ventHold;

    // ---- link + readouts (server) ------------------------------------
    @Nullable private BlockPos linkedComputer;
    /**
     * Energy added on the last running tick; stays 0 on bypass.
     */
    private int produced;
    /**
     * panelTag shows this key for 100 ticks after alertTime; neither field is saved.
     */
    private String alert = "";
    private long alertTime;

    public ChronalEngineBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.CHRONAL_RIFT_ENGINE, Layout.chronal(),
                CAPACITY, 4194304, OUTPUT);
    }

    // ---- accessors ----------------------------------------------------

    public int state() {
        return state;
    }

    public int stage() {
        return stage;
    }

    public long phaseStart() {
        return phaseStart;
    }

    @Nullable
    public BlockPos linkedComputer() {
        return linkedComputer;
    }

    /** The sequence currently available to the panel: shutdown while running, ignition otherwise. */
    public List<Step> steps() {
        // Leaving or reaching RUNNING swaps the list that stage indexes, which is why press resets
        // stage to 0.
        return state == RUNNING ? SHUTDOWN : IGNITION;
    }

    /** Startup/shutdown ramp 0..1; 1 while running, 0 while offline. */
    public float progress(float partialTick) {
        if (f_58857_ == null) {
            return 0f;
        }
        // Adds partialTick for smooth client interpolation. For example, 600 ticks into STARTING
        // gives 600 / 1200 = 0.5.
        float t = (f_58857_.m_46467_() - phaseStart) + partialTick;
        return switch (state) {
            case STARTING -> Mth.m_14036_(t / STARTUP_TICKS, 0f, 1f);
            case RUNNING -> 1f;
            case STOPPING -> Mth.m_14036_(t / SHUTDOWN_TICKS, 0f, 1f);
            default -> 0f;
        };
    }

    public BlockPos cradlePos() {
        // Offset (7,1,7) in pattern space, turned by facing.
        return pattern().toWorld(f_58858_, facing(), 7, 1, 7);
    }

    public Vec3 riftCenter() {
        // Rift centre is 5.5 blocks above the middle of the cradle block.
        return Vec3.m_82512_(cradlePos()).m_82520_(0.0, 5.5, 0.0);
    }

    public BlockPos[] pylonTops() {
        // Pylon tops sit at pattern columns 3 and 11 on both horizontal axes, at height 11.
        int[][] corners = {{3, 3}, {11, 3}, {3, 11}, {11, 11}};
        BlockPos[] out = new BlockPos[4];
        for (int i = 0; i < 4; i++) {
            out[i] = pattern().toWorld(f_58858_, facing(), corners[i][0], 11, corners[i][1]);
        }
        return out;
    }

    public BlockPos crownPos() {
        return pattern().toWorld(f_58858_, facing(), 7, 13, 7);
    }

    public boolean crystalLoaded() {
        if (f_58857_ == null) {
            return false;
        }
        BlockState cradle = f_58857_.m_8055_(cradlePos());
        // A replaced block counts as unloaded, which structureBroken treats as a break.
        return cradle.m_60734_() instanceof CradleBlock && cradle.m_61143_(CradleBlock.LOADED);
    }

    public boolean energyReady() {
        // With a 100,000,000 store, at least 10% must be stored.
        return energy.getEnergyStored() >= IGNITION_COST;
    }

    /** Output per tick, scaled by the sum of the compression sliders. */
    public int throttledOutput() {
        int sum = 0;
        for (int s : sliders) {
            sum += s;
        }
        // Sums the sliders, divides by 200 and clamps to 0..1. All at 50 (sum 200) gives the full
        // 1,000,000, and sum 100 gives 500,000; anything above 200 adds nothing. Under
        // compression_0 (each ≤ 2, sum ≤ 8) output is at most 40,000.
        return (int) (OUTPUT * Mth.m_14008_(sum / 200.0, 0.0, 1.0));
    }

    public boolean canShutdown() {
        // For example, 9,999,999 stored unlocks the shutdown panel, while exactly 10,000,000 does
        // not.
        return state == RUNNING && energy.getEnergyStored() < IGNITION_COST;
    }

    public boolean readyForIgnition() {
        // If any condition fails, the panel relocks and updateStage resets stage to 0.
        return state == OFFLINE && isFormed() && crystalLoaded() && energyReady();
    }

    public boolean panelUnlocked() {
        return readyForIgnition() || canShutdown();
    }

    public boolean isActive() {
        return state != OFFLINE;
    }

    private boolean allSliders(int min, int max) {
        for (int s : sliders) {
            if (s < min || s > max) {
                return false;
            }
        }
        return true;
    }

    private boolean charging() {
        // Charging lasts until the game time reaches chargeHold; with no level it is never
        // charging.
        return f_58857_ != null && f_58857_.m_46467_() < chargeHold;
    }

    private boolean venting() {
        return f_58857_ != null && f_58857_.m_46467_() < ventHold;
    }

    // ---- link, sync ---------------------------------------------------

    public void link(BlockPos computer) {
        linkedComputer = computer.m_7949_();
        changed();
    }

    public boolean isLinkedTo(BlockPos computer) {
        // Needs an exact position match and a squared distance of at most 2304. A computer 49
        // blocks away along one axis fails even though it is stored.
        return linkedComputer != null
                && linkedComputer.equals(computer)
                && linkedComputer.m_123331_(f_58858_) <= LINK_RANGE * LINK_RANGE;
    }

    private void changed() {
        // Marks the entity for saving, then sends a block update with flag 2 so clients receive
        // the new data.
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    private void alert(String key) {
        alert = key;
        // Without a level, alertTime becomes 0.
        alertTime = f_58857_ == null ? 0 : f_58857_.m_46467_();
    }

    /** Fresh manipulation puzzle: random module sequences and target frequency. */
    private void randomizeSequence() {
        // Reads the level's random source, so the level must be set. tickFormed runs with it set,
        // and onFormedChanged checks for null first.
        RandomSource rng = f_58857_.f_46441_;
        // Redraws until a, b and c are three distinct indices in 0..8.
        int a = rng.m_188503_(9);
        int b;
        do {
            b = rng.m_188503_(9);
        } while (b == a);
        int c;
        do {
            c = rng.m_188503_(9);
        } while (c == a || c == b);
        ignitionMask = (1 << a) | (1 << b) | (1 << c);
        // Draws two distinct indices for the shutdown mask.
        do {
            a = rng.m_188503_(9);
            b = rng.m_188503_(9);
        } while (a == b || ((1 << a) | (1 << b)) == ignitionMask);
        shutdownMask = (1 << a) | (1 << b);
        // nextInt(161) gives 0..160, so the target lies in 80..240.
        targetFrequency = 80 + rng.m_188503_(161);
    }

    // ---- panel actions (client -> server -> client) -------------------

    public void action(int action, int value) {
        if (f_58857_ == null) {
            return;
        }
        // The lock is read before this action changes anything, so the action cannot unlock its
        // own gate.
        boolean unlocked = panelUnlocked();
        switch (action) {
            // Lever, module, slider, frequency, cover, arm and route inputs apply even while
            // locked; updateStage then keeps stage at 0.
            case A_LEVER -> lever = value == LEVER_DOWN ? LEVER_DOWN : LEVER_UP;
            case A_MODULE -> {
                if (value >= 0 && value < 9) {
                    // XOR toggles the bit, so sending module 4 twice turns it back off.
                    modules ^= 1 << value;
                }
            }
            case A_SLIDER -> {
                // The value packs bank and level: 2050 sets bank 2 to 50, and 1150 sets bank 1 to
                // 100 after clamping.
                int bank = value / 1000;
                if (bank >= 0 && bank < 4) {
                    sliders[bank] = Mth.m_14045_(value % 1000, 0, 100);
                }
            }
            // The value is a signed step added to the current frequency.
            case A_FREQ -> frequency = Mth.m_14045_(frequency + value, 0, 400);
            case A_CHARGE -> {
                if (unlocked && state == OFFLINE) {
                    // A positive value extends the hold by 6 ticks; zero or negative ends charging
                    // at once.
                    chargeHold = value > 0 ? f_58857_.m_46467_() + 6 : 0;
                }
            }
            case A_COVER -> {
                // Closing the cover also disarms, so the arm step must be redone after reopening.
                cover = !cover;
                if (!cover) {
                    armed = false;
                }
            }
            case A_ARM -> {
                if (cover) {
                    armed = !armed;
                }
            }
            case A_GLASS -> {
                // Glass can only be broken on the final step. Each hit adds one up to three, and
                // the third hit plays a different sound.
                if (unlocked && stage == steps().size() - 1) {
                    glass = Math.min(3, glass + 1);
                    f_58857_.m_5594_(null, f_58858_,
                            glass >= 3 ? SoundEvents.f_11983_ : SoundEvents.f_11985_,
                            SoundSource.BLOCKS, 1f, 1f);
                } else {
                    alert("sequence_incomplete");
                }
            }
            case A_BUTTON -> press();
            case A_ROUTE -> routing = value == ROUTE_BYPASS ? ROUTE_BYPASS : ROUTE_GRID;
            case A_VENT -> {
                if (state == RUNNING) {
                    // Venting is accepted only while running.
                    ventHold = value > 0 ? f_58857_.m_46467_() + 6 : 0;
                }
            }
            default -> {
            }
        }
        // Every action, including a rejected one, re-evaluates the stage and syncs.
        updateStage();
        changed();
    }

    private void press() {
        // Glass is checked first, so an intact glass reports glass_intact rather than
        // sequence_incomplete.
        if (glass < 3) {
            alert("glass_intact");
            return;
        }
        if (!panelUnlocked() || stage != steps().size() - 1) {
            alert("sequence_incomplete");
            return;
        }
        ServerLevel sl = (ServerLevel) f_58857_;
        if (state == OFFLINE) {
            // If the energy cannot be taken, it returns before the reset below, so glass and
            // arming stay for a retry.
            if (!energy.consumeInternal(IGNITION_COST)) {
                alert("no_energy");
                return;
            }
            state = STARTING;
            phaseStart = f_58857_.m_46467_();
            alert("ignition");
            sl.m_5594_(null, f_58858_, ChronalSounds.IGNITE.get(), SoundSource.BLOCKS, 4f, 0.7f);
        } else if (state == RUNNING) {
            state = STOPPING;
            phaseStart = f_58857_.m_46467_();
            alert("shutdown");
            sl.m_5594_(null, f_58858_, ChronalSounds.IGNITE.get(), SoundSource.BLOCKS, 4f, 0.5f);
        }
        // Runs only after a successful transition. While STARTING or STOPPING the panel is locked,
        // and updateStage holds stage at 0 anyway.
        glass = 0;
        cover = false;
        armed = false;
        stage = 0;
    }

    /** Panel progression: validate the completed prefix, then advance. */
    private void updateStage() {
        List<Step> steps = steps();
        // A locked panel resets stage but leaves glass untouched.
        if (!panelUnlocked()) {
            stage = 0;
            return;
        }
        // step back to the first completed step that no longer holds
        for (int i = 0; i < stage && i < steps.size() - 1; i++) {
            if (!steps.get(i).done().test(this)) {
                stage = i;
                glass = 0;
                break;
            }
        }
        // One call can pass several satisfied steps, with a chime for each whose pitch rises 0.12
        // per stage; stage 6 plays at 1.52.
        while (stage < steps.size() - 1 && steps.get(stage).done().test(this)) {
            stage++;
            if (f_58857_ != null) {
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12211_.m_203334_(),
                        SoundSource.BLOCKS, 0.8f, 0.8f + 0.12f * stage);
            }
        }
    }

    // ---- ticks ---------------------------------------------------------

    @Override
    public void serverTick() {
        if (f_58857_ == null) {
            return;
        }
        // A collapse returns before super.serverTick, so nothing else runs on that tick.
        if (isActive()) {
            keepLoaded();
            if (f_58857_.m_46467_() % 10 == 0 && structureBroken()) {
                catastrophe();
                return;
            }
        }
        super.serverTick();
        long now = f_58857_.m_46467_();
        // Polling every 5 ticks catches changes that come without an action, such as stored
        // energy, the crystal or formation, and locks or unlocks the panel.
        if (f_58857_.m_46467_() % 5 == 0 && state == OFFLINE) {
            updateStage();
        }
        // capacitor charging / overload
        if (charging()) {
            charge += 0.8f;
            if (charge > 100f) {
                charge = 0f;
                chargeHold = 0;
                alert("overload");
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11914_, SoundSource.BLOCKS, 1f, 0.6f);
            }
            updateStage();
        } else if (charge > 0 && state == OFFLINE) {
            // Charge held outside OFFLINE does not decay.
            charge = Math.max(0, charge - 0.01f);
        }
        // pressure
        if (state == RUNNING) {
            // Pressure changes only while RUNNING.
            if (venting()) {
                pressure = Math.max(0, pressure - 1.5f);
            } else {
                pressure = Math.min(100, pressure + 0.05f);
            }
            if (now % 5 == 0) {
                updateStage();
            }
        }
        // Every 10 ticks the charge and pressure readouts are sent to the client.
        if (now % 10 == 0) {
            changed(); // panel readouts (charge, pressure) for the client
        }
    }

    /** Keeps the structure's chunks loaded while active. */
    private void keepLoaded() {
        // Runs only on a ServerLevel, and only on every 20th tick.
        if (!(f_58857_ instanceof ServerLevel sl) || sl.m_46467_() % 20 != 0) {
            return;
        }
        StructurePattern pat = pattern();
        // Anchors the controller, the cradle and the two far pattern corners (0,0,14) and
        // (14,0,14); each ticket is placed with level 2 around its chunk.
        BlockPos[] anchors = {
                f_58858_,
                cradlePos(),
                pat.toWorld(f_58858_, facing(), 0, 0, 14),
                pat.toWorld(f_58858_, facing(), 14, 0, 14),
        };
        for (BlockPos anchor : anchors) {
            ChunkPos cp = new ChunkPos(anchor);
            sl.m_7726_().m_8387_(TICKET, cp, 2, cp);
        }
    }

    private boolean structureBroken() {
        StructurePattern pat = pattern();
        for (StructurePattern.Entry entry : pat.entries()) {
            // If any position is unloaded, the check answers not broken, so an unloaded chunk
            // never triggers a collapse; the check repeats every 10 ticks.
            if (!f_58857_.m_46749_(worldOf(entry))) {
                return false; // chunk unloaded: defer
            }
        }
        for (StructurePattern.Entry entry : pat.entries()) {
            BlockPos world = worldOf(entry);
            if (!pat.matches(entry.key(), f_58857_.m_8055_(world))) {
                return true;
            }
        }
        // An intact structure still counts as broken once the crystal is gone.
        return !crystalLoaded();
    }

    @Override
    protected boolean tickFormed() {
        ServerLevel sl = (ServerLevel) f_58857_;
        long t = f_58857_.m_46467_() - phaseStart;
        switch (state) {
            case STARTING -> {
                rate = 0;
                // Every 20 ticks the particle count grows with t: 20 at t = 0, 80 at t = 600 and
                // 140 at t = 1200.
                if (t % 20 == 0) {
                    Vec3 c = riftCenter();
                    sl.m_8767_(ParticleTypes.f_123789_, c.f_82479_, c.f_82480_, c.f_82481_,
                            (int) (20 + t / 10), 2.0, 3.0, 2.0, 0.2);
                }
                // Entering RUNNING restarts phaseStart and zeroes pressure for the vent step.
                if (t >= STARTUP_TICKS) {
                    state = RUNNING;
                    phaseStart = f_58857_.m_46467_();
                    pressure = 0f;
                    Vec3 c = riftCenter();
                    sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, ChronalSounds.IGNITE.get(),
                            SoundSource.BLOCKS, 8f, 1.2f);
                    sl.m_8767_(ParticleTypes.f_123747_, c.f_82479_, c.f_82480_, c.f_82481_,
                            3, 1.0, 1.0, 1.0, 0);
                    sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_,
                            200, 1.0, 1.0, 1.0, 0.8);
                    alert("online");
                    changed();
                }
                return true;
            }
            case RUNNING -> {
                // produced takes the amount addInternal returns; with bypass routing nothing is
                // added and rate is 0.
                produced = routing == ROUTE_GRID ? energy.addInternal(throttledOutput()) : 0;
                rate = produced;
                // Energy is stored and pushed out through the ports only on grid routing; bypass
                // skips both, so stored energy does not grow during shutdown.
                if (routing == ROUTE_GRID) {
                    pushFromPorts(OUTPUT);
                }
                return true;
            }
            case STOPPING -> {
                rate = 0;
                // After 400 ticks the engine goes offline, ejects the crystal and draws a new
                // puzzle.
                if (t >= SHUTDOWN_TICKS) {
                    state = OFFLINE;
                    phaseStart = f_58857_.m_46467_();
                    // the crystal is ejected from the cradle
                    BlockPos cradle = cradlePos();
                    BlockState cs = f_58857_.m_8055_(cradle);
                    if (cs.m_60734_() instanceof CradleBlock) {
                        // Flag 3 updates neighbours and clients; crystalLoaded now returns false,
                        // so the next ignition needs a reload.
                        f_58857_.m_7731_(cradle, cs.m_61124_(CradleBlock.LOADED, false), 3);
                        // Drops one crystal 1.2 blocks above the base of the cradle, centred on
                        // the block.
                        ItemEntity drop = new ItemEntity(f_58857_,
                                cradle.m_123341_() + 0.5, cradle.m_123342_() + 1.2, cradle.m_123343_() + 0.5,
                                new ItemStack(ModItems.STABLE_OSCILLATING_CRYSTAL.get()));
                        f_58857_.m_7967_(drop);
                    }
                    randomizeSequence();
                    alert("offline");
                    sl.m_5594_(null, f_58858_, SoundEvents.f_11738_, SoundSource.BLOCKS, 3f, 0.5f);
                    changed();
                }
                return true;
            }
            default -> {
                // Offline is the only state that returns false here.
                rate = 0;
                return false;
            }
        }
    }

    @Override
    protected void onFormedChanged(boolean nowFormed) {
        // Each time the structure forms while offline, a new puzzle is drawn.
        if (nowFormed && f_58857_ != null && state == OFFLINE) {
            randomizeSequence();
        }
    }

    /** Collapse: resets the engine, drains its energy and spawns a singularity. */
    private void catastrophe() {
        if (!(f_58857_ instanceof ServerLevel sl)) {
            return;
        }
        Vec3 c = riftCenter();
        // Only state, stage and energy are reset; lever, sliders, glass and the other panel fields
        // keep their values.
        state = OFFLINE;
        stage = 0;
        energy.setEnergy(0);
        sl.m_7967_(ChronalSingularityEntity.create(sl, c));
        changed();
    }

    @Override
    public void onBroken() {
        // An active engine collapses before the base handles the break.
        if (!(f_58857_ == null) && !f_58857_.f_46443_ && isActive()) {
            catastrophe();
        }
        super.onBroken();
    }

    @Override
    @Nullable
    public IEnergyStorage portEnergy() {
        // The first flag is true only when OFFLINE and the second only when RUNNING; during
        // STARTING and STOPPING both are false.
        return new EnergyView(energy, state == OFFLINE, state == RUNNING);
    }

    // ---- readouts -------------------------------------------------------

    @Override
    protected int extra(int index) {
        return switch (index) {
            case 1 -> state;
            // Progress is scaled by 1000, so halfway reads 500.
            case 2 -> (int) (progress(0f) * 1000);
            // Status bits: crystal 1, energy 2, link 4, shutdown allowed 8. A crystal with enough
            // energy reads 3.
            case 3 -> // status bits
                    (crystalLoaded() ? 1 : 0) | (energyReady() ? 2 : 0)
                            | (linkedComputer != null ? 4 : 0) | (canShutdown() ? 8 : 0);
            case 4 -> stage;
            case 5 -> steps().size();
            case 6 -> (int) pressure;
            default -> 0;
        };
    }

    /** Everything the panel needs, as a pure function of the entity. */
    public CompoundTag panelTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("State", state);
        tag.m_128350_("Progress", progress(0f));
        tag.m_128405_("Stage", stage);
        tag.m_128379_("Formed", isFormed());
        tag.m_128379_("Crystal", crystalLoaded());
        tag.m_128356_("Energy", energy.getEnergyStored());
        tag.m_128356_("Capacity", CAPACITY);
        tag.m_128405_("Rate", rate);
        tag.m_128379_("Unlocked", panelUnlocked());
        tag.m_128405_("Lever", lever);
        tag.m_128405_("Modules", modules);
        tag.m_128385_("Sliders", sliders.clone());
        tag.m_128405_("Freq", frequency);
        tag.m_128405_("TargetFreq", targetFrequency);
        tag.m_128405_("IgnitionMask", ignitionMask);
        tag.m_128405_("ShutdownMask", shutdownMask);
        tag.m_128350_("Charge", charge);
        tag.m_128379_("Cover", cover);
        tag.m_128379_("Armed", armed);
        tag.m_128405_("Glass", glass);
        tag.m_128405_("Routing", routing);
        tag.m_128350_("Pressure", pressure);
        // The alert is sent only within 100 ticks of alertTime; otherwise an empty key is sent.
        tag.m_128359_("Alert", f_58857_ != null && f_58857_.m_46467_() - alertTime < 100 ? alert : "");
        return tag;
    }

    // ---- nbt -------------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        // produced, the alert and both hold deadlines are not written, so charging and venting are
        // off after a load.
        super.m_183515_(tag);
        tag.m_128405_("ChronalState", state);
        tag.m_128356_("PhaseStart", phaseStart);
        tag.m_128405_("Stage", stage);
        tag.m_128405_("Lever", lever);
        tag.m_128405_("Modules", modules);
        tag.m_128385_("Sliders", sliders.clone());
        tag.m_128405_("Freq", frequency);
        tag.m_128405_("TargetFreq", targetFrequency);
        tag.m_128405_("IgnitionMask", ignitionMask);
        tag.m_128405_("ShutdownMask", shutdownMask);
        tag.m_128350_("Charge", charge);
        tag.m_128379_("Cover", cover);
        tag.m_128379_("Armed", armed);
        tag.m_128405_("Glass", glass);
        tag.m_128405_("Routing", routing);
        tag.m_128350_("Pressure", pressure);
        if (linkedComputer != null) {
            tag.m_128365_("Link", NbtUtils.m_129224_(linkedComputer));
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        state = tag.m_128451_("ChronalState");
        phaseStart = tag.m_128454_("PhaseStart");
        stage = tag.m_128451_("Stage");
        lever = tag.m_128451_("Lever");
        modules = tag.m_128451_("Modules");
        // Copies at most four values; a shorter or absent array leaves the remaining sliders
        // unchanged.
        int[] s = tag.m_128465_("Sliders");
        for (int i = 0; i < 4 && i < s.length; i++) {
            sliders[i] = s[i];
        }
        // The four puzzle fields are read only when Freq is present; otherwise their initial
        // values stay.
        if (tag.m_128441_("Freq")) {
            frequency = tag.m_128451_("Freq");
            targetFrequency = tag.m_128451_("TargetFreq");
            ignitionMask = tag.m_128451_("IgnitionMask");
            shutdownMask = tag.m_128451_("ShutdownMask");
        }
        charge = tag.m_128457_("Charge");
        cover = tag.m_128471_("Cover");
        armed = tag.m_128471_("Armed");
        glass = tag.m_128451_("Glass");
        routing = tag.m_128451_("Routing");
        pressure = tag.m_128457_("Pressure");
        // With no Link key, the link is cleared to null.
        linkedComputer = tag.m_128441_("Link") ? NbtUtils.m_129239_(tag.m_128469_("Link")) : null;
    }
}
