// Stand-in for Minecraft's PostPass: one named step of a post-processing chain, between two targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

public class PostPass {
    private final String name;
    private final RenderTarget in;
    private final RenderTarget out;
    private final EffectInstance effect = new EffectInstance();

    public PostPass(String name, RenderTarget in, RenderTarget out) {
        this.name = name;
        this.in = in;
        this.out = out;
    }

    public EffectInstance m_110074_() {
        return effect;
    }
}
