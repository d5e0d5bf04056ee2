// Stand-in for Minecraft's PlayerList: the server's players, which are the server players living in its levels.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Builds a new list from the levels on each call; Minecraft returns the list it keeps.
     */
    public List<ServerPlayer> m_11314_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerLevel level : server.levels()) players.addAll(level.m_6907_());
        return players;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : m_11314_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }
}
