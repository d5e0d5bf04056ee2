// Stand-in for Minecraft's Sheets: the render types for block-atlas sheets.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.texture.TextureAtlas;

public class Sheets {
    private static final RenderType TRANSLUCENT_CULL_BLOCK = RenderType.m_110458_(TextureAtlas.f_118259_);

    public static RenderType m_110792_() {
        return TRANSLUCENT_CULL_BLOCK;
    }
}
