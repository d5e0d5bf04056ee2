/*
 * Declares every item of the mod in one deferred register and, through the private register
 * helper, appends each holder to the ALL list in declaration order. Most items are plain ModItem
 * instances built from fresh default properties; others chain calls on their properties or on the
 * new item, or use dedicated item classes. The static block at the end runs after every field
 * initialiser because it comes last in the source, so the fields it reads already hold their
 * holders. That block adds one block item per entry of ModBlocks.ALL and records world transforms
 * that turn one item into another under quench, lava, blue ice or lightning modes. register must
 * receive the mod event bus.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.item.DebugToolItem;
import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.item.EmptyCellItem;
import fr.talveno.deltatech.item.EnergyMeterItem;
import fr.talveno.deltatech.item.HammerItem;
import fr.talveno.deltatech.item.LinkCardItem;
import fr.talveno.deltatech.item.ManualItem;
import fr.talveno.deltatech.item.ModItem;
import fr.talveno.deltatech.item.TransformItem;
import fr.talveno.deltatech.item.WrenchItem;
import fr.talveno.deltatech.world.WorldTransforms;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");

    /**
     * Holds every holder created through register, item fields first and block items last. It
     * stores holders, so it can be iterated before the items themselves exist, but calling get on
     * an entry works only after the item registry has been filled.
     */
    public static final List<RegistryObject<? extends Item>> ALL = new ArrayList<>();

    // --- Matières brutes ---------------------------------------------
    public static final RegistryObject<Item> RAW_TIN = simple("raw_tin");
    /**
     * Fields declared with simple get a ModItem with default properties. Any item needing extra
     * properties, a special class or a chained call goes through register with its own supplier.
     */
    public static final RegistryObject<Item> RAW_TUNGSTEN = simple("raw_tungsten");
    // --- Uranium ------------------------------------------------------
    public static final RegistryObject<Item> URANIUM = simple("uranium");
    /**
     * Rarity is chosen per item by passing a Rarity constant to m_41497_ on the properties before
     * the item is built.
     */
    public static final RegistryObject<Item> ENRICHED_URANIUM =
            register("enriched_uranium", () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)));
    /**
     * glint() is called on the constructed ModItem, not on the properties, and its return value is
     * what the supplier hands to the registry.
     */
    public static final RegistryObject<Item> IMPROVED_URANIUM =
            register("improved_uranium", () -> new ModItem(props().m_41497_(Rarity.RARE)).glint());

    // --- Lingots ------------------------------------------------------
    public static final RegistryObject<Item> TIN_INGOT = simple("tin_ingot");
    public static final RegistryObject<Item> BRONZE_INGOT = simple("bronze_ingot");
    public static final RegistryObject<Item> STEEL_INGOT = simple("steel_ingot");
    public static final RegistryObject<Item> TEMPERED_STEEL_INGOT = simple("tempered_steel_ingot");
    public static final RegistryObject<Item> TUNGSTEN_INGOT = simple("tungsten_ingot");
    public static final RegistryObject<Item> DELTA_ALLOY_INGOT =
            register("delta_alloy_ingot", () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)));
    /**
     * Property calls chain, so this item passes Rarity.EPIC to m_41497_ and then also calls
     * m_41486_ on the same properties object.
     */
    public static final RegistryObject<Item> STELLAR_ALLOY_INGOT =
            register("stellar_alloy_ingot",
                    () -> new ModItem(props().m_41497_(Rarity.EPIC).m_41486_()).glint());

    // --- Lingots chauds : trempe -> lingot froid ----------------------
    public static final RegistryObject<Item> HOT_STEEL_INGOT = hot("hot_steel_ingot");
    /**
     * Each hot ingot is the input of a QUENCH transform in the static block, and that transform
     * yields the matching cold ingot declared above.
     */
    public static final RegistryObject<Item> HOT_TEMPERED_STEEL_INGOT = hot("hot_tempered_steel_ingot");
    public static final RegistryObject<Item> HOT_TUNGSTEN_INGOT = hot("hot_tungsten_ingot");
    public static final RegistryObject<Item> HOT_DELTA_ALLOY_INGOT = hot("hot_delta_alloy_ingot");
    public static final RegistryObject<Item> HOT_STELLAR_ALLOY_INGOT = hot("hot_stellar_alloy_ingot");

    // --- Transformations d'objet dans le monde ------------------------
    public static final RegistryObject<Item> DELTA_ALLOY_BLEND =
            register("delta_alloy_blend", () -> new TransformItem(props().m_41486_(), false));

    // --- Poudres ------------------------------------------------------
    public static final RegistryObject<Item> IRON_DUST = simple("iron_dust");
    public static final RegistryObject<Item> GOLD_DUST = simple("gold_dust");
    public static final RegistryObject<Item> COPPER_DUST = simple("copper_dust");
    public static final RegistryObject<Item> TIN_DUST = simple("tin_dust");
    public static final RegistryObject<Item> TUNGSTEN_DUST = simple("tungsten_dust");
    /**
     * The burnTime value set here is 1600, a third of compacted coal's 4800.
     */
    public static final RegistryObject<Item> COAL_DUST =
            register("coal_dust", () -> new ModItem(props()).burnTime(1600));
    public static final RegistryObject<Item> DIAMOND_DUST = simple("diamond_dust");

    // --- Plaques ------------------------------------------------------
    public static final RegistryObject<Item> IRON_PLATE = simple("iron_plate");
    public static final RegistryObject<Item> COPPER_PLATE = simple("copper_plate");
    public static final RegistryObject<Item> TIN_PLATE = simple("tin_plate");
    public static final RegistryObject<Item> BRONZE_PLATE = simple("bronze_plate");
    public static final RegistryObject<Item> STEEL_PLATE = simple("steel_plate");
    public static final RegistryObject<Item> TEMPERED_STEEL_PLATE = simple("tempered_steel_plate");
    public static final RegistryObject<Item> TUNGSTEN_PLATE = simple("tungsten_plate");
    public static final RegistryObject<Item> DELTA_ALLOY_PLATE = simple("delta_alloy_plate");
    public static final RegistryObject<Item> STELLAR_ALLOY_PLATE =
            register("stellar_alloy_plate",
                    () -> new ModItem(props().m_41497_(Rarity.EPIC).m_41486_()).glint());

    // --- Fils ---------------------------------------------------------
    public static final RegistryObject<Item> COPPER_WIRE = simple("copper_wire");
    public static final RegistryObject<Item> GOLD_WIRE = simple("gold_wire");
    public static final RegistryObject<Item> TUNGSTEN_WIRE = simple("tungsten_wire");

    // --- Composites ---------------------------------------------------
    public static final RegistryObject<Item> CARBON = simple("carbon");
    public static final RegistryObject<Item> LIGHTENED_CARBON = simple("lightened_carbon");
    /**
     * The value 4800 is three times coal dust's 1600.
     */
    public static final RegistryObject<Item> COMPACTED_COAL =
            register("compacted_coal", () -> new ModItem(props()).burnTime(4800));
    public static final RegistryObject<Item> CARBON_FIBER = simple("carbon_fiber");
    public static final RegistryObject<Item> TEFLON = simple("teflon");

    // --- Circuits -----------------------------------------------------
    public static final RegistryObject<Item> SILICON = simple("silicon");
    public static final RegistryObject<Item> SILICON_WAFER = simple("silicon_wafer");
    public static final RegistryObject<Item> ETCHED_WAFER = simple("etched_wafer");
    public static final RegistryObject<Item> BASIC_CIRCUIT = simple("basic_circuit");
    public static final RegistryObject<Item> ADVANCED_CIRCUIT =
            register("advanced_circuit", () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> ELITE_CIRCUIT =
            register("elite_circuit", () -> new ModItem(props().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> QUANTUM_CIRCUIT =
            register("quantum_circuit", () -> new ModItem(props().m_41497_(Rarity.EPIC)).glint());

    // --- Composants mécaniques ----------------------------------------
    public static final RegistryObject<Item> COPPER_COIL = simple("copper_coil");
    public static final RegistryObject<Item> TUNGSTEN_COIL = simple("tungsten_coil");
    public static final RegistryObject<Item> ELECTRIC_MOTOR = simple("electric_motor");
    public static final RegistryObject<Item> HEAT_SINK = simple("heat_sink");
    public static final RegistryObject<Item> HIGH_SPEED_CONNECTOR =
            register("high_speed_connector", () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> LASER_LENS = simple("laser_lens");

    // --- Châssis des machines -----------------------------------------
    public static final RegistryObject<Item> BASIC_MACHINE_FRAME = simple("basic_machine_frame");
    public static final RegistryObject<Item> ADVANCED_MACHINE_FRAME = simple("advanced_machine_frame");
    public static final RegistryObject<Item> REINFORCED_MACHINE_FRAME =
            register("reinforced_machine_frame", () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> TEMPORAL_MACHINE_FRAME =
            register("temporal_machine_frame",
                    () -> new ModItem(props().m_41497_(Rarity.EPIC)).glint());

    // --- Cellules -----------------------------------------------------
    public static final RegistryObject<Item> EMPTY_CELL =
            register("empty_cell", () -> new EmptyCellItem(props()));
    /**
     * Built as a TransformItem with the flag set to false. It is the input of the BLUE_ICE
     * transform in the static block, which turns it into COOLANT_CELL.
     */
    public static final RegistryObject<Item> WATER_CELL =
            register("water_cell", () -> new TransformItem(props(), false));
    /**
     * Output of the BLUE_ICE transform whose input is WATER_CELL.
     */
    public static final RegistryObject<Item> COOLANT_CELL = simple("coolant_cell");
    public static final RegistryObject<Item> DARK_MATTER_CELL =
            register("dark_matter_cell",
                    () -> new ModItem(props().m_41497_(Rarity.EPIC).m_41486_()).glint());
    public static final RegistryObject<Item> FUSION_PELLET =
            register("fusion_pellet", () -> new ModItem(props().m_41497_(Rarity.RARE)).glint());

    // --- Combustible nucléaire ----------------------------------------
    public static final RegistryObject<Item> URANIUM_FUEL_ROD =
            register("uranium_fuel_rod", () -> new ModItem(props().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    /**
     * Like the uranium fuel rod, this passes 16 to m_41487_ but sets no rarity.
     */
    public static final RegistryObject<Item> DEPLETED_FUEL_ROD =
            register("depleted_fuel_rod", () -> new ModItem(props().m_41487_(16)));

    // --- Cristaux -----------------------------------------------------
    public static final RegistryObject<Item> UNSTABLE_OSCILLATING_CRYSTAL =
            register("unstable_oscillating_crystal",
                    () -> new ModItem(props().m_41497_(Rarity.UNCOMMON)).glint());
    /**
     * Uses TransformItem rather than ModItem because it is the input of the LIGHTNING transform in
     * the static block, which produces RESONANT_CRYSTAL.
     */
    public static final RegistryObject<Item> STABLE_OSCILLATING_CRYSTAL =
            register("stable_oscillating_crystal",
                    () -> new TransformItem(props().m_41497_(Rarity.RARE).m_41486_(), false).glint());
    /**
     * Output of the LIGHTNING transform that starts from STABLE_OSCILLATING_CRYSTAL.
     */
    public static final RegistryObject<Item> RESONANT_CRYSTAL =
            register("resonant_crystal",
                    () -> new ModItem(props().m_41497_(Rarity.RARE).m_41486_()).glint());
    public static final RegistryObject<Item> CRYSTAL_SHARDS = simple("crystal_shards");
    public static final RegistryObject<Item> TEMPORAL_CRYSTAL =
            register("temporal_crystal",
                    () -> new ModItem(props().m_41497_(Rarity.EPIC).m_41486_()).glint());

    // --- Matière ------------------------------------------------------
    public static final RegistryObject<Item> STRANGE_MATTER =
            register("strange_matter", () -> new ModItem(props().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> EXCITED_MATTER =
            register("excited_matter", () -> new ModItem(props().m_41497_(Rarity.EPIC)).glint());
    public static final RegistryObject<Item> SPACE_TIME_FRAGMENT =
            register("space_time_fragment", () -> new ModItem(props().m_41497_(Rarity.RARE)).glint());

    // --- Exploration spatiale -----------------------------------------
    public static final RegistryObject<Item> HEAVY_ROCKET =
            register("heavy_rocket", () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> ROCKET_FUEL =
            register("rocket_fuel",
                    () -> new ModItem(props().m_41487_(16).m_41497_(Rarity.RARE)).glint());
    public static final RegistryObject<Item> SOLAR_MIRROR_SEGMENT =
            register("solar_mirror_segment", () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> HEAT_SHIELD_PANEL =
            register("heat_shield_panel", () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> STATION_HABITAT_CORE =
            register("station_habitat_core",
                    () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.EPIC)).glint());

    // --- Orbital ------------------------------------------------------
    public static final RegistryObject<Item> ORBITAL_FOCUSING_LENS =
            register("orbital_focusing_lens",
                    () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.EPIC)).glint());

    // --- Nether -------------------------------------------------------
    public static final RegistryObject<Item> VOID_SHARD =
            register("void_shard", () -> new ModItem(props().m_41497_(Rarity.RARE)).glint());
    public static final RegistryObject<Item> QUANTUM_VOID_ESSENCE =
            register("quantum_void_essence", () -> new ModItem(props().m_41497_(Rarity.EPIC)).glint());
    public static final RegistryObject<Item> HELLFORGED_PLATE =
            register("hellforged_plate",
                    () -> new ModItem(props().m_41497_(Rarity.UNCOMMON).m_41486_()));
    public static final RegistryObject<Item> QUANTUM_FIELD_EMITTER =
            register("quantum_field_emitter", () -> new ModItem(props().m_41497_(Rarity.RARE)));

    // --- Outillage de construction ------------------------------------
    public static final RegistryObject<Item> LINK_CARD =
            register("link_card",
                    () -> new LinkCardItem(props().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> DELTA_MANUAL =
            register("delta_manual", () -> new ManualItem(props().m_41487_(1)));
    public static final RegistryObject<Item> STRUCTURE_PROJECTOR =
            register("structure_projector",
                    () -> new ModItem(props().m_41487_(1).m_41497_(Rarity.UNCOMMON)));
    // Outil de debug.
    public static final RegistryObject<Item> DEBUG_TOOL =
            register("debug_tool",
                    () -> new DebugToolItem(props().m_41487_(1).m_41497_(Rarity.EPIC)));

    // --- Outils de construction/démontage -----------------------------
    public static final RegistryObject<Item> HAMMER =
            register("hammer", () -> new HammerItem(props().m_41503_(128)));
    /**
     * Gets its behaviour from WrenchItem and passes 1 to m_41487_, as do the other single-unit
     * tools here.
     */
    public static final RegistryObject<Item> WRENCH =
            register("wrench", () -> new WrenchItem(props().m_41487_(1)));

    // --- Diagnostic ---------------------------------------------------
    public static final RegistryObject<Item> ENERGY_METER =
            register("energy_meter", () -> new EnergyMeterItem(props().m_41487_(1)));

    /**
     * The class holds only static registrations, so it is never instantiated.
     */
    private ModItems() {
    }

    /**
     * Returns a new Properties object on every call, so calls chained for one item never carry
     * over to another. Sharing a single instance would make later items inherit settings such as
     * rarity from earlier ones.
     */
    private static Item.Properties props() {
        return new Item.Properties();
    }

    /**
     * Shortcut for a ModItem with default properties and no chained calls on the item.
     */
    private static RegistryObject<Item> simple(String id) {
        return register(id, () -> new ModItem(props()));
    }

    /**
     * The five hot ingots share this recipe: a TransformItem with the flag set to true, whereas
     * every other TransformItem in this class passes false, plus Rarity.UNCOMMON and m_41486_.
     */
    private static RegistryObject<Item> hot(String id) {
        return register(id, () -> new TransformItem(props().m_41486_()
                .m_41497_(Rarity.UNCOMMON), true));
    }

    /**
     * ITEMS.register returns a holder whose value the supplier creates later, when the registry
     * fills. Recording the holder in ALL here is why every item, block items included, appears in
     * that list. Block item names come from block ids, so an item above with the same id as a
     * block would collide in this one register.
     */
    private static RegistryObject<Item> register(String id, Supplier<? extends Item> supplier) {
        RegistryObject<Item> object = ITEMS.register(id, supplier);
        ALL.add(object);
        return object;
    }

    /**
     * Attaches ITEMS to the bus. This overload shares its name with the private helper but takes
     * the bus instead of an id and supplier.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    // --- Objets des blocs et transformations dans le monde ------------
    static {
        // The item name is the m_135815_ value of the block's registry id. block.get() stays
        // inside the supplier because the blocks do not exist yet while this class initialises,
        // and calling it eagerly would fail. The loop relies on ModBlocks.ALL already holding its
        // holders when this block runs.
        for (RegistryObject<? extends Block> block : ModBlocks.ALL) {
            register(block.getId().m_135815_(), () -> new DeltaBlockItem(block.get(), props()));
        }

        // trempe : lingot chaud -> lingot froid
        WorldTransforms.add(
                WorldTransforms.Mode.QUENCH, HOT_STEEL_INGOT, STEEL_INGOT, 40);
        // The last argument differs for each pair and rises with the metal, from 40 for steel up
        // to 100 for stellar alloy.
        WorldTransforms.add(
                WorldTransforms.Mode.QUENCH, HOT_TEMPERED_STEEL_INGOT, TEMPERED_STEEL_INGOT, 60);
        WorldTransforms.add(
                WorldTransforms.Mode.QUENCH, HOT_TUNGSTEN_INGOT, TUNGSTEN_INGOT, 80);
        // This quench is the second step of a chain: the LAVA transform below turns
        // DELTA_ALLOY_BLEND into HOT_DELTA_ALLOY_INGOT, and this entry then turns that hot ingot
        // into DELTA_ALLOY_INGOT.
        WorldTransforms.add(
                WorldTransforms.Mode.QUENCH, HOT_DELTA_ALLOY_INGOT, DELTA_ALLOY_INGOT, 60);
        // Stellar alloy takes the highest value among the quench entries, 100, the same value used
        // by the lava and blue ice entries. The lightning entry uses 1.
        WorldTransforms.add(
                WorldTransforms.Mode.QUENCH, HOT_STELLAR_ALLOY_INGOT, STELLAR_ALLOY_INGOT, 100);
        // alliage delta dans la lave -> lingot chaud
        WorldTransforms.add(
                WorldTransforms.Mode.LAVA, DELTA_ALLOY_BLEND, HOT_DELTA_ALLOY_INGOT, 100);
        // cellule d'eau sur de la glace bleue -> coolant cell
        WorldTransforms.add(
                WorldTransforms.Mode.BLUE_ICE, WATER_CELL, COOLANT_CELL, 100);
        // cristal oscillant stable frappé par la foudre -> cristal résonant
        WorldTransforms.add(
                WorldTransforms.Mode.LIGHTNING, STABLE_OSCILLATING_CRYSTAL,
                RESONANT_CRYSTAL, 1);
    }
}
