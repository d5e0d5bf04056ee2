/*
 * While redstone is off and COST energy can be paid each server tick, the block marks itself
 * active. Every fourth game tick it samples six random positions in a box around itself and calls
 * m_222972_ on each matching plant state: bonemealable, sugar cane or cactus. active is saved and
 * synced, and clientTick uses it to scatter dust within RADIUS. Energy is charged on every running
 * tick, not only on the growth ticks.
 */
package fr.talveno.deltatech.utility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * A growth chamber: while running on energy it accelerates plant growth in a
 * radius around it by random-ticking growable blocks (crops, sugar cane,
 * cactus and other bonemealable plants).
 */
public class GrowthBlockEntity extends UtilityBlockEntity {
    /**
     * Horizontal offsets range over -4..4, and vertical ones over -2..1, using nextInt(4) - 2.
     */
    public static final int RADIUS = 4;
    /**
     * Charged each server tick while running. A full buffer of 50,000 lasts 1250 ticks.
     */
    public static final int COST = 40;

    private boolean active;

    public GrowthBlockEntity(BlockPos pos, BlockState state) {
        super(UtilityRegistry.GROWTH_BE.get(), pos, state, 50_000, 1024);
    }

    public boolean active() {
        return active;
    }

    @Override
    public void use(Player player) {
        // The second status argument is the fixed number 9.
        player.m_5661_(Component.m_237110_("message.deltatech.growth.status",
                energy.getEnergyStored(), 9).m_130940_(ChatFormatting.GREEN), true);
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (!(f_58857_ instanceof ServerLevel server)) return;
        // Energy is only drawn when not powered, because of short-circuiting, so a
        // redstone-stopped block keeps its charge.
        boolean running = !powered && energy.consumeInternal(COST);
        // Syncs only when the running state flips.
        if (running != active) {
            active = running;
            syncNow();
        }
        // Growth attempts happen every 4th game tick, but energy is still charged on the other
        // three.
        if (!running || server.m_46467_() % 4 != 0) return;
        for (int i = 0; i < 6; i++) {
            BlockPos p = f_58858_.m_7918_(server.f_46441_.m_188503_(RADIUS * 2 + 1) - RADIUS,
                    server.f_46441_.m_188503_(RADIUS) - 2, server.f_46441_.m_188503_(RADIUS * 2 + 1) - RADIUS);
            BlockState s = server.m_8055_(p);
            // States that fail m_60823_ are skipped before the block-type check.
            if (!s.m_60823_()) continue;
            if (s.m_60734_() instanceof BonemealableBlock
                    || s.m_60734_() instanceof SugarCaneBlock
                    || s.m_60734_() instanceof CactusBlock) {
                s.m_222972_(server, p, server.f_46441_);
                // About one growth in three shows particles.
                if (server.f_46441_.m_188503_(3) == 0) {
                    server.m_8767_(ParticleTypes.f_123748_, p.m_123341_() + 0.5, p.m_123342_() + 0.6,
                            p.m_123343_() + 0.5, 2, 0.25, 0.2, 0.25, 0);
                }
            }
        }
    }

    @Override
    public void clientTick() {
        // Client particles appear on about one tick in three, and only while the synced active
        // flag is set.
        if (!active || f_58857_ == null || f_58857_.f_46441_.m_188503_(3) != 0) return;
        double a = f_58857_.f_46441_.m_188500_() * Math.PI * 2;
        // The radius is uniform, not area-weighted, so dust clusters nearer the centre.
        double r = f_58857_.f_46441_.m_188500_() * RADIUS;
        f_58857_.m_7106_(new DustParticleOptions(new Vector3f(0.75f, 0.3f, 1f), 0.8f),
                f_58858_.m_123341_() + 0.5 + Math.cos(a) * r, f_58858_.m_123342_() + 0.2,
                f_58858_.m_123343_() + 0.5 + Math.sin(a) * r, 0, 0.02, 0);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Active", active);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        active = tag.m_128471_("Active");
    }
}
