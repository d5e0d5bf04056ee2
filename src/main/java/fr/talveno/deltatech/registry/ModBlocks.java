/*
 * Declares all of the mod's blocks as deferred entries in one Forge DeferredRegister. They are
 * queued while the class initializes, and each supplier runs only after register(IEventBus)
 * attaches BLOCKS to the mod bus and the block registry event fires. Every entry goes through the
 * private register helper, which also appends it to ALL, so ALL follows the textual order of the
 * field initializers and static blocks. The static blocks loop over the Tier, MachineKind and
 * ConduitKind enums and sort the handles into family lists and the MACHINES map. Shared property
 * chains come from the ore, metal, machine and conduit helpers.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.Tier;
import fr.talveno.deltatech.chronal.CradleBlock;
import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.computer.ComputerBlock;
import fr.talveno.deltatech.computer.RouterBlock;
import fr.talveno.deltatech.conduit.ConduitBlock;
import fr.talveno.deltatech.conduit.ConduitKind;
import fr.talveno.deltatech.generator.GeneratorKind;
import fr.talveno.deltatech.ignis.MagmaOrbBlock;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.multiblock.CasingBlock;
import fr.talveno.deltatech.multiblock.FormableGlassBlock;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.multiblock.PortBlock;
import fr.talveno.deltatech.voidrift.RiftBlock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All block registrations of the mod. */
public final class ModBlocks {

    /**
     * Static fields and static blocks initialize top to bottom, so this and ALL must stay above
     * the first block field; otherwise register would dereference a field that is still null.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "deltatech");

    /** Every block registered through {@link #register(String, Supplier)}, in registration order. */
    public static final List<RegistryObject<? extends Block>> ALL = new ArrayList<>();

    /**
     * These lists are filled only by the static blocks further down, so they are complete once the
     * class has initialized, but RegistryObject.get on their entries only works after the block
     * registry event.
     */
    public static final List<RegistryObject<DeltaEntityBlock>> MACHINE_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<DeltaEntityBlock>> GENERATOR_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<DeltaEntityBlock>> PUMP_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<DeltaEntityBlock>> BATTERY_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<ConduitBlock>> CONDUIT_BLOCKS = new ArrayList<>();
    /**
     * Holds the same handles as MACHINE_BLOCKS, one per MachineKind constant, filled by the
     * MachineKind loop.
     */
    public static final Map<MachineKind, RegistryObject<DeltaEntityBlock>> MACHINES =
            new EnumMap<>(MachineKind.class);

    /**
     * Only queues the supplier; the block object is built later, during the registry event. A name
     * already queued makes BLOCKS.register throw, so names generated from enum ids must stay
     * unique across all loops.
     */
    private static <T extends Block> RegistryObject<T> register(String name, Supplier<T> sup) {
        RegistryObject<T> block = BLOCKS.register(name, sup);
        ALL.add(block);
        return block;
    }

