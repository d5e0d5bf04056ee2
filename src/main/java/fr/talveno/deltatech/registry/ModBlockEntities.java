/*
 * Registers the mod's block entity types with Forge through one deferred register under the
 * "deltatech" namespace. Each public constant is a lazy handle whose supplier runs only when Forge
 * fires its registry event, which requires register(bus) to have been called first. Each supplier
 * pairs a block entity constructor or factory with the blocks it belongs to. Those blocks come
 * from ModBlocks lists via blocks(), or from a single block for the rift and computer. Because the
 * suppliers call get() on block handles, they rely on Forge registering blocks before block entity
 * types.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.battery.BatteryBlockEntity;
import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.computer.RouterBlockEntity;
import fr.talveno.deltatech.conduit.ConduitBlockEntity;
import fr.talveno.deltatech.generator.GeneratorBlockEntity;
import fr.talveno.deltatech.ignis.HydroExtractorBlockEntity;
import fr.talveno.deltatech.machine.MachineBlockEntity;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.PortBlockEntity;
import fr.talveno.deltatech.pump.PumpBlockEntity;
import fr.talveno.deltatech.voidrift.RiftBlockEntity;
import fr.talveno.deltatech.voidrift.RiftEmitterBlockEntity;
import fr.talveno.deltatech.wireless.WirelessBlockEntity;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * All block entity types of the mod.
 */
public final class ModBlockEntities {
    /**
     * Every id becomes "deltatech:<name>", and each name passed to register must be unique within
     * this register.
     */
    public static final DeferredRegister<BlockEntityType<?>> TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deltatech");

    public static final RegistryObject<BlockEntityType<MachineBlockEntity>> MACHINE = TYPES.register("machine",
            () -> BlockEntityType.Builder.m_155273_(MachineBlockEntity::new, blocks(ModBlocks.MACHINE_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<GeneratorBlockEntity>> GENERATOR = TYPES.register("generator",
            () -> BlockEntityType.Builder.m_155273_(GeneratorBlockEntity::new, blocks(ModBlocks.GENERATOR_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<PumpBlockEntity>> PUMP = TYPES.register("pump",
            () -> BlockEntityType.Builder.m_155273_(PumpBlockEntity::new, blocks(ModBlocks.PUMP_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<BatteryBlockEntity>> BATTERY = TYPES.register("battery",
            () -> BlockEntityType.Builder.m_155273_(BatteryBlockEntity::new, blocks(ModBlocks.BATTERY_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<ConduitBlockEntity>> CONDUIT = TYPES.register("conduit",
            () -> BlockEntityType.Builder.m_155273_(ConduitBlockEntity::new, blocks(ModBlocks.CONDUIT_BLOCKS)).m_58966_(null));
    /**
     * This entry uses the static factory create instead of a constructor reference, so create must
     * take the same arguments that the constructor references elsewhere in this class take.
     */
    public static final RegistryObject<BlockEntityType<MultiblockControllerBlockEntity>> MULTIBLOCK = TYPES.register("multiblock",
            () -> BlockEntityType.Builder.m_155273_(MultiblockControllerBlockEntity::create, blocks(ModBlocks.MULTIBLOCK_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<PortBlockEntity>> PORT = TYPES.register("port",
            () -> BlockEntityType.Builder.m_155273_(PortBlockEntity::new, blocks(ModBlocks.PORT_BLOCKS)).m_58966_(null));
    /**
     * The registry name "void_rift" differs from the constant name RIFT. Saved worlds store block
     * entities by this id, so renaming the string would leave existing rift block entities
     * unrecognised.
     */
    public static final RegistryObject<BlockEntityType<RiftBlockEntity>> RIFT = TYPES.register("void_rift",
            () -> BlockEntityType.Builder.m_155273_(RiftBlockEntity::new, ModBlocks.VOID_RIFT.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RiftEmitterBlockEntity>> EMITTER = TYPES.register("void_infusion_laser",
            () -> BlockEntityType.Builder.m_155273_(RiftEmitterBlockEntity::new, blocks(ModBlocks.EMITTER_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<HydroExtractorBlockEntity>> EXTRACTOR = TYPES.register("hydro_extractor",
            () -> BlockEntityType.Builder.m_155273_(HydroExtractorBlockEntity::new, blocks(ModBlocks.EXTRACTOR_BLOCKS)).m_58966_(null));
    public static final RegistryObject<BlockEntityType<WirelessBlockEntity>> WIRELESS = TYPES.register("wireless",
            () -> BlockEntityType.Builder.m_155273_(WirelessBlockEntity::new, blocks(ModBlocks.WIRELESS_BLOCKS)).m_58966_(null));
    /**
     * This entry binds a single block, ModBlocks.COMPUTER, rather than a list, and its get() fails
     * if that block is not registered yet.
     */
    public static final RegistryObject<BlockEntityType<ComputerBlockEntity>> COMPUTER = TYPES.register("computer",
            () -> BlockEntityType.Builder.m_155273_(ComputerBlockEntity::new, ModBlocks.COMPUTER.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RouterBlockEntity>> ROUTER = TYPES.register("wifi_router",
            () -> BlockEntityType.Builder.m_155273_(RouterBlockEntity::new, blocks(ModBlocks.ROUTER_BLOCKS)).m_58966_(null));

    /**
     * The class only holds static constants and is never instantiated.
     */
    private ModBlockEntities() {}

    /**
     * Resolves each block handle into a Block array in list order. For example, a list of three
     * handles gives a Block[3]. Each get() runs only when the enclosing supplier runs, never at
     * class load.
     */
    private static Block[] blocks(List<? extends RegistryObject<? extends Block>> list) {
        return list.stream().map(RegistryObject::get).toArray(Block[]::new);
    }

    /**
     * Call this once with the mod event bus, before the registry events fire. Otherwise no type is
     * registered and get() on any of the constants above fails.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
