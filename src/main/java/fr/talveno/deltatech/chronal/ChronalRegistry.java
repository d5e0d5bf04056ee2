/*
 * Declares the chronal items and the singularity entity type on deferred registers, routing every
 * item through item() so it is also added to ModItems.ALL. register(bus) attaches these registers
 * and the sound register to the mod event bus. It also adds three CHRONAL world transforms that
 * turn existing mod items into chronal materials, then sets up the packet channel. It is meant to
 * run once, while the mod is being set up.
 */
package fr.talveno.deltatech.chronal;

import fr.talveno.deltatech.item.ModItem;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.world.WorldTransforms;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** All chronal content: materials, the control module, the PC-to-engine cable, the singularity entity. */
public final class ChronalRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES,
            "deltatech");

    public static final RegistryObject<Item> CHRONAL_ALLOY_INGOT = item("chronal_alloy_ingot",
            () -> new ModItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()).glint());
    public static final RegistryObject<Item> DISPLACED_CRYSTAL = item("displaced_crystal",
            () -> new ModItem(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_()).glint());
    public static final RegistryObject<Item> CHRONAL_CIRCUIT = item("chronal_circuit",
            () -> new ModItem(new Item.Properties().m_41497_(Rarity.EPIC)).glint());
    public static final RegistryObject<Item> TEMPORAL_LATTICE = item("temporal_lattice",
            () -> new ModItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> PHASE_INVERTER = item("phase_inverter",
            () -> new ModItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> CONTROL_MODULE = item("chronal_control_module",
            () -> new ControlModuleItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> DATA_CABLE = item("data_cable",
            () -> new DataCableItem(new Item.Properties().m_41487_(16)));

    /**
     * Registered directly on ENTITIES rather than through item(), so it is not part of
     * ModItems.ALL.
     */
    public static final RegistryObject<EntityType<ChronalSingularityEntity>> SINGULARITY = ENTITIES.register(
            "chronal_singularity",
            () -> EntityType.Builder.<ChronalSingularityEntity>m_20704_(ChronalSingularityEntity::new, MobCategory.MISC)
                    .m_20699_(2.0F, 2.0F).m_20702_(32).m_20717_(20).m_20719_()
                    .m_20716_().m_20712_("chronal_singularity"));

    private ChronalRegistry() {
    }

    /**
     * Each item field is created through this helper, which keeps ModItems.ALL in step with the
     * ITEMS register.
     */
    private static RegistryObject<Item> item(String id, Supplier<Item> supplier) {
        RegistryObject<Item> obj = ITEMS.register(id, supplier);
        ModItems.ALL.add(obj);
        return obj;
    }

    /**
     * Both deferred registers and ChronalSounds.SOUNDS must be attached to the bus here, or their
     * RegistryObjects never receive values.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        ChronalSounds.SOUNDS.register(bus);
        // In CHRONAL mode the stellar alloy ingot becomes a chronal alloy ingot, the resonant
        // crystal a displaced crystal, and the quantum circuit a chronal circuit.
        WorldTransforms.add(WorldTransforms.Mode.CHRONAL, ModItems.STELLAR_ALLOY_INGOT, CHRONAL_ALLOY_INGOT, 0);
        WorldTransforms.add(WorldTransforms.Mode.CHRONAL, ModItems.RESONANT_CRYSTAL, DISPLACED_CRYSTAL, 0);
        WorldTransforms.add(WorldTransforms.Mode.CHRONAL, ModItems.QUANTUM_CIRCUIT, CHRONAL_CIRCUIT, 0);
        // The network channel is registered here, so it is set up once together with the content.
        ChronalNetwork.register();
    }
}
