/*
 * Declares the three utility blocks, their block items and their block entity types through Forge
 * deferred registers in the "deltatech" namespace. Every entry is a lazy supplier, so nothing is
 * built until register() attaches the three registers to the event bus. Blocks are registered
 * before items and block entity types, which is why those suppliers may call .get() on the block
 * holders. register() also passes the three item holders to ModTabs.EXTRA.
 */
package fr.talveno.deltatech.utility;

import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.registry.ModTabs;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registry glue for the three utility blocks. */
public final class UtilityRegistry {
    private UtilityRegistry() {}

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "deltatech");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deltatech");

    /**
     * Common base settings for all three blocks; each block starts its own chain from a separate
     * props() call and appends its extras to it.
     */
    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(4f, 8f).m_60918_(SoundType.f_56743_).m_60999_();
    }

    public static final RegistryObject<Block> ASSEMBLY_ARM = BLOCKS.register("assembly_arm", () -> new UtilityBlock(props().m_60955_(), UtilityBlock.Kind.ARM));
    /**
     * The weather controller and growth accelerator add a per-state function returning the
     * constant 7 and 15 respectively; the arm does not set it.
     */
    public static final RegistryObject<Block> WEATHER_CONTROLLER = BLOCKS.register("weather_controller", () -> new UtilityBlock(props().m_60955_().m_60953_(s -> 7), UtilityBlock.Kind.WEATHER));
    public static final RegistryObject<Block> GROWTH_ACCELERATOR = BLOCKS.register("growth_accelerator", () -> new UtilityBlock(props().m_60955_().m_60953_(s -> 15), UtilityBlock.Kind.GROWTH));

    /**
     * The arm item is rare, the weather controller epic and the growth accelerator uncommon;
     * ASSEMBLY_ARM.get() runs only inside the supplier, once the block exists.
     */
    public static final RegistryObject<Item> ASSEMBLY_ARM_ITEM = ITEMS.register("assembly_arm", () -> new DeltaBlockItem(ASSEMBLY_ARM.get(), new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> WEATHER_CONTROLLER_ITEM = ITEMS.register("weather_controller", () -> new DeltaBlockItem(WEATHER_CONTROLLER.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> GROWTH_ACCELERATOR_ITEM = ITEMS.register("growth_accelerator", () -> new DeltaBlockItem(GROWTH_ACCELERATOR.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Each block entity type lists only its own block as valid, tying each entity class to its
     * matching block.
     */
    public static final RegistryObject<BlockEntityType<ArmBlockEntity>> ARM_BE =
            BLOCK_ENTITIES.register("assembly_arm", () -> BlockEntityType.Builder.m_155273_(ArmBlockEntity::new, ASSEMBLY_ARM.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WeatherBlockEntity>> WEATHER_BE =
            BLOCK_ENTITIES.register("weather_controller", () -> BlockEntityType.Builder.m_155273_(WeatherBlockEntity::new, WEATHER_CONTROLLER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<GrowthBlockEntity>> GROWTH_BE =
            BLOCK_ENTITIES.register("growth_accelerator", () -> BlockEntityType.Builder.m_155273_(GrowthBlockEntity::new, GROWTH_ACCELERATOR.get()).m_58966_(null));

    /**
     * Must run once, before registration happens; the tab additions pass RegistryObject holders,
     * so no item has to be resolved at call time.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ModTabs.EXTRA.add(ASSEMBLY_ARM_ITEM);
        ModTabs.EXTRA.add(WEATHER_CONTROLLER_ITEM);
        ModTabs.EXTRA.add(GROWTH_ACCELERATOR_ITEM);
    }
}
