// Stand-in for Minecraft's VertexFormat: a named vertex layout with its primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES, DEBUG_LINES, TRIANGLES, QUADS
    }
}
