/*
 * Registers the tactical sounds, items and entity types under the "deltatech" namespace through
 * three deferred registers. Items go through tab, which also records each RegistryObject in
 * ModWeapons.TAB. sound uses one id for both the registry name and the sound location. register
 * hooks the three registers to the given bus and subscribes TacticalEvents to the Forge event bus.
 * Static fields initialize in declaration order, so the DeferredRegister fields must stay above
 * the RegistryObject fields that call register on them.
 */
package fr.talveno.deltatech.tactical;

import fr.talveno.deltatech.item.ModItem;
import fr.talveno.deltatech.weapon.ModWeapons;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class TacticalWeapons {

    private TacticalWeapons() {
    }

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");

    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deltatech");

    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "deltatech");

    /**
     * The id is used for both names, e.g. rifle_shot is registered as rifle_shot with location
     * deltatech:rifle_shot.
     */
    public static final RegistryObject<SoundEvent> RIFLE_SHOT = sound("rifle_shot");
    public static final RegistryObject<SoundEvent> RAIL_CHARGE = sound("rail_charge");
    public static final RegistryObject<SoundEvent> RAIL_FIRE = sound("rail_fire");
    public static final RegistryObject<SoundEvent> GRENADE_BLAST = sound("grenade_blast");
    public static final RegistryObject<SoundEvent> FLASH_BANG = sound("flash_bang");
    public static final RegistryObject<SoundEvent> EAR_RING = sound("ear_ring");
    public static final RegistryObject<SoundEvent> TASER_ZAP = sound("taser_zap");
    public static final RegistryObject<SoundEvent> LAUNCHER_THUMP = sound("launcher_thump");
    public static final RegistryObject<SoundEvent> SMOKE_HISS = sound("smoke_hiss");
    public static final RegistryObject<SoundEvent> PIN_PULL = sound("pin_pull");

    /**
     * The three GrenadeItem entries differ only in their int argument (0, 1, 2); all stack to 16.
     */
    public static final RegistryObject<Item> FRAG_GRENADE = tab("frag_grenade",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), 0));

    public static final RegistryObject<Item> SMOKE_GRENADE = tab("smoke_grenade",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 1));

    public static final RegistryObject<Item> FLASHBANG = tab("flashbang",
            () -> new GrenadeItem(new Item.Properties().m_41487_(16), 2));

    public static final RegistryObject<Item> GRENADE_LAUNCHER = tab("grenade_launcher",
            () -> new GrenadeLauncherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> FLAMETHROWER = tab("flamethrower",
            () -> new FlamethrowerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> RAILGUN = tab("railgun",
            () -> new RailgunItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SNIPER_RIFLE = tab("sniper_rifle",
            () -> new SniperRifleItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> STUN_GUN = tab("stun_gun",
            () -> new StunGunItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * Ammo entries are plain ModItem instances; consume and hasAmmo match them by item. The rail
     * slug stacks to 32 and the cartridge to 64.
     */
    public static final RegistryObject<Item> RAIL_SLUG = tab("rail_slug",
            () -> new ModItem(new Item.Properties().m_41487_(32).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> RIFLE_CARTRIDGE = tab("rifle_cartridge",
            () -> new ModItem(new Item.Properties().m_41487_(64)));

    /**
     * Entity types are registered directly on ENTITIES rather than through tab, so they never
     * enter ModWeapons.TAB.
     */
    public static final RegistryObject<EntityType<GrenadeEntity>> GRENADE = ENTITIES.register("grenade",
            () -> EntityType.Builder.<GrenadeEntity>m_20704_(GrenadeEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20702_(8).m_20717_(1).m_20712_("grenade"));

    public static final RegistryObject<EntityType<SmokeCloudEntity>> SMOKE_CLOUD = ENTITIES.register("smoke_cloud",
            () -> EntityType.Builder.<SmokeCloudEntity>m_20704_(SmokeCloudEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F).m_20702_(10).m_20717_(20).m_20716_().m_20712_("smoke_cloud"));

    /**
     * TacticalFxEntity.spawn builds its entities from this type through FX.get(), so the type must
     * be registered before any effect is spawned.
     */
    public static final RegistryObject<EntityType<TacticalFxEntity>> FX = ENTITIES.register("tactical_fx",
            () -> EntityType.Builder.<TacticalFxEntity>m_20704_(TacticalFxEntity::new, MobCategory.MISC)
                    .m_20699_(0.1F, 0.1F).m_20702_(16).m_20717_(20).m_20716_().m_20698_().m_20712_("tactical_fx"));

    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("deltatech", id)));
    }

    /**
     * TAB receives the RegistryObject handle, not the item, because the supplier only runs when
     * the deferred register fires.
     */
    private static RegistryObject<Item> tab(String id, Supplier<Item> supplier) {
        RegistryObject<Item> obj = ITEMS.register(id, supplier);
        ModWeapons.TAB.add(obj);
        return obj;
    }

    /**
     * TacticalEvents has only static handlers, so the class itself is registered on the Forge bus
     * rather than an instance.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        MinecraftForge.EVENT_BUS.register(TacticalEvents.class);
    }
}
