/*
 * Relays a computer's chronal panel to the engine linked to it, with the server doing every check.
 * The client sends a RequestPacket to read state or a ControlPacket to act. The server resolves
 * the engine through engineFor and answers with a StatePacket holding a status code and the
 * engine's panel tag, which the client passes to ChronalApp.receive. register must run once to
 * give the three messages their ids before any packet is sent.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.client.os.apps.ChronalApp;
import fr.talveno.deltatech.computer.ComputerBlockEntity;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

/** Server-authoritative relay between the PC chronal panel and its linked engine. */
public final class ChronalNetwork {
    private static final String VERSION = "1";
    /**
     * Client and server accept only the identical VERSION string, so a peer built with a different
     * value fails the channel's version check.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("deltatech", "chronal"), () -> VERSION,
            VERSION::equals, VERSION::equals);

    /** Panel status codes sent to the client. */
    public static final int NO_MODULE = 0;
    /**
     * NO_LINK also covers a player who is too far from the computer, so the panel cannot tell
     * distance from a missing link.
     */
    public static final int NO_LINK = 1;
    public static final int NO_ENGINE = 2;
    public static final int OK = 3;

    private ChronalNetwork() {
    }

    /**
     * Writes the outcome into status[0], an out parameter (callers pass a one-element array), and
     * returns the engine only when the status is OK. Checks run in order: player distance,
     * computer with module, stored link, engine that links back. For example, a computer whose
     * stored link now holds another block yields NO_ENGINE and null.
     */
    private static @Nullable ChronalEngineBlockEntity engineFor(ServerPlayer player, BlockPos pc,
                                                                int[] status) {
        // The value is compared against 64 squared, so a player more than 64 blocks from the
        // computer's block center is refused without taking a square root.
        if (player.m_20275_(pc.m_123341_() + 0.5, pc.m_123342_() + 0.5, pc.m_123343_() + 0.5) > 64.0 * 64.0) {
            status[0] = NO_LINK;
            return null;
        }
        if (!(player.m_9236_().m_7702_(pc) instanceof ComputerBlockEntity computer)
                || !computer.hasChronalModule()) {
            status[0] = NO_MODULE;
            return null;
        }
        BlockPos link = computer.chronalLink();
        if (link == null) {
            status[0] = NO_LINK;
            return null;
        }
        // The link must hold in both directions: an engine at the stored position that is linked
        // to some other computer still yields NO_ENGINE.
        if (player.m_9236_().m_7702_(link) instanceof ChronalEngineBlockEntity engine
                && engine.isLinkedTo(pc)) {
            status[0] = OK;
            return engine;
        }
        status[0] = NO_ENGINE;
        return null;
    }

    /** App opened or panel refresh requested. */
    public record RequestPacket(BlockPos pc) {
        static void encode(RequestPacket p, FriendlyByteBuf buf) {
            buf.m_130064_(p.pc);
        }

        static RequestPacket decode(FriendlyByteBuf buf) {
            return new RequestPacket(buf.m_130135_());
        }

        static void handle(RequestPacket p, Supplier<NetworkEvent.Context> ctx) {
            // The sender is read on the network thread, but the null check and all world access
            // run inside enqueueWork on the main server thread.
            ServerPlayer player = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (player == null) {
                    return;
                }
                int[] status = new int[1];
                ChronalEngineBlockEntity engine = engineFor(player, p.pc, status);
                // A reply is sent even on failure, with an empty tag, so the client can show why
                // no engine is available.
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new StatePacket(p.pc, status[0],
                                engine == null ? new CompoundTag() : engine.panelTag()));
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** A panel control to apply, then the fresh state to render. */
    public record ControlPacket(BlockPos pc, int action, int value) {
        static void encode(ControlPacket p, FriendlyByteBuf buf) {
            buf.m_130064_(p.pc);
            // action is written as a variable-length int and value as a fixed four-byte int;
            // decode must read them in the same order and with the same formats.
            buf.m_130130_(p.action);
            buf.writeInt(p.value);
        }

        static ControlPacket decode(FriendlyByteBuf buf) {
            return new ControlPacket(buf.m_130135_(), buf.m_130242_(), buf.readInt());
        }

        static void handle(ControlPacket p, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer player = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (player == null) {
                    return;
                }
                int[] status = new int[1];
                ChronalEngineBlockEntity engine = engineFor(player, p.pc, status);
                // When engineFor fails, no reply is sent, so the client keeps whatever state it
                // last received.
                if (engine != null) {
                    // The action is applied before panelTag is read, so the reply already shows
                    // the changed state.
                    engine.action(p.action, p.value);
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                            new StatePacket(p.pc, status[0], engine.panelTag()));
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /** Server to client: engine state, or the reason there is none. */
    public record StatePacket(BlockPos pc, int status, CompoundTag panel) {
        static void encode(StatePacket p, FriendlyByteBuf buf) {
            buf.m_130064_(p.pc);
            buf.m_130130_(p.status);
            buf.m_130079_(p.panel);
        }

        static StatePacket decode(FriendlyByteBuf buf) {
            return new StatePacket(buf.m_130135_(), buf.m_130242_(), buf.m_130260_());
        }

        static void handle(StatePacket p, Supplier<NetworkEvent.Context> ctx) {
            // DistExecutor keeps ChronalApp, a client class, from being touched unless the code
            // runs on the client.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ChronalApp.receive(p.pc, p.status, p.panel);
            }));
            ctx.get().setPacketHandled(true);
        }
    }

    public static void register() {
        // Ids are handed out in registration order (0, 1, 2), so both sides must register the
        // messages in this same order.
        int i = 0;
        CHANNEL.registerMessage(i++, RequestPacket.class, RequestPacket::encode,
                RequestPacket::decode, RequestPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(i++, ControlPacket.class, ControlPacket::encode,
                ControlPacket::decode, ControlPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(i, StatePacket.class, StatePacket::encode, StatePacket::decode,
                StatePacket::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }
}
