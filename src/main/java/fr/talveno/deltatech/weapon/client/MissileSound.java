/*
 * Plays a looping sound that follows a seeker missile. The sound moves to the missile's
 * coordinates on every tick and stops once the missile reports removal. Its volume is fixed at
 * creation by missile size, and its pitch wobbles with the missile's tick count.
 */
package fr.talveno.deltatech.weapon.client;

import fr.talveno.deltatech.weapon.ModWeapons;
import fr.talveno.deltatech.weapon.SeekerMissileEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Loop positionnel du missile, pitch qui varie légèrement
 * (c'est vivant, pas un bourdon). */
public class MissileSound extends AbstractTickableSoundInstance {

    private final SeekerMissileEntity missile;

    public MissileSound(SeekerMissileEntity missile) {
        super(ModWeapons.MISSILE_SCREAM.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.missile = missile;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        //! Le micro est moins fort que le missile standard.
        this.f_119573_ = missile.isMicro() ? 0.8F : 2.2F;
        // The start position is copied here as well as in the tick, so the first playback already
        // comes from the missile.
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
        // Once removed, the sound stops and returns early, so the position and pitch are not
        // updated again.
        if (this.missile.m_213877_()) {
            m_119609_();
            return;
        }
        this.f_119575_ = this.missile.m_20185_();
        this.f_119576_ = this.missile.m_20186_();
        this.f_119577_ = this.missile.m_20189_();
        float t = this.missile.f_19797_;
        // Two sines with amplitudes 0.14 and 0.08 give at most ±0.22 around the base, so a
        // standard missile moves between 0.78 and 1.22 and a micro between 1.28 and 1.72.
        this.f_119574_ = (this.missile.isMicro() ? 1.5F : 1.0F) + 0.14F * (float) Math.sin(t * 0.7F) + 0.08F * (float) Math.sin(t * 1.9F + 1.0F);
    }
}
