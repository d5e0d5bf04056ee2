// Stand-in for Minecraft's PostChain: a post-processing chain of passes and named targets; processing draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain {
    private final ResourceLocation name;
    private final Map<String, RenderTarget> targets = new HashMap<>();
    private final List<PostPass> passes = new ArrayList<>();

    /**
     * Minecraft loads the passes and targets from the named chain's JSON here. This stub reads
     * nothing, keeps only the name and never throws.
     */
    public PostChain(TextureManager textures, ResourceManager resources, RenderTarget screen, ResourceLocation name) throws IOException {
        this.name = name;
    }

    public RenderTarget m_110036_(String target) {
        return targets.computeIfAbsent(target, t -> new RenderTarget());
    }

    public PostPass m_110042_(String program, RenderTarget in, RenderTarget out) {
        PostPass pass = new PostPass(program, in, out);
        passes.add(pass);
        return pass;
    }

    public void m_110025_(int width, int height) {
    }

    public void m_110023_(float partialTick) {
    }
}
