// Stand-in for Minecraft's BufferUploader: uploading and drawing a finished buffer does nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
