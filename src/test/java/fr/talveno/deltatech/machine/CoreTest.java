package fr.talveno.deltatech.machine;

import fr.talveno.deltatech.DeltaTech;
import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.common.DeltaBlockEntity;
import fr.talveno.deltatech.menu.DeltaMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared steps of the core tests: placing a mod block, charging it, feeding it as a hopper would, opening its menu. */
public abstract class CoreTest extends ModTest {

    protected static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(DeltaTech.MODID, id));
    }

    protected static ItemStack stack(String id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.contains(":") ? id : DeltaTech.MODID + ":" + id));
        return new ItemStack(item, count);
    }

    /** Places the mod block id at pos and returns its block entity, holding fe energy. */
    protected static <T extends DeltaBlockEntity> T placed(ServerLevel level, BlockPos pos, String id, int fe) {
        place(level, pos, block(id));
        T be = blockEntity(level, pos);
        be.getEnergy().setEnergy(fe);
        return be;
    }

    /** Inserts through the block's item capability from above, as a hopper would; returns what did not fit. */
    protected static ItemStack insert(DeltaBlockEntity be, int slot, ItemStack stack) {
        IItemHandler handler = be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null);
        return handler.insertItem(slot, stack, false);
    }

    /** A player right-clicks the block with an empty hand; returns the menu the server opened. */
    protected static DeltaMenu open(ServerLevel level, BlockPos pos) {
        ServerPlayer player = player(level, pos.m_7494_());
        use(player, pos, Direction.UP, ItemStack.f_41583_);
        return (DeltaMenu) player.f_36096_;
    }

    protected static int count(DeltaBlockEntity be, int slot, String id) {
        ItemStack s = be.getItems().getStackInSlot(slot);
        return s.m_41619_() || !s.m_150930_(stack(id, 1).m_41720_()) ? 0 : s.m_41613_();
    }
}
