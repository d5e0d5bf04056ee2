/*
 * Checks that a machine can be placed from its block item and that the registries hold every
 * block, each with its block item, using the block() and stack() lookups from CoreTest.
 */
package fr.talveno.deltatech.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.conduit.ConduitKind;
import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

class BlocksAndItemsTest extends CoreTest {

    @Test
    void aPlayerPlacesAMachineFromItsBlockItemFacingThem() {
        BlockPos ground = area();
        place(level(), ground, Blocks.f_50075_);
        // The player stands three blocks north of the ground, and the placed crusher's FACING ends
        // as NORTH, toward them.
        ServerPlayer player = player(level(), ground.m_5484_(Direction.NORTH, 3));
        ItemStack held = stack("crusher", 2);
        use(player, ground, Direction.UP, held);
        BlockPos pos = ground.m_7494_();
        assertSame(block("crusher"), level().m_8055_(pos).m_60734_());
        assertEquals(Direction.NORTH, level().m_8055_(pos).m_61143_(DeltaEntityBlock.FACING), "the front turns to a player looking south");
        assertEquals(MachineKind.CRUSHER, assertInstanceOf(MachineBlockEntity.class, blockEntity(level(), pos)).getKind());
        // Placing uses up one of the two held items.
        assertEquals(1, held.m_41613_());
    }

    @Test
    void everyBlockIsRegisteredWithItsFamilyAndABlockItem() {
        // There are 116 blocks in total. Each machine kind's block carries that kind, and each
        // tier has the four tiered families plus one block per conduit kind.
        assertEquals(116, ModBlocks.ALL.size());
        for (MachineKind kind : MachineKind.values()) {
            assertSame(kind, ((DeltaEntityBlock) block(kind.id)).machineKind, kind.id);
        }
        for (Tier t : Tier.values()) {
            for (String family : new String[]{"_combustion_generator", "_solar_panel", "_pump", "_battery"}) {
                assertSame(t, ((DeltaEntityBlock) block(t.id + family)).tier, t.id + family);
            }
            for (ConduitKind k : ConduitKind.values()) assertTrue(block(t.id + "_" + k.suffix) != null, t.id + "_" + k.suffix);
        }
        // Every registered block resolves to itself and to a DeltaBlockItem that places it.
        for (RegistryObject<? extends Block> b : ModBlocks.ALL) {
            assertSame(b.get(), ForgeRegistries.BLOCKS.getValue(b.getId()));
            Item item = ForgeRegistries.ITEMS.getValue(b.getId());
            assertSame(b.get(), assertInstanceOf(DeltaBlockItem.class, item, b.getId().toString()).m_40614_());
        }
        // There are at least 80 more items than blocks.
        assertTrue(ModItems.ALL.size() - ModBlocks.ALL.size() >= 80);
        // Compacted coal burns for 4800 ticks, three times vanilla coal's 1600.
        assertEquals(4800, ForgeHooks.getBurnTime(new ItemStack(ModItems.COMPACTED_COAL.get()), null));
    }
}
