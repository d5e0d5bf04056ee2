/*
 * Forwards a formed multiblock controller's energy, item or fluid handler through a port, with the
 * capability chosen by the port block's Kind. link stores the controller position and unlink
 * clears it. Both drop the cached handler and then make conduit networks and neighbours re-query.
 * getCapability resolves the controller on demand and caches the handler in a LazyOptional until
 * the next link change or capability invalidation.
 */
package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.conduit.ConduitBlockEntity;
import fr.talveno.deltatech.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A multiblock port: when linked, this block exposes its controller's buffer
 * on the matching capability (energy / item / fluid), so pipes, cables and
 * automation can reach a closed multiblock.
 */
public class PortBlockEntity extends BlockEntity {

    @Nullable private BlockPos controller;
    private LazyOptional<?> cached = LazyOptional.empty();

    public PortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PORT.get(), pos, state);
    }

    public PortBlock.Kind kind() {
        // Falls back to ITEM when the current state's block is not a PortBlock.
        return m_58900_().m_60734_() instanceof PortBlock p ? p.kind : PortBlock.Kind.ITEM;
    }

    public void link(BlockPos controllerPos) {
        // Linking again to the same position does nothing, so repeated calls don't invalidate or
        // notify neighbours again.
        if (!controllerPos.equals(controller)) {
            controller = controllerPos;
            cached.invalidate();
            // The old optional is invalidated first so its holders drop the stale handler, then it
            // is replaced by an empty one that the next query rebuilds.
            cached = LazyOptional.empty();
            invalidateNeighbors();
        }
    }

    public void unlink() {
        if (controller != null) {
            controller = null;
            cached.invalidate();
            cached = LazyOptional.empty();
            invalidateNeighbors();
        }
    }

    /** Conduit networks and neighbours must re-query capabilities after a port links/unlinks. */
    private void invalidateNeighbors() {
        ConduitBlockEntity.invalidateNetworks();
        // Neighbour updates are sent only on the server side; the network invalidation above runs
        // on both sides.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_46672_(f_58858_, m_58900_().m_60734_());
        }
    }

    @Nullable
    private MultiblockControllerBlockEntity controller() {
        // Returns null when unlinked, when the controller position isn't loaded, or when no formed
        // controller is there.
        if (controller == null || f_58857_ == null || !f_58857_.m_46749_(controller)) return null;
        BlockEntity be = f_58857_.m_7702_(controller);
        if (be instanceof MultiblockControllerBlockEntity mb && mb.isFormed()) return mb;
        return null;
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (!f_58859_) {
            boolean wanted = (kind() == PortBlock.Kind.ENERGY && cap == ForgeCapabilities.ENERGY)
                    || (kind() == PortBlock.Kind.ITEM && cap == ForgeCapabilities.ITEM_HANDLER)
                    || (kind() == PortBlock.Kind.FLUID && cap == ForgeCapabilities.FLUID_HANDLER);
            if (wanted) {
                MultiblockControllerBlockEntity mb = controller();
                if (mb != null) {
                    // The cache is reused without checking which controller it came from, since
                    // link and unlink always reset it.
                    if (!cached.isPresent()) {
                        Object handler = switch (kind()) {
                            case ENERGY -> mb.portEnergy();
                            case ITEM -> mb.portItems();
                            case FLUID -> mb.portFluids();
                        };
                        // When the controller has no buffer of this kind, nothing is exposed or
                        // cached, so the next query tries again.
                        if (handler == null) return LazyOptional.empty();
                        cached = LazyOptional.of(() -> handler);
                    }
                    return cached.cast();
                }
            }
        }
        // Removed ports, unrelated capabilities and missing or unformed controllers all fall
        // through to the default lookup.
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        cached.invalidate();
    }
}
