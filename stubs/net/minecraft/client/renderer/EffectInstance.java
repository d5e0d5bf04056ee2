// Stand-in for Minecraft's EffectInstance: a post-processing shader whose uniforms are kept by name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.Map;

public class EffectInstance {
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public Uniform m_108960_(String name) {
        return uniforms.computeIfAbsent(name, Uniform::new);
    }
}
