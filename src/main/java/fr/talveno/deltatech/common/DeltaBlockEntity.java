/*
 * Machine block entities share this base, which holds an energy buffer, an item handler sized from
 * the layout's slots and, when the tank capacity is positive, a fluid tank. Menus read their state
 * through a ContainerData that splits each int into 16-bit halves, and decode joins the halves
 * back together. Subclasses drive the machine from serverTick and use the helpers setActive,
 * tickSync and pushEnergy. Capabilities hand out per-side views that are cached in LazyOptionals,
 * built on first request and rebuilt once invalidated. Saving and loading go through the NBT
 * methods, and clients get the same full save tag as their update data.
 */
package fr.talveno.deltatech.common;

import fr.talveno.deltatech.menu.DeltaMenu;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeltaBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Seven int values take two slots each, filling indices 0 to 13, and eight extra values follow
     * at 14 to 21, which gives 22 in total.
     */
    public static final int DATA_COUNT = 22;

    protected final Layout layout;
    protected final ModEnergyStorage energy;
    protected final ItemStackHandler items;
    /**
     * This is null whenever the constructor got a tank capacity of zero or less, so every use of
     * it checks for null first.
     */
    @Nullable protected final FluidTank tank;

    protected int progress;
    protected int maxProgress;
    protected int rate;

    /**
     * The tank sets this flag on any change, and tickSync clears it after its check.
     */
    private boolean syncPending;
    private int syncCooldown;
    /**
     * This holds a copy of the fluid that was last announced to clients, and tickSync compares the
     * current tank fluid against it.
     */
    private FluidStack lastSyncedFluid = FluidStack.EMPTY;

    @SuppressWarnings("unchecked")
    private final LazyOptional<IEnergyStorage>[] energyCaps = new LazyOptional[7];
    private LazyOptional<IItemHandler> itemCap = LazyOptional.empty();
    private LazyOptional<IFluidHandler> fluidCap = LazyOptional.empty();

    // Each int value is exposed as two 16-bit halves, low half first.
    protected final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int i) {
            // For example, an energy value of 70000 is exposed as slot 0 = 4464 and slot 1 = 1.
            return switch (i) {
                case 0 -> low16(energy.getEnergyStored());
                case 1 -> high16(energy.getEnergyStored());
                case 2 -> low16(energy.getMaxEnergyStored());
                case 3 -> high16(energy.getMaxEnergyStored());
                case 4 -> low16(progress);
                case 5 -> high16(progress);
                case 6 -> low16(maxProgress);
                case 7 -> high16(maxProgress);
                case 8 -> tank == null ? 0 : low16(tank.getFluidAmount());
                case 9 -> tank == null ? 0 : high16(tank.getFluidAmount());
                case 10 -> tank == null ? 0 : low16(tank.getCapacity());
                case 11 -> tank == null ? 0 : high16(tank.getCapacity());
                case 12 -> low16(rate);
                case 13 -> high16(rate);
                // Extra values get only a single slot each, so only their low 16 bits reach the
                // menu. An extra value of 70000 would read as 4464.
                default -> i >= 14 && i < DATA_COUNT ? low16(extraData(i - 14)) : 0;
            };
        }

        @Override
        public void m_8050_(int i, int value) {
        }

        @Override
        public int m_6499_() {
            return DATA_COUNT;
        }
    };

    protected DeltaBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, Layout layout,
                               int energyCapacity, int maxReceive, int maxExtract,
                               int tankCapacity, Predicate<FluidStack> tankFilter) {
        super(type, pos, state);
        this.layout = layout;
        this.energy = new ModEnergyStorage(energyCapacity, maxReceive, maxExtract, this::m_6596_);
        // The slot count is fixed here from the layout, and loading forces the saved size back to
        // this count.
        this.items = new ItemStackHandler(layout.slots.size()) {
            @Override
            protected void onContentsChanged(int slot) {
                // m_6596_ runs before the subclass hook, so the hook sees a handler that has
                // already been marked.
                m_6596_();
                onInventoryChanged(slot);
            }

            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return isItemValidForSlot(slot, stack);
            }
        };
        // The override keeps the tank's filter but also raises syncPending, so tickSync can decide
        // later whether clients need an update.
        this.tank = tankCapacity > 0 ? new FluidTank(tankCapacity, tankFilter) {
            @Override
            protected void onContentsChanged() {
                m_6596_();
                syncPending = true;
            }
        } : null;
    }

    private static int low16(int v) {
        return v & 0xFFFF;
    }

    private static int high16(int v) {
        // The unsigned shift keeps negative values in range. For -1, both halves come out as
        // 0xFFFF.
        return (v >>> 16) & 0xFFFF;
    }

    /**
     * This rebuilds the int from a low/high pair. For 4464 and 1 it computes 4464 | (1 << 16) =
     * 70000, and for two halves of 0xFFFF it gives back -1.
     */
    public static int decode(ContainerData data, int pairIndex) {
        return (data.m_6413_(pairIndex) & 0xFFFF) | ((data.m_6413_(pairIndex + 1) & 0xFFFF) << 16);
    }

    /**
     * Subclasses override this to supply up to eight extra values for indices 0 to 7. The default
     * is 0.
     */
    protected int extraData(int index) {
        return 0;
    }

    /**
     * This writes the same values as the menu data, but the extras go in as full ints rather than
     * being cut to 16 bits.
     */
    public void writeJadeData(CompoundTag tag) {
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
        tag.m_128405_("Rate", rate);
        tag.m_128359_("Info", layout.info.name());
        for (int extra = 0; extra < DATA_COUNT - 14; extra++) {
            tag.m_128405_("Extra" + extra, extraData(extra));
        }
    }

    public Layout getLayout() {
        return layout;
    }

    public ItemStackHandler getItems() {
        return items;
    }

    @Nullable
    public FluidTank getTank() {
        return tank;
    }

    public ModEnergyStorage getEnergy() {
        return energy;
    }

    protected void onInventoryChanged(int slot) {
    }

    protected boolean isItemValidForSlot(int slot, ItemStack stack) {
        return true;
    }

    protected SlotRole roleOf(int slot) {
        return layout.slots.get(slot).role();
    }

    protected IEnergyStorage createEnergyView(@Nullable Direction side) {
        return new EnergyView(this.energy, true, false);
    }

    protected IFluidHandler createFluidView() {
        return this.tank;
    }

    public abstract void serverTick();

    public void clientTick() {
    }

    /**
     * The block is only touched when a level exists, the state has the ACTIVE property and the
     * value actually changes, which avoids a state update on every tick.
     */
    protected void setActive(boolean active) {
        BlockState state = m_58900_();
        if (f_58857_ != null && state.m_61138_(DeltaEntityBlock.ACTIVE)
                && state.m_61143_(DeltaEntityBlock.ACTIVE) != active) {
            f_58857_.m_7731_(f_58858_, state.m_61124_(DeltaEntityBlock.ACTIVE, active), 3);
        }
    }

    /**
     * This runs only server-side. After each check it waits 10 calls before it looks again. A
     * block update is sent only when the fluid type or its emptiness changes, so a change in
     * amount alone sends nothing.
     */
    protected void tickSync() {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        if (syncCooldown > 0) {
            syncCooldown--;
            return;
        }
        if (syncPending && tank != null) {
            FluidStack current = tank.getFluid();
            // The emptiness comparison is a separate test from the fluid-type comparison, and
            // either one being true triggers the update.
            if (!current.isFluidEqual(lastSyncedFluid) || current.isEmpty() != lastSyncedFluid.isEmpty()) {
                lastSyncedFluid = current.copy();
                f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
            }
            // The flag is cleared even when no update was sent, so the next check needs a new tank
            // change.
            syncPending = false;
            syncCooldown = 10;
        }
    }

    /**
     * Each side is offered at most maxPerSide, capped by what is left in the buffer. With 150
     * stored and maxPerSide 100, the first accepting neighbour is offered 100 and the next one 50.
     */
    protected void pushEnergy(int maxPerSide, @Nullable Direction onlySide) {
        if (f_58857_ == null || energy.getEnergyStored() <= 0) {
            return;
        }
        for (Direction direction : Direction.values()) {
            if (onlySide != null && direction != onlySide) {
                continue;
            }
            int available = Math.min(maxPerSide, energy.getEnergyStored());
            if (available <= 0) {
                // Once the buffer is empty, the remaining sides are skipped entirely.
                return;
            }
            BlockEntity neighbor = f_58857_.m_7702_(f_58858_.m_121945_(direction));
            if (neighbor == null) {
                continue;
            }
            Direction opposite = direction.m_122424_();
            // The neighbour is asked for energy on the face that points back at this block.
            neighbor.getCapability(ForgeCapabilities.ENERGY, opposite).ifPresent(target -> {
                if (target.canReceive()) {
                    int accepted = target.receiveEnergy(available, false);
                    if (accepted > 0) {
                        // Only the amount the neighbour really accepted is removed from the
                        // buffer.
                        energy.consumeInternal(accepted);
                    }
                }
            });
        }
    }

    public void dropContents() {
        if (f_58857_ == null) {
            return;
        }
        // The stacks are copied into a temporary container because Containers.m_19002_ takes a
        // container rather than an item handler.
        SimpleContainer container = new SimpleContainer(items.getSlots());
        for (int i = 0; i < items.getSlots(); i++) {
            container.m_6836_(i, items.getStackInSlot(i));
        }
        Containers.m_19002_(f_58857_, f_58858_, container);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(m_58900_().m_60734_().m_7705_());
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // The menu gets the split ContainerData, so it needs decode to read the full values.
        return new DeltaMenu(id, inventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
        tag.m_128365_("Items", items.serializeNBT());
        if (tank != null) {
            tag.m_128365_("Tank", tank.writeToNBT(new CompoundTag()));
        }
        tag.m_128405_("Progress", progress);
        tag.m_128405_("MaxProgress", maxProgress);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Energy and progress are read without checking that their keys exist.
        energy.setEnergy(tag.m_128451_("Energy"));
        if (tag.m_128441_("Items")) {
            CompoundTag itemTag = tag.m_128469_("Items");
            // The saved Size is overwritten with the current slot count, so deserializing keeps
            // the handler at the size the layout requires.
            itemTag.m_128405_("Size", items.getSlots());
            items.deserializeNBT(itemTag);
        }
        if (tank != null && tag.m_128441_("Tank")) {
            // The tank is reset to empty before reading, so that loading starts from a clean tank.
            tank.setFluid(FluidStack.EMPTY);
            tank.readFromNBT(tag.m_128469_("Tank"));
        }
        progress = tag.m_128451_("Progress");
        maxProgress = tag.m_128451_("MaxProgress");
    }

    @Override
    public CompoundTag m_5995_() {
        // Clients receive the full save data as their update tag.
        return m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Once f_58859_ is set, the cached views are bypassed and only the superclass answers.
        if (f_58859_) {
            return super.getCapability(cap, side);
        }
        if (cap == ForgeCapabilities.ENERGY) {
            // A side's m_122411_ value gives indices 0 to 5, and a null side maps to 6.
            int index = side == null ? 6 : side.m_122411_();
            if (energyCaps[index] == null || !energyCaps[index].isPresent()) {
                IEnergyStorage view = createEnergyView(side);
                // If a subclass returns a null view, the side gets an empty optional instead of a
                // view.
                energyCaps[index] = view == null ? LazyOptional.empty() : LazyOptional.of(() -> view);
            }
            return energyCaps[index].cast();
        }
        // No item capability is offered when the layout has no slots.
        if (cap == ForgeCapabilities.ITEM_HANDLER && items.getSlots() > 0) {
            if (!itemCap.isPresent()) {
                IItemHandler view = new AutomationItemHandler(items, layout);
                itemCap = LazyOptional.of(() -> view);
            }
            return itemCap.cast();
        }
        // The fluid capability exists only when a tank was created. The fluid view is shared by
        // all sides.
        if (cap == ForgeCapabilities.FLUID_HANDLER && tank != null) {
            if (!fluidCap.isPresent()) {
                IFluidHandler view = createFluidView();
                fluidCap = LazyOptional.of(() -> view);
            }
            return fluidCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Entries that were never requested are still null and are skipped.
        for (LazyOptional<IEnergyStorage> cap : energyCaps) {
            if (cap != null) {
                cap.invalidate();
            }
        }
        itemCap.invalidate();
        fluidCap.invalidate();
    }
}
