/*
 * Declares the mod's single entity type, the void fragment, as a deferred entry that is built only
 * after register(IEventBus) attaches TYPES to the mod event bus.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.voidrift.VoidFragmentEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Custom entity types. */
public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deltatech");

    /**
     * The builder chain runs inside the supplier at registry time. VoidFragmentEntity::new serves
     * as the factory for each instance, and the id passed to m_20712_ matches the registry name.
     */
    public static final RegistryObject<EntityType<VoidFragmentEntity>> VOID_FRAGMENT =
            TYPES.register("void_fragment",
                    () -> EntityType.Builder.<VoidFragmentEntity>m_20704_(VoidFragmentEntity::new, MobCategory.MISC)
                            .m_20699_(1.0F, 1.0F)
                            .m_20702_(32)
                            .m_20717_(1)
                            .m_20719_()
                            .m_20716_()
                            .m_20712_("void_fragment"));

    private ModEntities() {}

    /**
     * This must be called with the mod bus for VOID_FRAGMENT to be registered; until then its
     * get() cannot succeed.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
