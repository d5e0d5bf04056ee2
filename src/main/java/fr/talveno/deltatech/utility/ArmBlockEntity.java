/*
 * Drives a neighbouring assembly table step by step. serverTick looks for a table on any side
 * except above, restarts its last recipe in automated mode after it has stayed inactive for a few
 * checks, and once every STEP_TICKS ticks pays STEP_ENERGY to complete the table's current step.
 * working, stepStart, technique and the table position are saved and synced. clientTick uses them
 * to place technique-specific particles above the table. A redstone signal or a missing table
 * stops work, and use reports status to the player.
 */
package fr.talveno.deltatech.utility;

import fr.talveno.deltatech.assembly.AssemblyTableBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * A robotic arm that, when placed next to an assembly table, automatically
 * repeats the table's last recipe, drawing energy for each step. A redstone
 * signal stops it.
 */
public class ArmBlockEntity extends UtilityBlockEntity {
    /**
     * Ticks a step must run, and energy charged when it completes.
     */
    public static final int STEP_TICKS = 50;
    public static final int STEP_ENERGY = 4000;

    /**
     * Cached table position, or null when none is adjacent. It is synced so clientTick knows where
     * to draw.
     */
    @Nullable
    private BlockPos table;
    private boolean working;
    private long stepStart;
    /**
     * Path of the table's current technique, used only to pick particles. It is empty when the
     * table has none.
     */
    private String technique = "";
    /**
     * Counts qualifying checks while the table is inactive, before an automatic restart.
     */
    private int idle;

    public ArmBlockEntity(BlockPos pos, BlockState state) {
        // Buffer of 200,000 energy, accepting up to 4096 per transfer.
        super(UtilityRegistry.ARM_BE.get(), pos, state, 200_000, 4096);
    }

    @Nullable
    public BlockPos tablePos() {
        return table;
    }

    public boolean working() {
        return working;
    }

    public long stepStart() {
        return stepStart;
    }

    public String technique() {
        return technique;
    }

    @Nullable
    private AssemblyTableBlockEntity findTable() {
        if (f_58857_ == null) return null;
        // Sides are tried in Direction.values() order, and the first table found wins if several
        // touch the arm.
        for (Direction d : Direction.values()) {
            if (d == Direction.UP) continue; // a table above the arm is ignored
            if (f_58857_.m_7702_(f_58858_.m_121945_(d)) instanceof AssemblyTableBlockEntity t) {
                return t;
            }
        }
        return null;
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (f_58857_ == null) return;

        // While idle the arm scans only every 5th game tick; while working it runs every tick so
        // step timing is exact.
        if (f_58857_.m_46467_() % 5 != 0 && !working) return;

        AssemblyTableBlockEntity t = findTable();
        BlockPos found = t == null ? null : t.m_58899_();
        // Syncs only when the found table differs from the cached one.
        if (!java.util.Objects.equals(found, table)) {
            table = found;
            syncNow();
        }
        if (t == null || powered) {
            setWorking(false);
            return;
        }
        if (!t.active()) {
            // Re-run automatically: start the table's last recipe once idle.
            ResourceLocation last = t.lastRecipe();
            // idle only advances when a recipe exists and energy suffices, because of
            // short-circuiting. With the 5-tick throttle, a restart happens on the 4th such check,
            // about 20 ticks later.
            if (last != null && energy.getEnergyStored() >= STEP_ENERGY && ++idle >= 4) {
                idle = 0;
                // beginStep runs only if the table accepted the automated start.
                if (t.startAutomated(last)) beginStep(t);
            }
            // Covers both a refused start and a check that is still counting.
            if (!t.active()) setWorking(false);
            return;
        }
        // A table running a non-automated job is left alone.
        if (!t.automated()) {
            setWorking(false); // the table is not running an automated job
            return;
        }
        // The first tick that sees an automated job only starts the timer.
        if (!working) {
            beginStep(t);
            return;
        }
        if (f_58857_.m_46467_() - stepStart >= STEP_TICKS) {
            // Without enough energy the step waits. stepStart is not reset, so the step completes
            // on the first later tick that can pay.
            if (!energy.consumeInternal(STEP_ENERGY)) return;
            int step = t.step();
            t.completeStep(step);
            // If the table still has steps, the timer restarts from now for the next one.
            if (t.active()) {
                beginStep(t);
            } else {
                setWorking(false);
            }
        }
    }

