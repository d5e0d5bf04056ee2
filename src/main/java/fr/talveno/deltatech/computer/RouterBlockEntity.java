package fr.talveno.deltatech.computer;

import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.registry.ModBlockEntities;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** Holds the router's power state and feeds a shared registry so clients in range can tap the signal. */
public class RouterBlockEntity extends DeltaBlockEntity {

    /** Range in blocks; clients farther away than this cannot reach the network. */
    public static final int RANGE = 48;
    /** Energy a powered router draws per tick. */
    public static final int USAGE = 16;

    /** Server-side routers that finished loading, so signal lookups never scan the world. */
    private static final Set<RouterBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /** Clients that reached this router during the current second. */
    private int clients;
    private boolean powered;
    /** Clients counted over the last full second. */
    private int lastClients;

    public RouterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ROUTER.get(), pos, state, Layout.router(),
                50_000, 512, 0, 0, fluid -> false);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            LOADED.add(this);
        }
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        LOADED.remove(this);
    }

    /** True while this router had enough energy on its last tick. */
    public boolean isPowered() {
        return powered;
    }

    /** Signal level (0-4) a client block would get from the closest powered router in range. */
    public static int signalAt(Level level, BlockPos pos) {
        double best = Double.MAX_VALUE;
        for (RouterBlockEntity router : LOADED) {
            // Only powered routers that are still loaded and in the same level as the client
            // count.
            if (router.f_58857_ != level || router.m_58901_() || !router.powered) {
                continue;
            }
            // The squared block distance is rooted here so the result can be compared against the
            // band limits in blocks.
            double distance = Math.sqrt(router.f_58858_.m_123331_(pos));
            if (distance <= RANGE && distance < best) {
                best = distance;
            }
        }
        if (best == Double.MAX_VALUE) {
            return 0;
        }
        // The bands map distance to level: under 12 gives 4, under 24 gives 3, under 36 gives 2,
        // and up to 48 gives 1. For example, 30 blocks gives 2.
        return best < 12 ? 4 : best < 24 ? 3 : best < 36 ? 2 : 1;
    }

    /** Counts a client block in range so each powered router nearby can report traffic. */
    public static void countClient(Level level, BlockPos pos) {
        for (RouterBlockEntity router : LOADED) {
            if (router.f_58857_ == level && !router.m_58901_() && router.powered
                    && router.f_58858_.m_123331_(pos) <= RANGE * RANGE) {
                router.clients++;
            }
        }
    }

    /**
     * Index 0 is the power flag, 1 is last second's client count and 2 is the range. Any other
     * index reads 0.
     */
    @Override
    protected int extraData(int index) {
        return switch (index) {
            case 0 -> powered ? 1 : 0;
            case 1 -> lastClients;
            case 2 -> RANGE;
            default -> 0;
        };
    }

    @Override
    public void serverTick() {
        if (f_58857_ == null) {
            return;
        }
        // A router counts as powered only if this tick's usage could be drawn.
        powered = energy.consumeInternal(USAGE);
        rate = powered ? USAGE : 0;
        // Every 20 game ticks the running count is published and restarted, so lastClients lags by
        // up to one second.
        if (f_58857_.m_46467_() % 20 == 0) {
            lastClients = clients;
            clients = 0;
        }
        setActive(powered);
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Render area reaches three blocks around the router.
        return new AABB(f_58858_).m_82400_(3.0);
    }
}
