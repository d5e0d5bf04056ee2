// Stand-in for the game's server-to-client sync (block, block entity data, entity, container and camera packets): copies changes into the client side.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ClientSync {
    private static final Connection CONNECTION = new Connection();
    /** The client's copies of the dimensions it is not in; the one it is in is Minecraft's level. */
    private static final Map<ResourceKey<Level>, ClientLevel> OTHER_LEVELS = new HashMap<>();

    private ClientSync() {
    }

    /**
     * Brings the client up to date: the time and changed blocks of its dimension, the entities of the
     * player's level, the player's inventory, the open menu and the camera.
     */
    public static void sync() {
        syncBlocks();
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer local = client.f_91074_;
        ServerPlayer player = serverPlayer();
        if (player == null) return;
        Map<Integer, Entity> copies = syncEntities(player.m_284548_(), client.f_91073_);
        // The player's inventory: each slot that differs on the client takes a copy of the server's stack.
        Inventory from = player.m_150109_(), to = local.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            ItemStack stack = from.m_8020_(i), held = to.m_8020_(i);
            if (!ItemStack.m_150942_(stack, held) || stack.m_41613_() != held.m_41613_()) to.m_6836_(i, stack.m_41777_());
        }
        to.f_35977_ = from.f_35977_;
        AbstractContainerMenu open = player.f_36096_;
        if (open != null && local.f_36096_ != null && local.f_36096_.containerId == open.containerId) {
            syncMenu(open, local.f_36096_);
        }
        client.m_91118_(copies.get(player.m_8954_().m_19879_()));
    }

    /** The server player of this client's player, or null without a server or a local player. */
    public static ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return server == null || local == null ? null : server.m_6846_().m_11259_(local.m_20148_());
    }

    /**
     * What the entity packets do: the client level holds a copy of each entity of the server level, made
     * by its type with the same id (the local player is the player's copy), moved to the entity's position
     * and rotation with its synched data; a copy whose entity is gone is removed. Returns the copies by id.
     */
    private static Map<Integer, Entity> syncEntities(ServerLevel level, ClientLevel client) {
        Map<Integer, Entity> copies = new HashMap<>();
        if (client == null || !client.m_46472_().equals(level.m_46472_())) return copies;
        for (Entity e : client.m_104735_()) copies.put(e.m_19879_(), e);
        Set<Integer> live = new HashSet<>();
        for (Entity e : level.m_8583_()) {
            if (e.m_213877_()) continue;
            Entity copy = copies.get(e.m_19879_());
            if (copy == null) {
                copy = e.m_6095_().m_20615_(client);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                copy.m_6027_(e.m_20185_(), e.m_20186_(), e.m_20189_());
                client.m_7967_(copy);
                copies.put(e.m_19879_(), copy);
            }
            copy.m_6034_(e.m_20185_(), e.m_20186_(), e.m_20189_());
            copy.m_146922_(e.m_146908_());
            copy.m_146926_(e.m_146909_());
            copy.m_20088_().assignValues(e.m_20088_());
            live.add(e.m_19879_());
        }
        for (Entity copy : client.m_104735_()) {
            if (live.contains(copy.m_19879_())) continue;
            copy.m_142687_(Entity.RemovalReason.DISCARDED);
            client.leave(copy);
            copies.remove(copy.m_19879_());
        }
        return copies;
    }

    /** What the container packets carry: every slot's stack and the menu's data values. */
    public static void syncMenu(AbstractContainerMenu server, AbstractContainerMenu client) {
        for (int i = 0; i < Math.min(server.f_38839_.size(), client.f_38839_.size()); i++) {
            client.f_38839_.get(i).m_5852_(server.f_38839_.get(i).m_7993_().m_41777_());
        }
        client.copyDataFrom(server);
    }

    /**
     * What the respawn packet does when this client's player changes dimension: the client's level
     * becomes its copy of the new dimension (as the chunks sent on arrival fill it), with the local player in it.
     */
    public static void changeDimension(ServerPlayer player) {
        Minecraft client = Minecraft.m_91087_();
        LocalPlayer local = client.f_91074_;
        ResourceKey<Level> to = player.m_9236_().m_46472_();
        if (local == null || !local.m_20148_().equals(player.m_20148_()) || client.f_91073_ == null
                || client.f_91073_.m_46472_().equals(to)) return;
        syncBlocks();
        ClientLevel level = copyOf(to);
        OTHER_LEVELS.remove(to);
        OTHER_LEVELS.put(client.f_91073_.m_46472_(), client.f_91073_);
        local.changeLevel(level);
        client.f_91073_ = level;
    }

    private static ClientLevel copyOf(ResourceKey<Level> dimension) {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (current != null && current.m_46472_().equals(dimension)) return current;
        return OTHER_LEVELS.computeIfAbsent(dimension, ClientLevel::new);
    }

    /**
     * Sends every block changed on the server since the last call into the client's copy of its
     * dimension, with the dimension's time: the block state, then for a block entity the client just created its full
     * update tag (as a chunk packet carries it), for one it already had the update packet.
     */
    static void syncBlocks() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        boolean connected = Minecraft.m_91087_().f_91073_ != null;
        for (ServerLevel level : server.levels()) {
            var changed = level.takeChangedBlocks();
            if (!connected) continue;
            ClientLevel client = copyOf(level.m_46472_());
            client.setTime(level.m_46467_(), level.m_46468_());
            for (BlockPos pos : changed) {
                BlockState state = level.m_8055_(pos);
                BlockEntity before = client.m_7702_(pos);
                if (client.m_8055_(pos) != state) client.m_7731_(pos, state, 16);
                BlockEntity serverBe = level.m_7702_(pos);
                BlockEntity clientBe = client.m_7702_(pos);
                if (serverBe == null || clientBe == null) continue;
                if (clientBe != before) {
                    clientBe.handleUpdateTag(serverBe.m_5995_());
                } else if (serverBe.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) {
                    clientBe.onDataPacket(CONNECTION, packet);
                }
            }
        }
    }
}
