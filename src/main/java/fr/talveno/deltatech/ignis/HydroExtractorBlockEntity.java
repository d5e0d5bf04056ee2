/*
 * Turns items listed in a fixed item-to-water table into water in the block's internal tank,
 * spending energy, then pushes tank water into adjacent fluid handlers. sources() builds the table
 * once on first call, and sourceOf() looks a stack up in it. isItemValidForSlot uses that lookup
 * to gate the input slot. Each serverTick reads slot 0 and sizes a batch against tank space and
 * against room in slot 1 for any remainder item. It spends energy on every tick of a CYCLE-tick
 * run, moves the items and water together on the last tick, and then calls pushWater.
 */
package fr.talveno.deltatech.ignis;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModItems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Accepte de l'eau (bucket) ou des composants aquatiques, les transforme en
 * eau liquide dans le réservoir interne, et pousse l'eau vers les blocs
 * adjacents. Consomme de l'énergie.
 */
public class HydroExtractorBlockEntity extends DeltaBlockEntity {

    /**
     * Upper bound on the water a single source entry may give for sources() to keep it; also
     * passed to the base constructor.
     */
    public static final int TANK = 64_000;
    /**
     * Number of server ticks one batch takes; progress must reach this value before anything is
     * consumed.
     */
    public static final int CYCLE = 10;
    /**
     * Maximum number of items converted per completed cycle.
     */
    public static final int BATCH = 4;
    /**
     * Energy per 1000 mB produced, spread over the CYCLE ticks of a batch (see the cost
     * computation in serverTick).
     */
    public static final int FE_PER_BUCKET = 400;

    /**
     * water is the amount added to the tank per consumed item; remainder is invoked on every
     * serverTick to size the room needed in slot 1 and to fill it.
     */
    public record Source(int water, Supplier<ItemStack> remainder) {}

    /**
     * Filled by sources() on its first call and reused on every later call.
     */
    private static Map<Item, Source> sources;

