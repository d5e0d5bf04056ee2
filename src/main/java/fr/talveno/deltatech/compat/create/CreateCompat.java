/*
 * Registers the Kinetic Dynamo and Kinetic Motor as blocks, block items and block entity types
 * under the "deltatech" namespace, using one deferred register per registry. The item and block
 * entity suppliers call get() on the block entries, so they only work after the block registry has
 * been filled. Block entity factories read their own RegistryObject inside the lambda, which is
 * only evaluated when an instance is built after registration. register(bus) must run once during
 * mod setup to attach all three registers, list both items in the EXTRA tab and, on the client
 * only, start client setup.
 */
package fr.talveno.deltatech.compat.create;

import fr.talveno.deltatech.compat.create.client.CreateCompatClient;
import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.registry.ModTabs;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Create compat module: two kinetic machines (Kinetic Dynamo = stress→FE,
 * Kinetic Motor = FE→stress).
 */
public final class CreateCompat {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "deltatech");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deltatech");

    /**
     * props() is called inside the supplier, so each block receives its own freshly built
     * Properties when the registry runs.
     */
    public static final RegistryObject<KineticDynamoBlock> DYNAMO =
            BLOCKS.register("kinetic_dynamo", () -> new KineticDynamoBlock(props()));
    public static final RegistryObject<KineticMotorBlock> MOTOR =
            BLOCKS.register("kinetic_motor", () -> new KineticMotorBlock(props()));

    /**
     * Both items use the UNCOMMON rarity and wrap the registered block through DYNAMO.get(), which
     * fails if called before blocks are registered.
     */
    public static final RegistryObject<Item> DYNAMO_ITEM =
            ITEMS.register("kinetic_dynamo",
                    () -> new DeltaBlockItem(DYNAMO.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> MOTOR_ITEM =
            ITEMS.register("kinetic_motor",
                    () -> new DeltaBlockItem(MOTOR.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * The factory lambda looks up DYNAMO_BE lazily, so the type it passes to each new entity is
     * the one registered here, not a value captured during class initialisation.
     */
    public static final RegistryObject<BlockEntityType<KineticDynamoBlockEntity>> DYNAMO_BE =
            BLOCK_ENTITIES.register("kinetic_dynamo",
                    () -> BlockEntityType.Builder.m_155273_((pos, state) -> new KineticDynamoBlockEntity(
                            CreateCompat.DYNAMO_BE.get(), pos, state), DYNAMO.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<KineticMotorBlockEntity>> MOTOR_BE =
            BLOCK_ENTITIES.register("kinetic_motor",
                    () -> BlockEntityType.Builder.m_155273_((pos, state) -> new KineticMotorBlockEntity(
                            CreateCompat.MOTOR_BE.get(), pos, state), MOTOR.get()).m_58966_(null));

    /**
     * Holds only static registry state and is never instantiated.
     */
    private CreateCompat() {}

    private static BlockBehaviour.Properties props() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283906_)
                .m_60913_(3.5f, 8.0f)
                .m_60918_(SoundType.f_56725_)
                .m_60999_()
                .m_60955_();
    }

    /**
     * Attaches blocks first, then items and block entity types.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);

        ModTabs.EXTRA.add(DYNAMO_ITEM);
        ModTabs.EXTRA.add(MOTOR_ITEM);

        // Client setup is invoked only when the running distribution is the client, so a dedicated
        // server never calls it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            CreateCompatClient.init(bus);
        }
    }
}
