// Stand-in for Minecraft's RenderTarget: a framebuffer that binds nowhere.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public void m_83947_(boolean setViewport) {
    }
}
