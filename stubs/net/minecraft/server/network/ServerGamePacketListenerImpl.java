// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's connection; packets sent to it go nowhere.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerGamePacketListenerImpl(ServerPlayer player) {
    }

    /** send: no client here, so the packet is dropped. */
    public void m_9829_(Packet<?> packet) {
    }
}
