// Stand-in for Minecraft's SoundManager: plays nothing; tickable sounds are ticked each client tick until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<TickableSoundInstance> ticking = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) ticking.add(tickable);
    }

    /** The tickable sounds playing now. */
    public List<TickableSoundInstance> playing() {
        return List.copyOf(ticking);
    }

    /** Ticks the playing tickable sounds and drops the stopped ones. */
    public void tick() {
        for (TickableSoundInstance sound : new ArrayList<>(ticking)) {
            if (!sound.m_7801_()) sound.m_7788_();
        }
        ticking.removeIf(TickableSoundInstance::m_7801_);
    }
}
