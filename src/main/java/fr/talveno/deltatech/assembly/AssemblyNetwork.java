/*
 * Sets up a client-to-server channel with one packet kind: a table position, an action code, an
 * integer value and a recipe id. register must run before any packet is sent or received, and
 * AssemblyRegistry.register calls it. On the server the handler runs the work on the main thread.
 * It acts only when the sender's open menu is an AssemblyMenu for the same position, then passes
 * START, STEP or CANCEL to that table.
 */
package fr.talveno.deltatech.assembly;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Actions sent by the assembly screen to the server. */
public final class AssemblyNetwork {

    private static final String VERSION = "1";
    /**
     * Both sides accept only the exact version string, so a client and server with different
     * VERSION values refuse each other.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("deltatech", "assembly"), () -> VERSION,
            VERSION::equals, VERSION::equals);

    /**
     * Action codes; only STEP reads value, and only START reads the recipe.
     */
    public static final int START = 0, STEP = 1, CANCEL = 2;

    private AssemblyNetwork() {}

    public static void send(BlockPos pos, int action, int value, ResourceLocation recipe) {
        CHANNEL.sendToServer(new ActionPacket(pos, action, value, recipe));
    }

    public static void register() {
        // Discriminator 0, and the packet is accepted only in the client-to-server direction.
        CHANNEL.registerMessage(0, ActionPacket.class, ActionPacket::encode, ActionPacket::decode,
                ActionPacket::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public record ActionPacket(BlockPos pos, int action, int value, ResourceLocation recipe) {

        /**
         * The write order here must match the read order in decode.
         */
        static void encode(ActionPacket p, FriendlyByteBuf buf) {
            buf.m_130064_(p.pos);
            buf.m_130130_(p.action);
            buf.m_130130_(p.value);
            buf.m_130085_(p.recipe);
        }

        static ActionPacket decode(FriendlyByteBuf buf) {
            return new ActionPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_(), buf.m_130281_());
        }

        static void handle(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer player = ctx.get().getSender();
            // The null check is inside the queued task, so a packet without a sender does nothing
            // instead of throwing.
            ctx.get().enqueueWork(() -> {
                AbstractContainerMenu open = player != null ? player.f_36096_ : null;
                // The position must match the menu the sender actually has open, so a packet
                // cannot drive a table the player is not using. Unknown action codes fall through
                // to the empty default.
                if (!(open instanceof AssemblyMenu menu && menu.table.m_58899_().equals(p.pos))) return;
                AssemblyTableBlockEntity table = menu.table;
                switch (p.action) {
                    case START -> table.start(player, p.recipe);
                    case STEP -> table.completeStep(p.value);
                    case CANCEL -> table.cancel();
                    default -> { }
                }
            });
            ctx.get().setPacketHandled(true);
        }
    }
}
