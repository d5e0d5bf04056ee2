/*
 * Carries a computer's files, settings, live status and player actions between server and client
 * over one channel. The server sends OpenPacket and StatusPacket to a single player. The client
 * sends back FsPacket, SettingsPacket and ActionPacket. Each server handler captures the sender,
 * queues its work, and acts only if computer() returns a block entity for that player. Client
 * handlers hand packets to OsClient on the client side only.
 */
package fr.talveno.deltatech.computer;

import fr.talveno.deltatech.client.os.OsClient;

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

public final class ComputerNetwork {
    private static final String VERSION = "1";
    /**
     * Both directions accept a peer only when its reported version equals VERSION exactly.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("deltatech", "computer"), () -> VERSION,
            version -> VERSION.equals(version), version -> VERSION.equals(version));
    /**
     * encodeFs writes op with writeByte, so these codes must stay in byte range. Any other value
     * falls through handleFs's switch without a filesystem change.
     */
    public static final int OP_WRITE = 0, OP_APPEND = 1, OP_MKDIR = 2, OP_DELETE = 3, OP_MOVE = 4, OP_COPY = 5;

    /**
     * redIn and redOut are sent whole, so their lengths are whatever the block entity holds.
     */
    public record Status(boolean on, int signal, int energy, int[] redIn, int[] redOut) {
        /**
         * Fields are written in a fixed order, and read() must consume them in that same order.
         */
        void write(FriendlyByteBuf buf) {
            buf.writeBoolean(on); buf.m_130130_(signal); buf.m_130130_(energy); buf.m_130089_(redIn); buf.m_130089_(redOut);
        }
        static Status read(FriendlyByteBuf buf) {
            return new Status(buf.readBoolean(), buf.m_130242_(), buf.m_130242_(), buf.m_130100_(), buf.m_130100_());
        }
        static Status of(ComputerBlockEntity pc) {
            // energy is getEnergyStored() * 100 / 100_000 with integer division. 25,000 stored
            // gives 25, and 999 gives 0. The redstone arrays are cloned so later changes on the
            // block entity do not alter a built Status.
            return new Status(pc.isOn(), pc.signal(), pc.energy().getEnergyStored() * 100 / 100_000,
                    pc.redstoneIn().clone(), pc.redstoneOutArray().clone());
        }
    }

    public record OpenPacket(BlockPos pos, int id, CompoundTag files, CompoundTag settings, Status status) { }

    public record StatusPacket(BlockPos pos, Status status) { }

    public record FsPacket(BlockPos pos, int op, String path, String target, String data) { }

    public record SettingsPacket(BlockPos pos, CompoundTag settings) { }

    public record ActionPacket(BlockPos pos, int action, int first, int second) {
        /**
         * Action codes sent in ActionPacket.action. first and second carry the power flag or the
         * two redstone arguments.
         */
        public static final int CLOSE = 0, POWER = 1, REDSTONE = 2;
    }

    private ComputerNetwork() {
    }

    // Only accepts players within 10 blocks of a loaded computer.
    private static ComputerBlockEntity computer(ServerPlayer player, BlockPos pos) {
        // The check is made against the block centre (+0.5 on each axis) and rejected above 100.
        // The position must then pass the level check and hold a ComputerBlockEntity, otherwise
        // null comes back. A null player, as from a packet with no sender, also gives null.
        return player != null
                && !(player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 100)
                && player.m_9236_().m_46749_(pos)
                && player.m_9236_().m_7702_(pos) instanceof ComputerBlockEntity pc ? pc : null;
    }

