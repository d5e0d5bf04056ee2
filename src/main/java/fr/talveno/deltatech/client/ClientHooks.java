package fr.talveno.deltatech.client;

import net.minecraft.client.Minecraft;

/** Client-only entry points. */
public final class ClientHooks {
    /**
     * Static entry points only; never instantiated.
     */
    private ClientHooks() {}

    /** Opens the manual screen. */
    public static void openManual() {
        Minecraft.m_91087_().m_91152_(new ManualScreen());
    }
}
