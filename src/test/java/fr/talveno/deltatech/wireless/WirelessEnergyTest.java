/*
 * Drives a transmitter and a receiver through a server level to check wireless energy: the
 * transmitter picks a frequency on its first tick, a link card carries it to the receiver, and
 * stored energy then pays to open a channel and to send with a fee. Each step advances the world
 * with tick, then reads stored energy, the transmitter's ACTIVE flag and
 * WirelessNetwork.receivers. Both tests share pair, open and link.
 */
package fr.talveno.deltatech.wireless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class WirelessEnergyTest extends ModTest {

    /** A transmitter at pos (after its first tick, which picks its frequency) and a receiver three blocks east. */
    private static WirelessBlockEntity[] pair(ServerLevel level, BlockPos pos) {
        place(level, pos, ModBlocks.WIRELESS_BLOCKS.get(0).get());
        place(level, pos.m_7918_(3, 0, 0), ModBlocks.WIRELESS_BLOCKS.get(1).get());
        tick(1);
        return new WirelessBlockEntity[] {blockEntity(level, pos), blockEntity(level, pos.m_7918_(3, 0, 0))};
    }

    private static boolean open(ServerLevel level, BlockPos pos) {
        // Both tests read this ACTIVE flag on the transmitter as the channel being open.
        return level.m_8055_(pos).m_61143_(DeltaEntityBlock.ACTIVE);
    }

    /**
     * Order matters: the card takes its frequency from the first block it is used on, so from must
     * be the transmitter; an empty card fails on a receiver.
     */
    private static void link(ServerPlayer player, BlockPos from, BlockPos to) {
        ItemStack card = new ItemStack(ModItems.LINK_CARD.get());
        use(player, from, Direction.UP, card);
        use(player, to, Direction.UP, card);
    }

    @Test
    void aLinkCardTunesAReceiverAndTheChargedTransmitterSendsItEnergyLessItsFee() {
        ServerLevel level = level();
        BlockPos pos = area();
        WirelessBlockEntity[] pair = pair(level, pos);
        WirelessBlockEntity tx = pair[0], rx = pair[1];
        int frequency = tx.frequency();
        // 0 is left for an untuned receiver, as the second test shows.
        assertTrue(frequency >= 1 && frequency <= 65535);
        ServerPlayer player = player(level, pos.m_7918_(0, 0, 3));
        ItemStack card = new ItemStack(ModItems.LINK_CARD.get());
        assertEquals(InteractionResult.CONSUME, use(player, pos, Direction.UP, card));
        assertEquals(frequency, card.m_41783_().m_128451_("Frequency"));
        // The expected Origin text fixes the last two coordinates at 64 and 0, so it depends on
        // where area() puts the test.
        assertEquals(pos.m_123341_() + ", 64, 0 (overworld)", card.m_41783_().m_128461_("Origin"));
        assertEquals(InteractionResult.CONSUME, use(player, pos.m_7918_(3, 0, 0), Direction.UP, card));
        assertEquals(frequency, rx.frequency());
        assertTrue(WirelessNetwork.receivers(frequency).contains(rx));

        // 201000 covers 100000 to open plus 101000 to spend; the opening tick sends nothing.
        tx.getEnergy().setEnergy(201000);
        tick(1);
        assertTrue(open(level, pos));
        assertEquals(101000, tx.getEnergy().getEnergyStored(), "opening costs 100000");
        tick(1);
        // Of 101000, 91818 arrive and 9181 go as fee, which is a tenth of 91818 rounded down:
        // 100999 in all, leaving 1.
        assertEquals(91818, rx.getEnergy().getEnergyStored());
        assertEquals(1, tx.getEnergy().getEnergyStored(), "91818 sent and a fee of 9181");
        place(level, pos.m_7918_(3, 1, 0), ModBlocks.MACHINES.get(MachineKind.CRUSHER).get());
        tick(1);
        assertEquals(256, ((DeltaBlockEntity) blockEntity(level, pos.m_7918_(3, 1, 0))).getEnergy().getEnergyStored(),
                "the receiver passes its energy on to its neighbours");
        // The receiver loses exactly what the crusher gained.
        assertEquals(91818 - 256, rx.getEnergy().getEnergyStored());
    }

    @Test
    void theChannelOpensOnlyWithReserveAndClosesWhenItCannotPayOrLosesItsReceivers() {
        ServerLevel level = level();
        BlockPos pos = area();
        WirelessBlockEntity[] pair = pair(level, pos);
        WirelessBlockEntity tx = pair[0], rx = pair[1];
        ServerPlayer player = player(level, pos.m_7918_(0, 0, 3));
        ItemStack empty = new ItemStack(ModItems.LINK_CARD.get());
        // An empty card has no frequency to give, so the receiver stays at 0.
        assertEquals(InteractionResult.FAIL, use(player, pos.m_7918_(3, 0, 0), Direction.UP, empty));
        assertEquals(0, rx.frequency());
        link(player, pos, pos.m_7918_(3, 0, 0));

        // Opening needs its 100000 plus the 1000 minimum fee: 100999 leaves it shut with nothing
        // taken.
        tx.getEnergy().setEnergy(100999);
        tick(1);
        assertFalse(open(level, pos));
        assertEquals(100999, tx.getEnergy().getEnergyStored());
        tx.getEnergy().setEnergy(101000);
        // One tick opens the channel (101000 to 1000), and the next spends that 1000 on the
        // minimum fee alone.
        tick(2);
        assertTrue(open(level, pos));
        assertEquals(0, tx.getEnergy().getEnergyStored(), "the minimum fee of 1000 is due even when nothing is sent");
        assertEquals(0, rx.getEnergy().getEnergyStored());
        tick(1);
        assertFalse(open(level, pos), "closed when it cannot pay the fee");

        tx.getEnergy().setEnergy(1_000_000);
        tick(1);
        rx.getEnergy().setEnergy(WirelessBlockEntity.RECEIVER_CAPACITY);
        // A full receiver takes nothing, yet each idle tick pays 1000: 900000 after reopening,
        // less 100 × 1000, is 800000.
        tick(100);
        assertTrue(open(level, pos), "100 idle ticks, each paying the minimum fee");
        assertEquals(800_000, tx.getEnergy().getEnergyStored());
        tick(1);
        assertFalse(open(level, pos), "closed on the 101st idle tick");
        tick(1);
        assertFalse(open(level, pos), "full receivers do not reopen it");

        // An empty receiver reopens the channel: one tick to open, one to send.
        rx.getEnergy().setEnergy(0);
        tick(2);
        assertTrue(open(level, pos) && rx.getEnergy().getEnergyStored() > 0);
        // Replacing the receiver block drops it from WirelessNetwork, leaving the channel with no
        // receiver.
        place(level, pos.m_7918_(3, 0, 0), Blocks.f_50016_);
        tick(1);
        assertFalse(open(level, pos), "closed without receivers");
        assertFalse(WirelessNetwork.receivers(tx.frequency()).contains(rx));
    }
}
