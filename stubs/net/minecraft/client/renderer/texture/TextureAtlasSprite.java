// Stand-in for Minecraft's TextureAtlasSprite: a named sprite spanning the whole atlas (u, v from 0 to 1).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    /** U at a texel offset (0..16) across the sprite. */
    public float m_118367_(double texel) {
        return (float) (texel / 16.0);
    }

    /** V at a texel offset (0..16) down the sprite. */
    public float m_118393_(double texel) {
        return (float) (texel / 16.0);
    }
}