    public static void register() {
        // Message ids come from registration order, 0 to 4, so both sides must register in this
        // same order; reordering changes the wire ids.
        int i = 0;
        CHANNEL.registerMessage(i++, OpenPacket.class, ComputerNetwork::encodeOpen, ComputerNetwork::decodeOpen, ComputerNetwork::handleOpen, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(i++, StatusPacket.class, ComputerNetwork::encodeStatus, ComputerNetwork::decodeStatus, ComputerNetwork::handleStatus, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(i++, FsPacket.class, ComputerNetwork::encodeFs, ComputerNetwork::decodeFs, ComputerNetwork::handleFs, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(i++, SettingsPacket.class, ComputerNetwork::encodeSettings, ComputerNetwork::decodeSettings, ComputerNetwork::handleSettings, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(i, ActionPacket.class, ComputerNetwork::encodeAction, ComputerNetwork::decodeAction, ComputerNetwork::handleAction, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    public static void open(ServerPlayer player, ComputerBlockEntity pc) {
        ComputerStorage storage = pc.storage();
        // The player is added as a viewer before the OpenPacket goes out. The appearance tag is
        // checked for "Case", and when that check fails the stored settings are applied first.
        pc.addViewer(player);
        if (!pc.appearance().m_128441_("Case")) pc.applyAppearance(storage.settings());
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenPacket(pc.m_58899_(), pc.id(), storage.files(), storage.settings(), Status.of(pc)));
    }

    public static void sendStatus(ServerPlayer player, ComputerBlockEntity pc) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new StatusPacket(pc.m_58899_(), Status.of(pc)));
    }

    public static void sendToServer(Object packet) {
        CHANNEL.sendToServer(packet);
    }

    private static void encodeOpen(OpenPacket p, FriendlyByteBuf buf) { buf.m_130064_(p.pos); buf.m_130130_(p.id); buf.m_130079_(p.files); buf.m_130079_(p.settings); p.status.write(buf); }
    private static OpenPacket decodeOpen(FriendlyByteBuf buf) { return new OpenPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130261_(), buf.m_130260_(), Status.read(buf)); }
    /**
     * enqueueWork moves handling onto the main thread. DistExecutor keeps OsClient from being
     * reached on a dedicated server.
     */
    private static void handleOpen(OpenPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OsClient.open(p))); ctx.get().setPacketHandled(true); }
    private static void encodeStatus(StatusPacket p, FriendlyByteBuf buf) { buf.m_130064_(p.pos); p.status.write(buf); }
    private static StatusPacket decodeStatus(FriendlyByteBuf buf) { return new StatusPacket(buf.m_130135_(), Status.read(buf)); }
    private static void handleStatus(StatusPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OsClient.status(p))); ctx.get().setPacketHandled(true); }
    /**
     * String limits here (512, 512, 8192) match decodeFs; changing one side alone breaks decoding.
     */
    private static void encodeFs(FsPacket p, FriendlyByteBuf buf) { buf.m_130064_(p.pos); buf.writeByte(p.op); buf.m_130072_(p.path, 512); buf.m_130072_(p.target, 512); buf.m_130072_(p.data, 8192); }
    private static FsPacket decodeFs(FriendlyByteBuf buf) { return new FsPacket(buf.m_130135_(), buf.readByte(), buf.m_130136_(512), buf.m_130136_(512), buf.m_130136_(8192)); }

    private static void handleFs(FsPacket p, Supplier<NetworkEvent.Context> ctx) {
        // The sender is read before queueing and then used inside the queued task.
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            ComputerBlockEntity pc = computer(player, p.pos);
            if (pc == null) return;
            ComputerStorage storage = pc.storage();
            VirtualFs fs = storage.fs();
            switch (p.op) {
                case OP_WRITE -> fs.write(p.path, p.data, false);
                case OP_APPEND -> fs.write(p.path, p.data, true);
                case OP_MKDIR -> fs.mkdir(p.path);
                case OP_DELETE -> fs.delete(p.path);
                case OP_MOVE -> fs.move(p.path, p.target);
                case OP_COPY -> fs.copy(p.path, p.target);
            }
            // Storage is marked after every packet that passes the computer() check, even when op
            // matched no case.
            storage.m_77762_();
        });
        ctx.get().setPacketHandled(true);
    }

    private static void encodeSettings(SettingsPacket p, FriendlyByteBuf buf) { buf.m_130064_(p.pos); buf.m_130079_(p.settings); }
    private static SettingsPacket decodeSettings(FriendlyByteBuf buf) { return new SettingsPacket(buf.m_130135_(), buf.m_130260_()); }

    private static void handleSettings(SettingsPacket p, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            ComputerBlockEntity pc = computer(player, p.pos);
            // A settings packet that decoded to null is dropped. Otherwise the whole settings tag
            // is replaced, not merged, and the appearance is re-applied from it.
            if (pc == null || p.settings == null) return;
            pc.storage().setSettings(p.settings);
            pc.applyAppearance(p.settings);
        });
        ctx.get().setPacketHandled(true);
    }

    private static void encodeAction(ActionPacket p, FriendlyByteBuf buf) { buf.m_130064_(p.pos); buf.m_130130_(p.action); buf.m_130130_(p.first); buf.m_130130_(p.second); }
    private static ActionPacket decodeAction(FriendlyByteBuf buf) { return new ActionPacket(buf.m_130135_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_()); }

    private static void handleAction(ActionPacket p, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        ctx.get().enqueueWork(() -> {
            ComputerBlockEntity pc = computer(player, p.pos);
            if (pc == null) return;
            switch (p.action) {
                case ActionPacket.CLOSE -> pc.removeViewer(player);
                // A zero first turns the computer off and detaches this player as a viewer; any
                // other value turns it on.
                case ActionPacket.POWER -> { pc.setPower(p.first != 0); if (p.first == 0) pc.removeViewer(player); }
                // Redstone changes are ignored while the computer is off. first and second pass to
                // setRedstone without range checks here.
                case ActionPacket.REDSTONE -> { if (pc.isOn()) pc.setRedstone(p.first, p.second); }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
