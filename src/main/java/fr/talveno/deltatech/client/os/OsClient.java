package fr.talveno.deltatech.client.os;

import fr.talveno.deltatech.computer.ComputerBlock;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.computer.ComputerNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side handlers that open the OS screen and forward status updates to it. */
public final class OsClient {
    private OsClient() {}

    public static void open(ComputerNetwork.OpenPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        // The status is applied before the screen opens, so the first frame shows current power,
        // signal and redstone.
        OsState state = new OsState(packet.pos(), packet.id(), packet.files(), packet.settings());
        state.apply(packet.status());
        // Read the computer's facing locally so the OS can map side names to directions.
        if (mc.f_91073_ != null) {
            BlockState bs = mc.f_91073_.m_8055_(packet.pos());
            if (bs.m_61138_(ComputerBlock.FACING)) state.facing = (Direction) bs.m_61143_(ComputerBlock.FACING);
        }
        // The monitor shows the boot screen for as long as the OS plays it.
        if (mc.f_91073_ != null && state.settings.animations()
                && mc.f_91073_.m_7702_(packet.pos()) instanceof ComputerBlockEntity pc) pc.markBooting();
        mc.m_91152_(new OsScreen(state));
    }

    public static void status(ComputerNetwork.StatusPacket packet) {
        // Status for any other position, or arriving while no OsScreen is open, is dropped.
        if (Minecraft.m_91087_().f_91080_ instanceof OsScreen screen
            && screen.state().pos.equals(packet.pos())) {
            screen.onStatus(packet.status());
        }
    }
}
