// Stand-in for Minecraft's Lighting: GUI lighting setup, which does nothing here.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void m_84931_() {
    }
}
