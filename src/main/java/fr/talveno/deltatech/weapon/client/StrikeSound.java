package fr.talveno.deltatech.weapon.client;

import fr.talveno.deltatech.weapon.ModWeapons;
import fr.talveno.deltatech.weapon.StrikeMissileEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Looping missile scream that follows the missile and rises in pitch with its
 * speed; stops once the missile is removed.
 */
public class StrikeSound extends AbstractTickableSoundInstance {
    private final StrikeMissileEntity missile;

    public StrikeSound(StrikeMissileEntity missile) {
        super((SoundEvent) ModWeapons.MISSILE_SCREAM.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.missile = missile;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 3.0f;  // audible from far away
        this.f_119574_ = 0.5f;  // rises with speed (ticked below)
        // Starts at the missile's position so the first played frame is already in place.
        this.f_119575_ = missile.m_20185_();
        this.f_119576_ = missile.m_20186_();
        this.f_119577_ = missile.m_20189_();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        // Once the missile is removed, the sound is stopped here; otherwise the loop would keep
        // playing.
        if (missile.m_213877_()) {
            m_119609_();
            return;
        }
        this.f_119575_ = missile.m_20185_();
        this.f_119576_ = missile.m_20186_();
        this.f_119577_ = missile.m_20189_();
        // Pitch is 0.5 + 0.15 per unit of speed, capped at 2.0, which is reached at speed 10.
        this.f_119574_ = Math.min(2.0f, 0.5f + missile.speed() * 0.15f);
    }
}