    /**
     * The caller's strength is passed first to m_60913_ with a fixed second value of 3.0F, and
     * m_60999_ is always chained; callers may append more calls to the returned chain, as
     * URANIUM_ORE does.
     */
    private static BlockBehaviour.Properties ore(MapColor color, float strength, SoundType sound) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60913_(strength, 3.0F).m_60999_().m_60918_(sound);
    }

    /**
     * Same shape as ore but with a fixed 6.0F second value and a fixed SoundType; most storage
     * blocks and casings start here, for example STELLAR_ALLOY_BLOCK then appends m_60953_(s ->
     * 10).
     */
    private static BlockBehaviour.Properties metal(MapColor color, float strength) {
        return BlockBehaviour.Properties.m_284310_().m_284180_(color).m_60913_(strength, 6.0F).m_60999_().m_60918_(SoundType.f_56743_);
    }

    // ---------------- Tin ----------------
    public static final RegistryObject<Block> TIN_ORE = register("tin_ore",
            () -> new Block(ore(MapColor.f_283947_, 3.0F, SoundType.f_56742_)));
    /**
     * Deepslate variants take a higher strength than their stone counterparts: 4.5F against 3.0F
     * for tin, and 5.0F against 3.5F for tungsten.
     */
    public static final RegistryObject<Block> DEEPSLATE_TIN_ORE = register("deepslate_tin_ore",
            () -> new Block(ore(MapColor.f_283875_, 4.5F, SoundType.f_154677_)));

    // ---------------- Tungsten ----------------
    public static final RegistryObject<Block> TUNGSTEN_ORE = register("tungsten_ore",
            () -> new Block(ore(MapColor.f_283947_, 3.5F, SoundType.f_56742_)));
    public static final RegistryObject<Block> DEEPSLATE_TUNGSTEN_ORE = register("deepslate_tungsten_ore",
            () -> new Block(ore(MapColor.f_283875_, 5.0F, SoundType.f_154677_)));

    // ---------------- Uranium (slight glow) ----------------
    public static final RegistryObject<Block> URANIUM_ORE = register("uranium_ore",
            () -> new Block(ore(MapColor.f_283916_, 5.0F, SoundType.f_154677_)
                    .m_60953_(s -> 6)));

    // ---------------- Material blocks ----------------
    public static final RegistryObject<Block> TIN_BLOCK = register("tin_block",
            () -> new Block(metal(MapColor.f_283779_, 5.0F)));
    /**
     * Strength rises along the material line: 5.0F for tin and bronze, 7.0F for steel, 9.0F for
     * tungsten, 10.0F for delta alloy and 15.0F for stellar alloy.
     */
    public static final RegistryObject<Block> BRONZE_BLOCK = register("bronze_block",
            () -> new Block(metal(MapColor.f_283750_, 5.0F)));
    public static final RegistryObject<Block> STEEL_BLOCK = register("steel_block",
            () -> new Block(metal(MapColor.f_283818_, 7.0F)));
    public static final RegistryObject<Block> TUNGSTEN_BLOCK = register("tungsten_block",
            () -> new Block(metal(MapColor.f_283927_, 9.0F)));
    public static final RegistryObject<Block> DELTA_ALLOY_BLOCK = register("delta_alloy_block",
            () -> new Block(metal(MapColor.f_283772_, 10.0F)));
    public static final RegistryObject<Block> STELLAR_ALLOY_BLOCK = register("stellar_alloy_block",
            () -> new Block(metal(MapColor.f_283889_, 15.0F).m_60953_(s -> 10)));

    // ---------------- Multiblock BLOCKS + IO ports ----------------
    public static final List<RegistryObject<DeltaEntityBlock>> MULTIBLOCK_BLOCKS = new ArrayList<>();
    /**
     * These two lists must stay declared above the static block that fills them, because reading a
     * later-declared static field by its simple name inside a static initializer does not compile.
     */
    public static final List<RegistryObject<PortBlock>> PORT_BLOCKS = new ArrayList<>();

    // ---------------- Multiblock casings ----------------
    public static final RegistryObject<Block> HEATPROOF_CASING = register("heatproof_casing",
            () -> new CasingBlock(metal(MapColor.f_283750_, 6.0F)));
    /**
     * The lambda ignores its state argument, so this casing gets the same value, 9, for every
     * state; the other casings chaining m_60953_ below follow the same pattern with their own
     * constants.
     */
    public static final RegistryObject<Block> ARC_HEATING_COIL = register("arc_heating_coil",
            () -> new CasingBlock(metal(MapColor.f_283913_, 6.0F).m_60953_(s -> 9)));
    /**
     * Fusion parts use strength 12.0F, twice the 6.0F of the arc-furnace casing and coil above.
     */
    public static final RegistryObject<Block> FUSION_CASING = register("fusion_casing",
            () -> new CasingBlock(metal(MapColor.f_283889_, 12.0F)));
    public static final RegistryObject<Block> FUSION_CORE = register("fusion_core",
            () -> new CasingBlock(metal(MapColor.f_283772_, 12.0F).m_60953_(s -> 15)));

    /** Glass-like building block for machine windows, built on FormableGlassBlock.
     *  Mobs cannot spawn on it and it is not a redstone conductor, nor does it suffocate or block vision. */
    public static final RegistryObject<Block> REINFORCED_GLASS = register("reinforced_glass",
            () -> new FormableGlassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60913_(4.0F, 12.0F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60922_((state, level, pos, type) -> false)
                    .m_60924_((state, level, pos) -> false).m_60960_((state, level, pos) -> false).m_60971_((state, level, pos) -> false)));

    // Helios launch complex parts
    public static final RegistryObject<Block> LAUNCH_PAD = register("launch_pad",
            () -> new CasingBlock(metal(MapColor.f_283818_, 20.0F)));
    /**
     * This is the only launch-complex part that appends m_60955_ to metal(), the same call the
     * glass, computer and conduit chains use.
     */
    public static final RegistryObject<Block> GANTRY_FRAME = register("gantry_frame",
            () -> new CasingBlock(metal(MapColor.f_283913_, 15.0F).m_60955_()));
    public static final RegistryObject<Block> LAUNCH_RAIL = register("launch_rail",
            () -> new CasingBlock(metal(MapColor.f_283779_, 20.0F).m_60953_(s -> 4)));
    public static final RegistryObject<Block> SUPPORT_STRUT = register("support_strut",
            () -> new CasingBlock(metal(MapColor.f_283832_, 15.0F)));
    public static final RegistryObject<Block> GUIDANCE_ARRAY = register("guidance_array",
            () -> new CasingBlock(metal(MapColor.f_283772_, 30.0F).m_60953_(s -> 12)));

    // Intergalactic heat concentrator parts
    public static final RegistryObject<Block> THERMAL_CASING = register("thermal_casing",
            () -> new CasingBlock(metal(MapColor.f_283750_, 20.0F)));
    public static final RegistryObject<Block> HEAT_EXCHANGER = register("heat_exchanger",
            () -> new CasingBlock(metal(MapColor.f_283913_, 15.0F)));
    public static final RegistryObject<Block> PHOTON_FOCUS = register("photon_focus",
            () -> new CasingBlock(metal(MapColor.f_283757_, 25.0F).m_60953_(s -> 10)));
    public static final RegistryObject<Block> FOCUS_PYLON = register("focus_pylon",
            () -> new CasingBlock(metal(MapColor.f_283757_, 25.0F).m_60953_(s -> 8)));

    // ---------------- Computation ----------------
    public static final List<RegistryObject<DeltaEntityBlock>> EMITTER_BLOCKS = new ArrayList<>();
    /**
     * These lists are filled by the second static block and obey the same declare-before-use rule
     * as the multiblock lists.
     */
    public static final List<RegistryObject<DeltaEntityBlock>> EXTRACTOR_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<DeltaEntityBlock>> WIRELESS_BLOCKS = new ArrayList<>();
    public static final List<RegistryObject<DeltaEntityBlock>> ROUTER_BLOCKS = new ArrayList<>();

    /**
     * The lambda reads ComputerBlock.ON from each state and gives 7 when it is true and 0
     * otherwise, so the value follows the block's state instead of being fixed.
     */
    public static final RegistryObject<Block> COMPUTER = register("computer",
            () -> new ComputerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56743_)
                    .m_60955_()
                    .m_60953_(s -> s.m_61143_(ComputerBlock.ON) ? 7 : 0)));

    // ---------------- Void rift ----------------
    public static final RegistryObject<Block> VOID_RIFT = register("void_rift",
            () -> new RiftBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_).m_60913_(-1.0F, 3_600_000F).m_222994_()
                    .m_60910_().m_60955_().m_60953_(s -> 15).m_60918_(SoundType.f_154654_)));
    /**
     * The inline chain has the same shape as ore(), but with a 9.0F second value and an added
     * m_60953_ that returns 7 for every state.
     */
    public static final RegistryObject<Block> FRACTURED_END_STONE = register("fractured_end_stone",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283761_)
                    .m_60913_(3.0F, 9.0F).m_60999_().m_60953_(s -> 7).m_60918_(SoundType.f_56742_)));

    // ---------------- Quantum casings ----------------
    public static final RegistryObject<Block> QUANTUM_FRAME = register("quantum_frame",
            () -> new CasingBlock(metal(MapColor.f_283889_, 25.0F)));
    public static final RegistryObject<Block> QUANTUM_FIELD_COIL = register("quantum_field_coil",
            () -> new CasingBlock(metal(MapColor.f_283772_, 25.0F).m_60953_(s -> 9)));
    public static final RegistryObject<Block> QUANTUM_SIPHON = register("quantum_siphon",
            () -> new CasingBlock(metal(MapColor.f_283931_, 30.0F).m_60953_(s -> 12)));

    // ---------------- Ignis casings ----------------
    public static final RegistryObject<Block> HELLFORGED_CASING = register("hellforged_casing",
            () -> new CasingBlock(metal(MapColor.f_283820_, 15.0F)));
    /**
     * Among the Ignis casings, only the exchanger chains m_60953_; it returns 8 for every state.
     */
    public static final RegistryObject<Block> PYROCLASTIC_EXCHANGER = register("pyroclastic_exchanger",
            () -> new CasingBlock(metal(MapColor.f_283913_, 15.0F).m_60953_(s -> 8)));
    public static final RegistryObject<Block> HELLFORGED_CHIMNEY = register("hellforged_chimney",
            () -> new CasingBlock(metal(MapColor.f_283927_, 15.0F)));

    // ---------------- Magma orb ----------------
    public static final RegistryObject<Block> MAGMA_ORB = register("magma_orb",
            () -> new MagmaOrbBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283816_)
                    .m_60913_(30.0F, 1200.0F).m_60999_().m_60955_()
                    .m_60953_(s -> 15).m_60918_(SoundType.f_56729_)));

    // ---------------- Stellar receiver ----------------
    public static final RegistryObject<Block> STELLAR_RECEIVER = register("stellar_receiver",
            () -> new CasingBlock(metal(MapColor.f_283832_, 40.0F).m_60953_(s -> 15)));

    // ---------------- Chronal parts ----------------
    public static final RegistryObject<Block> CHRONAL_CASING = register("chronal_casing",
            () -> new CasingBlock(metal(MapColor.f_283772_, 40.0F)));
    public static final RegistryObject<Block> TEMPORAL_STABILIZER = register("temporal_stabilizer",
            () -> new CasingBlock(metal(MapColor.f_283869_, 40.0F).m_60953_(s -> 10)));
    public static final RegistryObject<Block> RIFT_CONDUIT = register("rift_conduit",
            () -> new CasingBlock(metal(MapColor.f_283743_, 40.0F).m_60953_(s -> 8)));
    public static final RegistryObject<Block> PHASE_EMITTER = register("phase_emitter",
            () -> new CasingBlock(metal(MapColor.f_283821_, 50.0F).m_60953_(s -> 14)));
    /**
     * The value depends on CradleBlock.LOADED, 12 when it is set and 3 otherwise, and m_60955_ is
     * chained after metal() as on GANTRY_FRAME.
     */
    public static final RegistryObject<Block> CRYSTAL_CRADLE = register("crystal_cradle",
            () -> new CradleBlock(metal(MapColor.f_283772_, 50.0F)
                    .m_60955_().m_60953_(s -> s.m_61143_(CradleBlock.LOADED) ? 12 : 3)));

    static {
        // This block runs after all the field initializers above, so the controllers and ports
        // land in ALL after the chronal parts and before the computation blocks. Each controller
        // passes its MultiblockKind and an ACTIVE-dependent value, for example 13 when active and
        // 0 when idle for the arc furnace.
        MULTIBLOCK_BLOCKS.add(register("industrial_arc_furnace", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 13 : 0),
                MultiblockKind.INDUSTRIAL_ARC_FURNACE)));
        MULTIBLOCK_BLOCKS.add(register("fusion_reactor", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 3),
                MultiblockKind.FUSION_REACTOR)));
        // The three ports share machine() and differ only in PortBlock.Kind; they sit between the
        // controllers in ALL but are kept apart in PORT_BLOCKS.
        PORT_BLOCKS.add(register("energy_port", () -> new PortBlock(machine(), PortBlock.Kind.ENERGY)));
        PORT_BLOCKS.add(register("item_port", () -> new PortBlock(machine(), PortBlock.Kind.ITEM)));
        PORT_BLOCKS.add(register("fluid_port", () -> new PortBlock(machine(), PortBlock.Kind.FLUID)));
        MULTIBLOCK_BLOCKS.add(register("helios_launch_complex", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 6),
                MultiblockKind.HELIOS_LAUNCH_COMPLEX)));
        MULTIBLOCK_BLOCKS.add(register("intergalactic_heat_concentrator", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 6),
                MultiblockKind.INTERGALACTIC_HEAT_CONCENTRATOR)));
        MULTIBLOCK_BLOCKS.add(register("quantum_singularity_cage", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 5),
                MultiblockKind.QUANTUM_SINGULARITY_CAGE)));
        MULTIBLOCK_BLOCKS.add(register("ignis_magmatic_boiler", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 6),
                MultiblockKind.IGNIS_MAGMATIC_BOILER)));
        // m_60913_ is called again after machine(), so its 50.0F and 3600.0F pair takes the place
        // of the 3.5F and 8.0F that machine() set.
        MULTIBLOCK_BLOCKS.add(register("chronal_rift_engine", () -> new DeltaEntityBlock(
                machine().m_60913_(50.0F, 3600.0F)
                        .m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 6),
                MultiblockKind.CHRONAL_RIFT_ENGINE)));
    }

    static {
        // Computation blocks pass a Family constant and null for the three trailing arguments,
        // which other families fill with a MachineKind, a GeneratorKind and a Tier.
        EMITTER_BLOCKS.add(register("void_infusion_laser", () -> new DeltaEntityBlock(machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 14 : 3), DeltaEntityBlock.Family.EMITTER, null, null, null)));
        // RouterBlock is built from its own inline chain instead of machine(); its value reads
        // DeltaEntityBlock.ACTIVE, giving 5 when true and 0 otherwise.
        ROUTER_BLOCKS.add(register("wifi_router", () -> new RouterBlock(
                BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(2.0F, 6.0F)
                        .m_60918_(SoundType.f_56743_).m_60955_()
                        .m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 5 : 0))));
        // Transmitter and receiver share identical properties, 13 when active and 4 otherwise, and
        // differ only in Family.
        WIRELESS_BLOCKS.add(register("wireless_transmitter", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 13 : 4),
                DeltaEntityBlock.Family.TRANSMITTER, null, null, null)));
        WIRELESS_BLOCKS.add(register("wireless_receiver", () -> new DeltaEntityBlock(
                machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 13 : 4),
                DeltaEntityBlock.Family.RECEIVER, null, null, null)));
        // The extractor uses machine() unchanged and has no state-dependent value.
        EXTRACTOR_BLOCKS.add(register("hydro_extractor", () -> new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.EXTRACTOR, null, null, null)));
    }

    static {
        // One block per MachineKind, in enum order, is registered under kind.id. The enhanced-for
        // variable is effectively final in each iteration, so each supplier captures its own kind
        // rather than the last one.
        for (MachineKind kind : MachineKind.values()) {
            RegistryObject<DeltaEntityBlock> reg = register(kind.id, () ->
                    new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.MACHINE, kind, null, null));
            // The same handle goes into both MACHINES and MACHINE_BLOCKS, so a lookup by kind and
            // an in-order iteration return identical RegistryObjects.
            MACHINES.put(kind, reg);
            MACHINE_BLOCKS.add(reg);
        }
    }

    /**
     * Being a method rather than a field, it can be called from the static blocks above even
     * though it is declared below them; each caller chains onto the result of its own call.
     */
    private static BlockBehaviour.Properties machine() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(3.5F, 8.0F).m_60999_().m_60918_(SoundType.f_56743_);
    }

    /**
     * This preset is used only for conduits. It is lighter than machine(), at 0.8F and 3.0F, skips
     * m_60999_ and adds m_60955_.
     */
    private static BlockBehaviour.Properties conduit() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                .m_60913_(0.8F, 3.0F).m_60918_(SoundType.f_56743_).m_60955_();
    }

    static {
        // Combustion generators for every Tier come first, then solar panels for every Tier, then
        // three untiered generators. With 3 tiers, indices 0 to 2 are combustion, 3 to 5 are
        // solar, and 6 to 8 are fission, turbine and extraterrestrial.
        for (Tier t : Tier.values()) {
            GENERATOR_BLOCKS.add(register(t.id + "_combustion_generator", () ->
                    new DeltaEntityBlock(machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 12 : 0),
                            DeltaEntityBlock.Family.GENERATOR, null, GeneratorKind.COMBUSTION, t)));
        }
        for (Tier t : Tier.values()) {
            GENERATOR_BLOCKS.add(register(t.id + "_solar_panel", () ->
                    new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.GENERATOR,
                            null, GeneratorKind.SOLAR, t)));
        }
        // Untiered generators pass their GeneratorKind directly and null for the Tier argument.
        GENERATOR_BLOCKS.add(register("fission_generator", () ->
                new DeltaEntityBlock(machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 10 : 0),
                        DeltaEntityBlock.Family.GENERATOR, null, GeneratorKind.FISSION, null)));
        GENERATOR_BLOCKS.add(register("steam_turbine", () ->
                new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.GENERATOR, null, GeneratorKind.STEAM_TURBINE, null)));
        GENERATOR_BLOCKS.add(register("extraterrestrial_generator", () ->
                new DeltaEntityBlock(machine().m_60953_(s -> s.m_61143_(DeltaEntityBlock.ACTIVE) ? 15 : 4),
                        DeltaEntityBlock.Family.GENERATOR, null, GeneratorKind.EXTRATERRESTRIAL, null)));
    }

    static {
        // The tiered pumps come first and temporal_pump, with a null tier and a constant 7, is
        // appended after them, so it is always the last PUMP_BLOCKS entry.
        for (Tier t : Tier.values()) {
            PUMP_BLOCKS.add(register(t.id + "_pump", () ->
                    new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.PUMP, null, null, t)));
        }
        PUMP_BLOCKS.add(register("temporal_pump", () ->
                new DeltaEntityBlock(machine().m_60953_(s -> 7),
                        DeltaEntityBlock.Family.PUMP, null, null, null)));
        // One battery is registered per Tier, each named from the tier id plus "_battery", in a
        // list separate from the pumps.
        for (Tier t : Tier.values()) {
            BATTERY_BLOCKS.add(register(t.id + "_battery", () ->
                    new DeltaEntityBlock(machine(), DeltaEntityBlock.Family.BATTERY, null, null, t)));
        }
    }

    static {
        // The nesting is kind-major: for 2 kinds and 3 tiers this gives 6 blocks ordered kind1
        // with tiers 1, 2 and 3, then kind2 with tiers 1, 2 and 3. Each name is tier id,
        // underscore, kind suffix, and both loop variables are captured per iteration.
        for (ConduitKind k : ConduitKind.values()) {
            for (Tier t : Tier.values()) {
                CONDUIT_BLOCKS.add(register(t.id + "_" + k.suffix, () ->
                        new ConduitBlock(conduit(), k, t)));
            }
        }
    }

    private ModBlocks() {}

    /**
     * Calling this forces class initialization, so every static block above has finished queuing
     * entries before BLOCKS is attached; no supplier runs until the bus fires the registry event.
     * It overloads the private register helper by parameter type.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }
}
