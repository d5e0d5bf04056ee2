/*
 * Tracks one engine hum per block position in PLAYING, and ensure replaces an entry only once its
 * sound has stopped. Each tick re-reads the engine at that position and sets volume and pitch from
 * its state and progress. When the world or the engine is gone, or the engine is inactive, the
 * entry is removed and the sound ends.
 */
package fr.talveno.deltatech.client;

import fr.talveno.deltatech.chronal.ChronalEngineBlockEntity;
import fr.talveno.deltatech.chronal.ChronalSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** The looping engine hum: starts at a whisper, swells in volume and pitch with the charge,
 *  and stops once the engine is no longer active. */
public class ChronalHumSound extends AbstractTickableSoundInstance {
    private static final Map<BlockPos, ChronalHumSound> PLAYING = new HashMap<>();
    private final BlockPos pos;

    private ChronalHumSound(BlockPos pos, Vec3 at) {
        super(ChronalSounds.HUM.get(), SoundSource.BLOCKS, SoundInstance.m_235150_());
        this.pos = pos;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        // Starts near silent; the first tick that finds an active engine raises this to at least
        // 0.4.
        this.f_119573_ = 0.01F;
        this.f_119575_ = at.f_82479_; this.f_119576_ = at.f_82480_; this.f_119577_ = at.f_82481_;
    }

    /** Start (or keep) the engine hum for this block entity. */
    public static void ensure(ChronalEngineBlockEntity be) {
        ChronalHumSound existing = PLAYING.get(be.m_58899_());
        if (existing != null && !existing.m_7801_()) return;
        ChronalHumSound hum = new ChronalHumSound(be.m_58899_().m_7949_(), be.riftCenter());
        PLAYING.put(hum.pos, hum);
        Minecraft.m_91087_().m_91106_().m_120367_(hum);
    }

    @Override
    public boolean m_7784_() { return true; }

    @Override
    public void m_7788_() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !(mc.f_91073_.m_7702_(pos) instanceof ChronalEngineBlockEntity be)
                || !be.isActive()) {
            PLAYING.remove(pos);
            m_119609_();
            return;
        }
        float p = be.progress(0F);
        // State 1 ramps up with progress, state 3 ramps down, and any other state holds the full
        // level.
        float level = switch (be.state()) {
            case 1 -> p;
            case 3 -> 1F - p;
            default -> 1F;
        };
        this.f_119573_ = 0.4F + (3.6F * level);              // 0.4 .. 4.0
        // State 1 adds a quadratic rise. At p = 0.5 the level is 0.5, the volume 2.2 and the pitch
        // 0.5 + 0.3 + 0.1 = 0.9. At p = 1 the pitch reaches 1.5.
        this.f_119574_ = 0.5F + (0.6F * level) + (be.state() == 1 ? 0.4F * p * p : 0F);
    }
}
