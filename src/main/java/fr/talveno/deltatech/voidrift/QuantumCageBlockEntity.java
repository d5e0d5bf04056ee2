package fr.talveno.deltatech.voidrift;

import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The Quantum Singularity Cage. It only runs in The End: its resonance ramps up over {@link #RAMP}
 * ticks, producing up to {@link #OUTPUT} FE per tick, and once fully resonant it inserts a Quantum
 * Void Essence into its output every {@link #ESSENCE_TICKS} ticks. In any other dimension it winds
 * down and produces nothing.
 */
public class QuantumCageBlockEntity extends MultiblockControllerBlockEntity {

    /**
     * At full resonance this is 262,144 FE per tick.
     */
    public static final int OUTPUT = 256 * 1024;
    /** Ticks at full resonance per Quantum Void Essence. */
    public static final int ESSENCE_TICKS = 2400;
    /** Ticks to ramp resonance from zero to full. */
    public static final int RAMP = 20 * 20;

    /** Siphon positions in pattern coordinates — the face centres of the cage. */
    private static final int[][] SIPHONS = {
            {3, 0, 3}, {3, 6, 3}, {3, 3, 0}, {3, 3, 6}, {0, 3, 3}, {6, 3, 3}};

    /**
     * Rises by 1 per tick in The End and falls by 4 outside it, so a full ramp takes 400 ticks but
     * winding down takes only 100.
     */
    private int resonance;     // 0..RAMP
    private int essenceProgress;
    /** Whether the cage is in The End; exposed through extra(3). */
    private boolean inEnd = true;

    public QuantumCageBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state,
                MultiblockKind.QUANTUM_SINGULARITY_CAGE, Layout.cage(), 100_000_000, 0, OUTPUT * 4);
    }

    /** The rift at the centre of the cage, pattern position (3,3,3). */
    public BlockPos riftPos() {
        return pattern().toWorld(f_58858_, facing(), 3, 3, 3);
    }

    /** World positions of the six siphons. */
    public List<BlockPos> siphons() {
        List<BlockPos> out = new ArrayList<>();
        for (int[] s : SIPHONS) out.add(pattern().toWorld(f_58858_, facing(), s[0], s[1], s[2]));
        return out;
    }

    /** 0..1 — how far the resonance has ramped. */
    public float resonance(float partialTick) { return Math.min(1f, resonance / (float) RAMP); }

    @Override
    protected int extra(int index) {
        return switch (index) {
            // Progress values are reported in thousandths, e.g. resonance 200 of 400 gives 500.
            case 1 -> resonance * 1000 / RAMP;
            case 2 -> essenceProgress * 1000 / ESSENCE_TICKS;
            case 3 -> inEnd ? 1 : 0;
            default -> 0;
        };
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Only output slots are limited to Quantum Void Essence; slots with any other role accept
        // any stack.
        return roleOf(slot) != SlotRole.OUTPUT || stack.m_150930_(ModItems.QUANTUM_VOID_ESSENCE.get());
    }

    @Override
    protected boolean tickFormed() {
        // Off the server this never produces and reports inactive.
        if (!(f_58857_ instanceof ServerLevel server)) return false;
        // Checked on every tick, so the saved value only matters until the first formed tick after
        // loading.
        inEnd = f_58857_.m_46472_() == Level.f_46430_;
        if (!inEnd) {
            // Outside The End: wind resonance down and stop producing.
            resonance = Math.max(0, resonance - 4);
            rate = 0;
            return false;
        }
        // Ramp resonance up, with a sound when it starts.
        if (resonance < RAMP) {
            resonance++;
            if (resonance == 1) {
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11736_, SoundSource.BLOCKS, 3f, 0.5f);
            }
        }
        // Output grows with the square of resonance: at 200 of 400 ticks k is 0.5 and produced is
        // 65,536, a quarter of OUTPUT.
        float k = resonance / (float) RAMP;
        int produced = (int) (OUTPUT * k * k); // squared ramp
        rate = energy.addInternal(produced);

        if (resonance >= RAMP) {
            essenceProgress++;
            if (essenceProgress >= ESSENCE_TICKS) {
                ItemStack give = new ItemStack(ModItems.QUANTUM_VOID_ESSENCE.get());
                // A simulated insert comes first, so the essence is only added and the counter
                // reset when slot 0 takes the whole stack.
                ItemStack did = items.insertItem(0, give, true);
                if (did.m_41619_()) {
                    items.insertItem(0, give, false);
                    essenceProgress = 0;
                    Vec3 c = Vec3.m_82512_(riftPos());
                    server.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 60, 0.6, 0.6, 0.6, 0.15);
                    f_58857_.m_5594_(null, riftPos(), SoundEvents.f_276532_, SoundSource.BLOCKS, 2f, 0.6f);
                } else {
                    // The next tick increments past ESSENCE_TICKS, so the insert is retried every
                    // tick until the output has room.
                    essenceProgress = ESSENCE_TICKS; // output full — hold until it can insert
                }
            }
        }

        // Runs on every tick in The End, whether or not an essence was made.
        pushFromPorts(OUTPUT * 2);
        // Every 80 ticks, with pitch rising from 0.6 to 0.9 as k goes from 0 to 1.
        if ((f_58857_.m_46467_() % 80L) == 0L) {
            f_58857_.m_5594_(null, riftPos(), SoundEvents.f_11737_, SoundSource.BLOCKS, 2f, 0.6f + k * 0.3f);
        }
        // Uses produced rather than rate, so the cage counts as active even when addInternal hands
        // back less than produced.
        return produced > 0;
    }

    @Override
    protected void onFormedChanged(boolean nowFormed) {
        // Unforming clears resonance at once, but essence progress is kept.
        if (!nowFormed) resonance = 0;
    }

    @Override
    public void clientTick() {
        if (f_58857_ == null || !isFormed() || !m_58900_().m_61143_(DeltaEntityBlock.ACTIVE)) return;
        Vec3 rift = Vec3.m_82512_(riftPos());
        for (BlockPos siphon : siphons()) {
            // Each siphon emits on about one call in three, at a random point on the line between
            // rift and siphon, moving toward the siphon at 0.12.
            if (f_58857_.f_46441_.m_188503_(3) != 0) continue;
            Vec3 s = Vec3.m_82512_(siphon);
            Vec3 d = s.m_82546_(rift);
            double t = f_58857_.f_46441_.m_188500_();
            Vec3 p = rift.m_82549_(d.m_82490_(t));
            Vec3 v = d.m_82541_().m_82490_(0.12);
            f_58857_.m_7106_(f_58857_.f_46441_.m_188499_() ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_,
                    p.f_82479_, p.f_82480_, p.f_82481_, v.f_82479_, v.f_82480_, v.f_82481_);
        }
        if (f_58857_.f_46441_.m_188503_(4) == 0) {
            f_58857_.m_7106_(ParticleTypes.f_123789_, rift.f_82479_, rift.f_82480_, rift.f_82481_,
                    (f_58857_.f_46441_.m_188500_() - 0.5) * 0.3, (f_58857_.f_46441_.m_188500_() - 0.5) * 0.3,
                    (f_58857_.f_46441_.m_188500_() - 0.5) * 0.3);
        }
    }

    @Override
    @Nullable
    public IEnergyStorage portEnergy() { return new EnergyView(energy, false, true); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Resonance", resonance);
        tag.m_128405_("Essence", essenceProgress);
        tag.m_128379_("InEnd", inEnd);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        resonance = tag.m_128451_("Resonance");
        essenceProgress = tag.m_128451_("Essence");
        // A missing key reads as true, matching the field's initial value.
        inEnd = !tag.m_128441_("InEnd") || tag.m_128471_("InEnd");
    }
}
