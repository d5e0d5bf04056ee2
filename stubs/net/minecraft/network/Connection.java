// Stand-in for Minecraft's Connection: a network connection (single player here: nothing is sent over it).
package net.minecraft.network;

public class Connection {
}
