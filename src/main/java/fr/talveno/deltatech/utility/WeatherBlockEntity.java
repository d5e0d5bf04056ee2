/*
 * Spends a fixed energy charge to force clear, rain or storm weather on the server level, then
 * shows a short beam. Player use either cycles the mode or fires, and a rising redstone edge also
 * fires. activate() checks energy, applies the weather and starts an 80-tick beam that the server
 * and the client each count down, with syncNow() sent at its start and end.
 */
package fr.talveno.deltatech.utility;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class WeatherBlockEntity extends UtilityBlockEntity {
    /**
     * Energy consumed per activation; charge() measures stored energy against it, so 1,000,000
     * stored gives 0.5 and anything at or above 2,000,000 gives 1.
     */
    public static final int COST = 2_000_000;
    /**
     * Array index is the mode value: 0 clear, 1 rain, 2 storm; the names complete the message
     * translation keys.
     */
    public static final String[] MODES = {"clear", "rain", "storm"};

    private int mode;
    private int beam;
    private boolean lastSignal;

    public WeatherBlockEntity(BlockPos pos, BlockState state) {
        super(UtilityRegistry.WEATHER_BE.get(), pos, state, 5_000_000, 65536);
    }

    public int mode() { return mode; }
    public int beam() { return beam; }
    public float charge() { return Math.min(1f, energy.getEnergyStored() / (float) COST); }

    @Override
    public void use(Player player) {
        if (player.m_6144_()) {
            activate(player);
        } else {
            // Cycles 0 → 1 → 2 → 0 and syncs at once so clients draw the new mode's colour.
            mode = (mode + 1) % MODES.length;
            syncNow();
            player.m_5661_(Component.m_237110_("message.deltatech.weather.mode",
                    Component.m_237115_("message.deltatech.weather." + MODES[mode])).m_130940_(ChatFormatting.AQUA), true);
            f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12490_.m_203334_(), SoundSource.BLOCKS, 0.5f, 1.4f);
        }
    }

    @Override
    public void redstone(boolean signal) {
        super.redstone(signal);
        // Fires only on a false-to-true change, so a held signal triggers a single activation.
        if (signal && !lastSignal) activate(null);
        lastSignal = signal;
    }

    private void activate(Player player) {
        if (!(f_58857_ instanceof ServerLevel level)) return;
        // Nothing changes unless the full COST can be taken; redstone activations pass no player,
        // so they fail without a message.
        if (!energy.consumeInternal(COST)) {
            if (player != null) player.m_5661_(Component.m_237110_("message.deltatech.weather.no_energy", COST).m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The storm branch uses the same arguments as rain but also sets the final flag.
        switch (mode) {
            case 0 -> level.m_8606_(24000, 0, false, false);
            case 1 -> level.m_8606_(0, 24000, true, false);
            default -> level.m_8606_(0, 24000, true, true);
        }
        // Starts the 80-tick beam and syncs so clients count down from the same value.
        beam = 80;
        syncNow();
        level.m_5594_(null, f_58858_, SoundEvents.f_11739_, SoundSource.BLOCKS, 2f, 0.6f);
        level.m_5594_(null, f_58858_, SoundEvents.f_12090_, SoundSource.WEATHER, 3f, mode == 0 ? 1.6f : 0.8f);
        if (mode == 2) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5);
                bolt.m_20874_(true); // visual only, never damages players or blocks
                level.m_7967_(bolt);
            }
        }
        if (player != null) player.m_5661_(Component.m_237110_("message.deltatech.weather.done",
                Component.m_237115_("message.deltatech.weather." + MODES[mode])).m_130940_(ChatFormatting.GREEN), true);
    }

    @Override
    public void serverTick() {
        super.serverTick();
        if (beam > 0) {
            beam--;
            // Particles spawn only on even beam values, 20 per burst stacked 3 blocks apart, and
            // the column rises 0.2 per elapsed tick; at beam 40 the lowest particle sits 1.2 + 8 =
            // 9.2 above the block.
            if (f_58857_ instanceof ServerLevel level && beam % 2 == 0) {
                for (int i = 0; i < 20; i++) {
                    level.m_8767_(mode == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_123796_,
                            f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.2 + i * 3 + (80 - beam) * 0.2, f_58858_.m_123343_() + 0.5,
                            1, 0.1, 0.5, 0.1, 0.01);
                }
            }
            if (beam == 0) syncNow();
        }
        if (f_58857_ != null && f_58857_.m_46467_() % 40L == 0L) sync();
    }

    @Override
    public void clientTick() {
        // Clients decrement locally so the beam fades without a sync every tick.
        if (beam > 0) beam--;
    }

    /** The beam is tall; extend the render box upward so it is not culled. */
    public AABB getRenderBoundingBox() {
        // WeatherRenderer draws the beam up to 160 above the block, inside this box.
        return new AABB(f_58858_).m_82363_(0, 200, 0).m_82400_(1);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Mode", mode);
        tag.m_128405_("Beam", beam);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        mode = tag.m_128451_("Mode");
        beam = tag.m_128451_("Beam");
    }
}
