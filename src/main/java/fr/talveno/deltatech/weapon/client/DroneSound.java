/*
 * Plays a looping hum bound to one drone. The constructor places it at the drone; each tick then
 * moves it along, sets its pitch from state and speed, and stops it once the drone is removed.
 */
package fr.talveno.deltatech.weapon.client;

import fr.talveno.deltatech.weapon.DroneEntity;
import fr.talveno.deltatech.weapon.ModWeapons;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/**
 * The drone's looping hum. It follows the drone, raises its pitch with speed and while
 * diving, and stops itself once the drone is removed.
 */
public class DroneSound extends AbstractTickableSoundInstance {

    private final DroneEntity drone;

    public DroneSound(DroneEntity drone) {
        super(ModWeapons.DRONE_HUM.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.drone = drone;
        // Loops with no delay at volume 0.9; copying the position here means the first frame is
        // heard at the drone.
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.9F;
        this.f_119575_ = drone.m_20185_();
        this.f_119576_ = drone.m_20186_();
        this.f_119577_ = drone.m_20189_();
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    @Override
    public void m_7788_() {
        if (drone.m_213877_()) {
            // Returning right after stopping skips reading the removed drone's position and
            // motion.
            m_119609_();
            return;
        }
        this.f_119575_ = drone.m_20185_();
        this.f_119576_ = drone.m_20186_();
        this.f_119577_ = drone.m_20189_();
        float speed = (float) drone.m_20184_().m_82553_();
        // Pitch is 1.7 while diving, otherwise 0.95 plus 0.6 per block-per-tick of speed; for
        // example, 0.5 gives 1.25.
        this.f_119574_ = drone.state() == 3 ? 1.7F : 0.95F + speed * 0.6F;
    }
}
