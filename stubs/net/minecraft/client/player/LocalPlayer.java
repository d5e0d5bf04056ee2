// Stand-in for Minecraft's LocalPlayer: the player controlled on this client.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid) {
        super(level, uuid);
    }

    /** What the respawn packet does on a change of dimension: the player leaves its client level for the new one. */
    public void changeLevel(ClientLevel level) {
        ((ClientLevel) m_9236_()).leave(this);
        setLevel(level);
        level.m_7967_(this);
    }
}