    private void beginStep(AssemblyTableBlockEntity t) {
        ResourceLocation tech = t.currentTechnique();
        // A null technique becomes an empty string, which falls to the default particle case.
        technique = tech == null ? "" : tech.m_135815_();
        stepStart = f_58857_.m_46467_();
        working = true;
        syncNow();
    }

    /**
     * Avoids a sync packet when the state does not change.
     */
    private void setWorking(boolean value) {
        if (working != value) {
            working = value;
            syncNow();
        }
    }

    @Override
    public void clientTick() {
        if (f_58857_ == null || !working || table == null) return;
        long t = f_58857_.m_46467_() - stepStart;
        // Particles appear every 3rd tick once 8 ticks of the step have passed, e.g. t = 9, 12,
        // 15.
        if (t % 3 != 0 || t < 8) return;
        // The point wobbles up to 0.18 around the table's centre, just above its top.
        double x = table.m_123341_() + 0.5 + Math.sin(t * 0.15) * 0.18;
        double y = table.m_123342_() + 1.02;
        double z = table.m_123343_() + 0.5 + Math.cos(t * 0.11) * 0.18;
        switch (technique) {
            case "weld", "solder", "cut" -> {
                f_58857_.m_7106_(ParticleTypes.f_175830_, x, y, z,
                        (f_58857_.f_46441_.m_188500_() - 0.5) * 0.2, 0.1, (f_58857_.f_46441_.m_188500_() - 0.5) * 0.2);
                f_58857_.m_7106_(ParticleTypes.f_123762_, x, y + 0.05, z, 0, 0.02, 0);
            }
            case "hammer", "rivet" -> {
                // Hammering emits only every 12 ticks (t = 12, 24, ...), which gives a beat.
                if (t % 12 == 0) {
                    f_58857_.m_7106_(ParticleTypes.f_123797_, x, y, z, 0, 0.2, 0);
                }
            }
            case "polish" -> {
                f_58857_.m_7106_(ParticleTypes.f_123810_, x, y, z, 0, 0.02, 0);
            }
            case "pour" -> {
                f_58857_.m_7106_(ParticleTypes.f_123756_, x, y, z, 0, 0, 0);
            }
            default -> {
                // Unknown techniques emit every 9 ticks.
                if (t % 9 == 0) {
                    f_58857_.m_7106_(ParticleTypes.f_175828_, x, y, z, 0, 0.05, 0);
                }
            }
        }
    }

    @Override
    public void use(Player player) {
        AssemblyTableBlockEntity t = findTable();
        Component status;
        // Checks run in order: no table, then no remembered recipe, then a status line with the
        // recipe and stored energy.
        if (t == null) {
            status = Component.m_237115_("message.deltatech.arm.no_table").m_130940_(ChatFormatting.RED);
        } else if (t.lastRecipe() == null) {
            status = Component.m_237115_("message.deltatech.arm.no_recipe").m_130940_(ChatFormatting.YELLOW);
        } else {
            status = Component.m_237110_("message.deltatech.arm.status",
                    Component.m_237113_(t.lastRecipe().toString()), energy.getEnergyStored())
                    .m_130940_(ChatFormatting.AQUA);
        }
        player.m_5661_(status, true);
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_).m_82400_(2);
    }

    /**
     * Table is written only when set, so loading treats its absence as no table.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Working", working);
        tag.m_128356_("StepStart", stepStart);
        tag.m_128359_("Tech", technique);
        if (table != null) tag.m_128356_("Table", table.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        working = tag.m_128471_("Working");
        stepStart = tag.m_128454_("StepStart");
        technique = tag.m_128461_("Tech");
        table = tag.m_128441_("Table") ? BlockPos.m_122022_(tag.m_128454_("Table")) : null;
    }
}
