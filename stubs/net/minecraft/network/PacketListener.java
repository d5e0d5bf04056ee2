// Stand-in for Minecraft's PacketListener: the receiver of packets on one side.
package net.minecraft.network;

public interface PacketListener {
}
