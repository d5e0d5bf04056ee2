/*
 * A client-side flame particle that picks a random lifetime, starting size and starting angle when
 * spawned, then on each tick re-picks its sprite for its age, grows, fades out over the last part
 * of its life and turns by a fixed per-particle step. The nested Provider keeps the sprite set it
 * was built with and makes one particle per spawn call, passing the position and velocity straight
 * through.
 */
package fr.talveno.deltatech.weapon.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class InfernoFlameParticle extends TextureSheetParticle {

    /**
     * Kept so each tick can choose a sprite again from the set as the particle ages.
     */
    private final SpriteSet sprites;
    /**
     * Between 0.22 and 0.47; the growth at each tick multiplies this fixed value, not the current
     * size, so the growth does not compound.
     */
    private final float baseSize;
    private final float spin;

    protected InfernoFlameParticle(ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        this.f_172258_ = 0.9F;
        this.f_107226_ = -0.015F;
        this.f_107219_ = false;
        //! 14 à 25 ticks de vie.
        this.f_107225_ = 14 + this.f_107223_.m_188503_(12);

        //! Taille de base ; grossit au fil de la vie.
        this.baseSize = 0.22F + this.f_107223_.m_188501_() * 0.25F;
        this.f_107663_ = this.baseSize;

        //! Rotation random + dérive lente du tourbillon.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2F);
        this.f_107204_ = this.f_107231_;
        // Per-tick angle step in [-0.125, 0.125) radians, so particles turn both ways at different
        // rates.
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.25F;

        m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        if (!this.f_107220_) {
            m_108339_(this.sprites);
            // Runs from 0 toward 1 as f_107224_ approaches the lifetime set in the constructor.
            float progress = (float) this.f_107224_ / this.f_107225_;
            // Linear growth up to 2.6 times the base size: at progress 0.5 a base of 0.3 gives 0.3
            // * 1.8 = 0.54.
            this.f_107663_ = this.baseSize * (1.0F + 1.6F * progress);
            // Fully opaque for the first 65% of life, then a linear drop to 0; for example,
            // progress 0.825 gives 1 - 0.175 / 0.35 = 0.5.
            this.f_107230_ = progress < 0.65F ? 1.0F : Math.max(0.0F, 1.0F - (progress - 0.65F) / 0.35F);
            // The current angle is copied before the step is added, so the two fields always
            // differ by exactly one spin step.
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.spin;
        }
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public int m_6355_(float partialTick) {
        //! Pleine luminosité.
        return 0xF000F0;
    }

    /**
     * Builds particles for a SimpleParticleType; the type argument itself is ignored.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z, double vx, double vy, double vz) {
            return new InfernoFlameParticle(level, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
