/*
 * Registers four chronal sound events on a deferred register in the deltatech namespace.
 * ChronalRegistry.register attaches SOUNDS to the mod bus, and the singularity entity plays the
 * ALARM and SINGULARITY sounds.
 */
package fr.talveno.deltatech.chronal;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ChronalSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,
            "deltatech");

    public static final RegistryObject<SoundEvent> IGNITE = sound("chronal_ignite");
    public static final RegistryObject<SoundEvent> HUM = sound("chronal_hum");
    public static final RegistryObject<SoundEvent> ALARM = sound("chronal_alarm");
    public static final RegistryObject<SoundEvent> SINGULARITY = sound("chronal_singularity");

    private ChronalSounds() {
    }

    /**
     * The registry id also serves as the sound's resource location, so each id must match an entry
     * the sound assets define.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("deltatech", id)));
    }
}
