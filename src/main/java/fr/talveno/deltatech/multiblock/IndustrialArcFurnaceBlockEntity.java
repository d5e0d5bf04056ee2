/*
 * Runs the formed arc furnace multiblock as a batch smelter over the arc-furnace recipes. A dirty
 * flag is set by inventory changes, by loading and by each finished cycle. It makes the next
 * formed tick pick a new recipe: the first one in lookup order that matches at the largest batch
 * from 4 down to 1 whose outputs would fit. Each tick draws energy so that a full cycle costs the
 * recipe energy times the batch. On completion the batch is consumed and every output chance is
 * rolled once per item.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.common.EnergyView;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.recipe.ChanceOutput;
import fr.talveno.deltatech.recipe.MachineRecipe;
import fr.talveno.deltatech.registry.ModRecipes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The Industrial Arc Furnace: the multiblock arc furnace. It smelts up to
 * {@link #MAX_PARALLEL} items in ONE cycle, each output independently rolling
 * its chance. Reuses the ARC_FURNACE layout and recipes.
 */
public class IndustrialArcFurnaceBlockEntity extends MultiblockControllerBlockEntity {

    public static final int MAX_PARALLEL = 4;

    private final int[] inputSlots;
    private final int[] outputSlots;
    @Nullable
    private MachineRecipe current;
    private int parallel;
    private boolean dirty = true;

    public IndustrialArcFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, MultiblockKind.INDUSTRIAL_ARC_FURNACE,
                MachineKind.ARC_FURNACE.layout().withInfo(Layout.Info.MULTIBLOCK),
                500_000, 16384, 0);
        this.inputSlots = layout.indicesOf(SlotRole.INPUT);
        this.outputSlots = layout.indicesOf(SlotRole.OUTPUT);
    }

    @Override
    protected void onInventoryChanged(int slot) {
        dirty = true;
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Output slots, and every slot while no level is attached, accept any stack; input slots
        // take only items that some arc-furnace recipe uses.
        if (roleOf(slot) == SlotRole.OUTPUT || f_58857_ == null) return true;
        for (MachineRecipe r : f_58857_.m_7465_().m_44013_(ModRecipes.type(MachineKind.ARC_FURNACE))) {
            if (r.usesItem(stack)) return true;
        }
        return false;
    }

    /** Every output slot can take its result times {@code count} at once. */
    private boolean fits(MachineRecipe recipe, int count) {
        List<ChanceOutput> outs = recipe.outputs();
        // Only outputs that have a matching output slot are checked, and the same limit applies
        // when outputs are inserted.
        for (int i = 0; i < outs.size() && i < outputSlots.length; i++) {
            ItemStack need = outs.get(i).stack().m_41777_();
            need.m_41764_(need.m_41613_() * count);
            // A chance output is checked as if every roll succeeds, so a batch is chosen only when
            // the full yield has room; the simulated insert must leave nothing over.
            if (need.m_41613_() > need.m_41741_() || !items.insertItem(outputSlots[i], need, true).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    private void refresh() {
        current = null;
        parallel = 0;
        if (f_58857_ == null) return;
        for (MachineRecipe r : f_58857_.m_7465_().m_44013_(ModRecipes.type(MachineKind.ARC_FURNACE))) {
            // Batch sizes are tried largest first within each recipe, so an earlier recipe at
            // batch 1 still wins over a later recipe at batch 4.
            for (int n = MAX_PARALLEL; n >= 1; n--) {
                if (r.matches(items, inputSlots, new int[0], n) && fits(r, n)) {
                    current = r;
                    parallel = n;
                    return;
                }
            }
        }
    }

    @Override
    protected boolean tickFormed() {
        if (dirty) {
            MachineRecipe before = current;
            int beforeParallel = parallel;
            refresh();
            // A different recipe or a larger batch starts its cycle over, so it pays its full
            // energy.
            if (before != null && (current != before || parallel > beforeParallel)) progress = 0;
            dirty = false;
        }
        rate = 0;
        // When the chosen batch no longer fits, progress is dropped and the flag is set, so the
        // next tick can settle on a smaller batch or another recipe.
        if (current == null || !fits(current, parallel)) {
            progress = 0;
            maxProgress = 0;
            if (current != null) dirty = true;
            return false;
        }

        // One cycle smelts `parallel` items in HALF the recipe time.
        maxProgress = Math.max(1, current.time() / 2);
        // Example: energy 1000, time 200 and batch 3 give maxProgress 100 and ceil(3000 / 100) =
        // 30 per tick, 3000 in all.
        int perTick = (int) Math.ceil((double) current.energy() * parallel / maxProgress);
        // With too little stored energy the tick is skipped, but progress is kept.
        if (!energy.consumeInternal(perTick)) return false;
        rate = perTick;
        progress++;
        if (progress >= maxProgress) {
            current.consume(items, inputSlots, new int[0], parallel);
            List<ChanceOutput> outs = current.outputs();
            for (int i = 0; i < outs.size() && i < outputSlots.length; i++) {
                ChanceOutput o = outs.get(i);
                for (int rep = 0; rep < parallel; rep++) {
                    // Each item of the batch rolls separately, so a 0.5 chance at batch 4 yields
                    // anywhere from 0 to 4 copies.
                    if (o.chance() >= 1F || f_58857_.f_46441_.m_188501_() < o.chance()) {
                        items.insertItem(outputSlots[i], o.stack().m_41777_(), false);
                    }
                }
            }
            progress = 0;
            dirty = true;
        }
        return true;
    }

    /** Items being smelted this cycle (1..{@link #MAX_PARALLEL}). */
    public int getParallel() {
        return parallel;
    }

    @Nullable
    @Override
    public IEnergyStorage portEnergy() {
        return new EnergyView(energy, true, false);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Recipe and batch are not read from the tag here, so the flag makes the first formed tick
        // rebuild them.
        super.m_142466_(tag);
        dirty = true;
    }
}
