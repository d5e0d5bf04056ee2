// Stand-in for Forge's SimpleChannel: indexed messages that are encoded, decoded and handled on the other side of the one-JVM game.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public ResourceLocation getName() {
        return name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
                                      Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " / index " + index + " already registered on " + name);
        }
        Message<MSG> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, message);
        byType.put(messageType, message);
    }

    /** Client to server: handled with the server player of this client as the sender. */
    public <MSG> void sendToServer(MSG message) {
        ServerPlayer sender = null;
        Player local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local != null && server != null) sender = server.m_6846_().m_11259_(local.m_20148_());
        if (sender == null) throw new IllegalStateException("No server player for this client; cannot send " + message);
        // Forge writes the packet to the client's connection and the server handles it later; here
        // the message is encoded, decoded and handled inside this call, before sendToServer
        // returns.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** Server to clients: handled on the client when the target players include this client's player. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        Player local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        UUID client = local.m_20148_();
        for (ServerPlayer player : target.players()) {
            // Forge sends the packet to each target player's connection; this stub handles the
            // message once, only for this client's own player, and drops it for every other
            // player.
            if (player != null && client.equals(player.m_20148_())) {
                deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Message<MSG> out = (Message<MSG>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.index);
        out.encoder.accept(message, buf);

        Message<?> in = byIndex.get(buf.readByte() & 0xFF);
        if (in.direction.isPresent() && in.direction.get() != direction) {
            throw new IllegalStateException("Message " + in.type.getName() + " is " + in.direction.get() + ", sent " + direction);
        }
        handle(in, buf, new NetworkEvent.Context(direction, sender));
    }

    private static <MSG> void handle(Message<MSG> message, FriendlyByteBuf buf, NetworkEvent.Context context) {
        MSG decoded = message.decoder.apply(buf);
        message.consumer.accept(decoded, () -> context);
    }

    private record Message<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                Function<FriendlyByteBuf, MSG> decoder,
                                BiConsumer<MSG, Supplier<NetworkEvent.Context>> consumer,
                                Optional<NetworkDirection> direction) {
    }
}
