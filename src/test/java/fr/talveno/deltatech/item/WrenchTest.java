/*
 * Checks the wrench's three effects. A plain use on a machine turns its FACING, a plain use on a
 * conduit cycles the side picked by where the hit lands, and a use with m_20260_ set dismantles
 * the block into its loot-table drops. dropped() counts what fell by summing the stack sizes of
 * one item over the item entities near a position.
 */
package fr.talveno.deltatech.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.conduit.ConduitBlockEntity;
import fr.talveno.deltatech.conduit.SideMode;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class WrenchTest extends ModTest {

    private static ItemStack wrench() {
        return new ItemStack(ModItems.WRENCH.get());
    }

    private static Block cable() {
        return ModBlocks.CONDUIT_BLOCKS.get(0).get();
    }

    private static int dropped(ServerLevel level, BlockPos pos, Item item) {
        // The search box is the block's own cube grown by one each way, a 3 × 3 × 3 region. This
        // keeps drops at the crusher apart from drops at the cable three blocks away.
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1));
        return items.stream().filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    @Test
    void theWrenchTurnsAMachineAndCyclesTheConduitSideItPointsAt() {
        ServerLevel level = level();
        BlockPos crusher = area();
        BlockPos cable = crusher.m_7918_(3, 0, 0);
        place(level, crusher, ModBlocks.MACHINES.get(MachineKind.CRUSHER).get());
        place(level, cable, cable());
        ServerPlayer player = player(level, crusher.m_7918_(0, 0, 3));
        assertEquals(InteractionResult.CONSUME, use(player, crusher, Direction.UP, wrench()));
        // One wrench use leaves the crusher facing EAST and opens no menu.
        assertEquals(Direction.EAST, level.m_8055_(crusher).m_61143_(DeltaEntityBlock.FACING));
        assertNull(player.f_36096_, "no screen opens for the wrench");

        // The hit point is at the block's middle in x and y but only 0.05 into z, near the north
        // face, so NORTH is the side that cycles.
        use(player, cable, Direction.UP, wrench(), Vec3.m_82528_(cable).m_82520_(0.5, 0.5, 0.05));
        ConduitBlockEntity conduit = blockEntity(level, cable);
        assertEquals(SideMode.EXTRACT, conduit.getMode(Direction.NORTH));
        // The saved tag's Modes array is indexed by Direction ordinal, and NORTH is ordinal 2.
        assertEquals(SideMode.EXTRACT.ordinal(), conduit.m_187482_().m_128463_("Modes")[2]);
        assertEquals("message.deltatech.side", player.messages.get(0).getKey());
    }

    @Test
    void aHitInsideTheCoreCyclesTheClickedFaceAndSneakingDismantlesWithTheLootTablesDrops() {
        ServerLevel level = level();
        BlockPos crusher = area();
        BlockPos cable = crusher.m_7918_(3, 0, 0);
        place(level, crusher, ModBlocks.MACHINES.get(MachineKind.CRUSHER).get());
        place(level, cable, cable());
        ((DeltaBlockEntity) blockEntity(level, crusher)).getItems().setStackInSlot(1, new ItemStack(ModItems.IRON_DUST.get(), 5));
        ServerPlayer player = player(level, crusher.m_7918_(0, 0, 3));

        // A hit at the centre lands inside the core, so the clicked face UP is cycled; after two
        // uses it reads INSERT.
        use(player, cable, Direction.UP, wrench(), Vec3.m_82512_(cable));
        use(player, cable, Direction.UP, wrench(), Vec3.m_82512_(cable));
        assertEquals(SideMode.INSERT, ((ConduitBlockEntity) blockEntity(level, cable)).getMode(Direction.UP));

        place(level, crusher.m_7918_(0, 0, -3), Blocks.f_50568_);
        // A vanilla block gets PASS from the wrench. Breaking it with drops on yields none of the
        // counted item.
        assertEquals(InteractionResult.PASS, use(player, crusher.m_7918_(0, 0, -3), Direction.UP, wrench()));
        level.m_46961_(crusher.m_7918_(0, 0, -3), true);
        assertEquals(0, dropped(level, crusher.m_7918_(0, 0, -3), Items.f_42363_), "a block with no loot table drops nothing");

        // With m_20260_ set, wrench uses dismantle both blocks and leave m_60795_ true at both
        // positions. The crusher drops itself plus the 5 iron dust from slot 1, and the cable
        // drops itself.
        player.m_20260_(true);
        use(player, crusher, Direction.UP, wrench());
        use(player, cable, Direction.UP, wrench());
        assertTrue(level.m_8055_(crusher).m_60795_() && level.m_8055_(cable).m_60795_());
        assertEquals(1, dropped(level, crusher, ModBlocks.MACHINES.get(MachineKind.CRUSHER).get().m_5456_()));
        assertEquals(5, dropped(level, crusher, ModItems.IRON_DUST.get()));
        assertEquals(1, dropped(level, cable, cable().m_5456_()));
    }
}
