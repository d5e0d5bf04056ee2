/*
 * Declares deferred registrations under the deltatech namespace for the assembly table block, its
 * item and block entity type, the menu type, the recipe type and the recipe serializer.
 * register(bus) attaches all six registers to the bus, adds the table item to ModTabs.EXTRA and
 * registers the packet channel. The RegistryObject values that the other classes read (MENU,
 * TABLE, TYPE, SERIALIZER) resolve only after register has attached them. The item and block
 * entity suppliers call TABLE.get(), so they depend on the block being registered.
 */
package fr.talveno.deltatech.assembly;

import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.registry.ModTabs;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AssemblyRegistry {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "deltatech");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deltatech");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "deltatech");
    public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.f_256954_, "deltatech");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "deltatech");

    public static final RegistryObject<Block> TABLE = BLOCKS.register("assembly_table",
            () -> new AssemblyTableBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.5F, 6.0F)
                    .m_60918_(SoundType.f_56743_).m_60999_().m_60955_()));
    public static final RegistryObject<Item> TABLE_ITEM = ITEMS.register("assembly_table",
            () -> new DeltaBlockItem(TABLE.get(), new Item.Properties()));

    /**
     * The block entity type is valid only for the TABLE block.
     */
    public static final RegistryObject<BlockEntityType<AssemblyTableBlockEntity>> TABLE_BE = BLOCK_ENTITIES.register(
            "assembly_table", () -> BlockEntityType.Builder.m_155273_(AssemblyTableBlockEntity::new, TABLE.get())
                    .m_58966_(null));

    /**
     * Uses the buffer constructor, so a client menu is built from the block position written by
     * the server when the menu opens.
     */
    public static final RegistryObject<MenuType<AssemblyMenu>> MENU = MENUS.register("assembly_table",
            () -> IForgeMenuType.create(AssemblyMenu::new));

    /**
     * The recipe type is an anonymous instance whose toString gives its namespaced id.
     */
    public static final RegistryObject<RecipeType<AssemblyRecipe>> TYPE = TYPES.register("assembly",
            () -> new RecipeType<>() {
                @Override public String toString() { return "deltatech:assembly"; }
            });

    public static final RegistryObject<RecipeSerializer<AssemblyRecipe>> SERIALIZER = SERIALIZERS.register(
            "assembly", AssemblyRecipe.Serializer::new);

    private AssemblyRegistry() {}

    /**
     * The six registers are attached in a fixed order, then the tab entry is added and the
     * channel's packet is registered. This method is the only place AssemblyNetwork.register is
     * called.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MENUS.register(bus);
        TYPES.register(bus);
        SERIALIZERS.register(bus);
        ModTabs.EXTRA.add(TABLE_ITEM);
        AssemblyNetwork.register();
    }
}
