// Stand-in for Minecraft's BufferBuilder: a vertex consumer that accepts every call and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
    }

    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode);
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }

    @Override
    public void m_5752_() {
    }

    @Override
    public void m_7404_(int r, int g, int b, int a) {
    }

    @Override
    public void m_141991_() {
    }

    /**
     * Holds only the draw mode here; Minecraft's RenderedBuffer carries the built vertex data.
     */
    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;

        RenderedBuffer(VertexFormat.Mode mode) {
            this.mode = mode;
        }
    }
}
