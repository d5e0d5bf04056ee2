// Stand-in for Minecraft's TextureSheetParticle: a camera-facing quad particle textured from a sprite set.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.1F;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** Picks the sprite for the particle's age. */
    public void m_108339_(SpriteSet sprites) {
        this.sprite = sprites.m_5819_(f_107224_, f_107225_);
    }
}