    public HydroExtractorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXTRACTOR.get(), pos, state, Layout.extractor(),
                200_000, 4096, 0, TANK,
                f -> f.getFluid().m_205067_(FluidTags.f_13131_));
    }

    /**
     * Shorthand for entries whose supplier always returns the ItemStack.f_41583_ constant.
     */
    private static void add(Map<Item, Source> m, Item item, int water) {
        m.put(item, new Source(water, () -> ItemStack.f_41583_));
    }

    /**
     * Entries that hand back another item in slot 1 for each item converted.
     */
    private static void add(Map<Item, Source> m, Item item, int water, Supplier<ItemStack> remainder) {
        m.put(item, new Source(water, remainder));
    }

    /**
     * Entries with water <= 0 are removed because serverTick divides tank space by water(), and
     * entries above TANK because they could never fit. A repeated item keeps only its last entry.
     */
    public static Map<Item, Source> sources() {
        if (sources == null) {
            // LinkedHashMap keeps entries in insertion order for anyone iterating the table.
            Map<Item, Source> m = new LinkedHashMap<>();
            add(m, Items.f_42588_, 250);
            add(m, Items.f_42259_, 2250);
            add(m, Items.f_42260_, 2000);
            add(m, Items.f_41954_, 300);
            add(m, Items.f_41955_, 300);
            add(m, Items.f_41956_, 150);
            add(m, Items.f_41957_, 150);
            add(m, Items.f_41906_, 100);
            add(m, Items.f_41907_, 120);
            add(m, Items.f_41908_, 120);
            add(m, Items.f_41843_, 500);
            add(m, Items.f_41844_, 500);
            add(m, Items.f_41894_, 500);
            add(m, Items.f_41895_, 500);
            add(m, Items.f_42783_, 1000);
            add(m, Items.f_41982_, 750);
            add(m, Items.f_41910_, 250);
            add(m, Items.f_42575_, 150);
            add(m, Items.f_42028_, 1350);
            add(m, Items.f_42452_, 125);
            add(m, Items.f_41981_, 500);
            add(m, Items.f_41980_, 1000);
            add(m, Items.f_42201_, 9000);
            // 81000 exceeds TANK (64000), so the filter below drops this entry and the item is
            // never accepted as input.
            add(m, Items.f_42363_, 81000);
            add(m, Items.f_42586_, 2000);
            add(m, Items.f_42447_, 1000, () -> new ItemStack(Items.f_42446_));
            add(m, Items.f_41903_, 1000, () -> new ItemStack(Items.f_41902_));
            add(m, ModItems.WATER_CELL.get(), 1000, () -> new ItemStack(ModItems.EMPTY_CELL.get()));
            m.values().removeIf(s -> s.water() <= 0 || s.water() > TANK);
            sources = m;
        }
        return sources;
    }

    public static Source sourceOf(ItemStack stack) {
        // Yields null both for a stack rejected by the first check and for an item with no table
        // entry; callers treat null as not a source.
        return stack.m_41619_() ? null : sources().get(stack.m_41720_());
    }

    @Override
    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        // Only the INPUT slot is restricted: any other slot accepts every stack here, and an input
        // stack passes only if sourceOf finds an entry.
        return roleOf(slot) != SlotRole.INPUT || sourceOf(stack) != null;
    }

    @Override
    public void serverTick() {
        // Nothing runs until both the level and the tank exist.
        if (f_58857_ == null || tank == null) return;
        tickSync();
        // Set on every tick so the progress maximum always equals CYCLE.
        maxProgress = CYCLE;
        boolean working = false;
        ItemStack inputStack = items.getStackInSlot(0);
        Source src = sourceOf(inputStack);
        rate = 0;
        if (src != null) {
            // Start from the batch size capped by the stack count, then shrink it by output room
            // and by tank room.
            int consume = Math.min(BATCH, inputStack.m_41613_());
            // Whole items whose water still fits: 64000 mB free at 250 mB per item gives 256,
            // while 100 mB free gives 0, which stalls the machine.
            int need = tank.getSpace() / src.water();
            ItemStack out = src.remainder().get();
            if (!out.m_41619_()) {
                ItemStack slot = items.getStackInSlot(1);
                // Room in slot 1 for the remainder: a full max stack when the first slot check
                // passes, the remaining count when the stacks match, otherwise 0, which blocks the
                // batch.
                int space = slot.m_41619_() ? out.m_41741_()
                        : ItemStack.m_150942_(slot, out) ? slot.m_41741_() - slot.m_41613_() : 0;
                consume = Math.min(consume, space);
            }
            consume = Math.min(consume, need);
            int water = consume * src.water();
            // Per-tick cost, so that a full cycle costs about FE_PER_BUCKET per 1000 mB: 4 items
            // of 250 mB give 1000 * 400 / 1000 / 10 = 40 FE on each of the 10 ticks; the floor of
            // 1 covers batches whose cost would round down to zero.
            int cost = Math.max(1, water * FE_PER_BUCKET / 1000 / CYCLE);
            if (consume > 0 && energy.getEnergyStored() >= cost) {
                energy.consumeInternal(cost);
                rate = cost;
                working = true;
                // Items and water move only on the tick progress reaches CYCLE, using the batch
                // size computed on that tick; earlier ticks only spend energy.
                if (++progress >= CYCLE) {
                    progress = 0;
                    items.extractItem(0, consume, false);
                    tank.fill(new FluidStack(Fluids.f_76193_, water), IFluidHandler.FluidAction.EXECUTE);
                    if (!out.m_41619_()) {
                        ItemStack slot = items.getStackInSlot(1);
                        if (slot.m_41619_()) items.setStackInSlot(1, out.m_255036_(consume));
                        else {
                            slot.m_41769_(consume);
                            items.setStackInSlot(1, slot);
                        }
                    }
                }
            } else {
                // A lack of energy or of room restarts the cycle, so partial progress is lost.
                progress = 0;
            }
        } else {
            progress = 0;
        }
        // Runs whether or not a batch was processed, so water produced earlier keeps draining.
        pushWater();
        setActive(working);
    }

    /** Pousse l'eau du réservoir vers les blocs adjacents exposant un réservoir de fluide. */
    private void pushWater() {
        // Each neighbour is offered at most 4000 mB per tick: the offer is simulated, filled into
        // the neighbour, and only what the neighbour accepted is really drained.
        if (tank.isEmpty()) return;
        for (Direction d : Direction.values()) {
            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(d));
            if (neighbor == null) continue;
            IFluidHandler cap = neighbor.getCapability(ForgeCapabilities.FLUID_HANDLER, d.m_122424_()).orElse(null);
            if (cap == null) continue;
            FluidStack offer = tank.drain(4000, IFluidHandler.FluidAction.SIMULATE);
            // Stops once the tank has nothing left to offer.
            if (offer.isEmpty()) break;
            int filled = cap.fill(offer, IFluidHandler.FluidAction.EXECUTE);
            if (filled > 0) tank.drain(filled, IFluidHandler.FluidAction.EXECUTE);
        }
    }
}
