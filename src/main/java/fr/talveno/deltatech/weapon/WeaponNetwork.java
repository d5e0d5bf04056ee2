/*
 * Carries player input for orbital fire control from client to server over one channel.
 * InputPacket holds three movement values and a fast flag, and ActionPacket holds an action code;
 * each is written to and read from the buffer in the same field order. Handlers take the sender,
 * queue the work onto the server thread with enqueueWork, mark the packet handled, and leave the
 * rest to OrbitalManager.
 */
package fr.talveno.deltatech.weapon;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Client→server packets for orbital fire control: movement input and lock/cancel actions.
 * The server-side OrbitalManager handles them; the client only forwards what the player does.
 */
public final class WeaponNetwork {
    private static final String VERSION = "1";

    /**
     * Both sides accept only the exact string "1", so a peer reporting any other version is
     * refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("deltatech", "weapons"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    /**
     * Action code: lock.
     */
    public static final int ACTION_LOCK = 0;
    /**
     * Action code: cancel.
     */
    public static final int ACTION_CANCEL = 1;

    private WeaponNetwork() {
    }

    /**
     * Movement input.
     */
    public record InputPacket(float forward, float strafe, float vertical, boolean fast) {
        /**
         * The write order here must match the read order in decode, or values land in the wrong
         * fields.
         */
        static void encode(InputPacket p, FriendlyByteBuf buf) {
            buf.writeFloat(p.forward);
            buf.writeFloat(p.strafe);
            buf.writeFloat(p.vertical);
            buf.writeBoolean(p.fast);
        }

        static InputPacket decode(FriendlyByteBuf buf) {
            return new InputPacket(buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readBoolean());
        }

        static void handle(InputPacket p, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer player = ctx.get().getSender();
            // Work is queued rather than run inline because handlers arrive on the network thread;
            // a null sender, meaning the packet did not come from a player, is skipped.
            ctx.get().enqueueWork(() -> {
                if (player != null) OrbitalManager.input(player, p.forward, p.strafe, p.vertical, p.fast);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    /**
     * Lock / cancel.
     */
    public record ActionPacket(int action) {
        static void encode(ActionPacket p, FriendlyByteBuf buf) {
            buf.m_130130_(p.action);
        }

        static ActionPacket decode(FriendlyByteBuf buf) {
            return new ActionPacket(buf.m_130242_());
        }

        static void handle(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer player = ctx.get().getSender();
            ctx.get().enqueueWork(() -> {
                if (player == null) return;
                // Any code other than ACTION_LOCK, including unknown values, cancels.
                if (p.action == ACTION_LOCK) OrbitalManager.lock(player);
                else OrbitalManager.cancel(player);
            });
            ctx.get().setPacketHandled(true);
        }
    }

    public static void register() {
        // Discriminators follow registration order, InputPacket 0 and ActionPacket 1, so both ends
        // must register these in this same order.
        int i = 0;
        CHANNEL.registerMessage(i++, InputPacket.class, InputPacket::encode, InputPacket::decode,
                InputPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(i, ActionPacket.class, ActionPacket::encode, ActionPacket::decode,
                ActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }
}
