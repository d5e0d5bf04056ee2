// Stand-in for Forge's ServerLifecycleHooks: gives access to the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** The host sets the server it started. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
