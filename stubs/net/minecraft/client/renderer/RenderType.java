// Stand-in for Minecraft's RenderType: a named render setup (format, mode, state shards); used only as a key for buffers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    protected static final Shard f_173091_ = new Shard("position_color_shader");
    protected static final Shard f_173104_ = new Shard("position_color_lightmap_shader");
    protected static final Shard f_110136_ = new Shard("lightning_transparency");
    protected static final Shard f_110139_ = new Shard("translucent_transparency");
    protected static final Shard f_110115_ = new Shard("color_write");
    protected static final Shard f_110114_ = new Shard("color_depth_write");
    protected static final Shard f_110110_ = new Shard("no_cull");

    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINES, 256, false, false, () -> {}, () -> {});
    private static final RenderType LIGHTNING = new RenderType("lightning", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, true, () -> {}, () -> {});

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * Only the name, format and mode are kept. Minecraft also stores the buffer size, sorting and
     * the setup and clear actions, which this stub ignores.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
            boolean sort, Runnable setup, Runnable clear) {
        this.name = name;
        this.format = format;
        this.mode = mode;
    }

    protected static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean crumbling, boolean sort, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, crumbling, sort, () -> {}, () -> {});
    }

    /** Translucent entity geometry with the given texture. */
    public static RenderType m_110458_(ResourceLocation texture) {
        // Minecraft caches one instance per texture, but this stub makes a new one on every call,
        // so two calls never return the same object.
        return new RenderType("entity_translucent[" + texture + "]", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, true, true, () -> {}, () -> {});
    }

    /** Cut-out entity geometry with the given texture. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return new RenderType("entity_cutout[" + texture + "]", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, true, false, () -> {}, () -> {});
    }

    /** Additive glow (lightning-style). */
    public static RenderType m_110502_() {
        return LIGHTNING;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }

    /** One piece of render state, known by name. */
    public static class Shard {
        private final String name;

        public Shard(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class CompositeState {
        private CompositeState() {
        }

        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            /**
             * Each builder step here ignores its shard, and the built state carries nothing.
             */
            public Builder m_173292_(Shard shader) {
                return this;
            }

            public Builder m_110685_(Shard transparency) {
                return this;
            }

            public Builder m_110687_(Shard writeMask) {
                return this;
            }

            public Builder m_110661_(Shard cull) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
