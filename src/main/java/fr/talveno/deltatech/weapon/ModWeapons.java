/*
 * Declares the mod's deferred registers for blocks, block entities, items, entity types, particle
 * types and sound events under the "deltatech" namespace, and fills them through static field
 * initializers that run when the class is loaded. Each entry holds a lazy supplier that Forge runs
 * only after register(bus) has attached the registers to the mod bus and the registry events fire.
 * Items pass through item(), so each one is also appended to TAB in declaration order, and sounds
 * pass through sound(), which builds each event from its id. Several suppliers call get() on other
 * entries (TURRET.get(), and the entity types via the classes that spawn them), so those handles
 * can only be resolved once the registry they point into has been filled.
 */
package fr.talveno.deltatech.weapon;

import fr.talveno.deltatech.item.DeltaBlockItem;
import fr.talveno.deltatech.item.ModItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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

/**
 * Weapon registries: blocks, block entities, items, entities, particles and sounds.
 *   - Breaching Charge & Seeker Launcher
 *   - Swarm Launcher + Micro-Missile
 *   - Antimatter Cannon + Antimatter Round + Spacetime Breach
 *   - Hunter Drone + Recon Camera
 *   - Orbital Uplink
 */
public final class ModWeapons {

    /**
     * Every item field below is registered through item(), so this register and TAB always receive
     * the same set of entries.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "deltatech");
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "deltatech");
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "deltatech");
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "deltatech");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "deltatech");

    /**
     * Filled only as a side effect of item(), so it lists item handles in field order, from
     * BREACHING_CHARGE down to ANTIMATTER_ROUND, and includes the turret's block item. The handles
     * are unresolved until item registration has run, so get() on an element before then fails.
     */
    public static final List<RegistryObject<Item>> TAB = new ArrayList<>();

    // --- Arsenal turret ----------------------------------------------------
    public static final RegistryObject<TurretBlock> TURRET = BLOCKS.register("arsenal_turret",
            () -> new TurretBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_)
                    .m_60913_(5f, 20f).m_60918_(SoundType.f_56725_).m_60999_().m_60955_()));
    /**
     * The supplier calls TURRET.get(), so it may only run after the block registry is filled. The
     * block entity shares the id "arsenal_turret" with the block, which is fine because they live
     * in different registries.
     */
    public static final RegistryObject<BlockEntityType<TurretBlockEntity>> TURRET_BE = BLOCK_ENTITIES.register("arsenal_turret",
            () -> BlockEntityType.Builder.m_155273_(TurretBlockEntity::new, TURRET.get()).m_58966_(null));

    // --- Items -------------------------------------------------------------
    public static final RegistryObject<Item> BREACHING_CHARGE = item("breaching_charge", () ->
            new BreachingChargeItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SEEKER_LAUNCHER = item("seeker_launcher", () ->
            new SeekerLauncherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * A plain ModItem used only as ammo. SeekerLauncherItem.findAmmo matches stacks against
     * SEEKER_MISSILE.get(), so renaming or replacing this entry changes what the launcher accepts.
     */
    public static final RegistryObject<Item> SEEKER_MISSILE = item("seeker_missile", () ->
            new ModItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> SWARM_LAUNCHER = item("swarm_launcher", () ->
            new SwarmLauncherItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * OrbitalUplinkItem requires one of these in the main inventory or the offhand before it will
     * start, unless the player is in creative.
     */
    public static final RegistryObject<Item> MICRO_MISSILE = item("micro_missile", () ->
            new ModItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> ANTIMATTER_CANNON = item("antimatter_cannon", () ->
            new AntimatterCannonItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> HUNTER_DRONE = item("hunter_drone", () ->
            new DroneItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> ORBITAL_UPLINK = item("orbital_uplink", () ->
            new OrbitalUplinkItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Reuses the block's id "arsenal_turret" in the item registry and resolves TURRET.get() inside
     * its supplier, so the block must already be registered when items are built.
     */
    public static final RegistryObject<Item> TURRET_ITEM = item("arsenal_turret", () ->
            new DeltaBlockItem(TURRET.get(), new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * Unlike the other ammo items, glint() is called on the new ModItem, and its result is what
     * the supplier returns as the registered Item.
     */
    public static final RegistryObject<Item> ANTIMATTER_ROUND = item("antimatter_round", () ->
            new ModItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)).glint());

    // --- Entities ----------------------------------------------------------
    public static final RegistryObject<EntityType<BreachingChargeEntity>> BREACHING_CHARGE_ENTITY =
            ENTITIES.register("breaching_charge", () -> EntityType.Builder.<BreachingChargeEntity>m_20704_(
                            BreachingChargeEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.25f).m_20702_(10).m_20717_(10)
                    .m_20719_().m_20712_("breaching_charge"));
    /**
     * The id string appears twice, once as the registry name and once as the argument to the
     * builder's final call. A rename has to change both, or the two will disagree.
     */
    public static final RegistryObject<EntityType<SeekerMissileEntity>> SEEKER_MISSILE_ENTITY =
            ENTITIES.register("seeker_missile", () -> EntityType.Builder.<SeekerMissileEntity>m_20704_(
                            SeekerMissileEntity::new, MobCategory.MISC).m_20699_(0.35f, 0.35f).m_20702_(16).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20716_().m_20712_("seeker_missile"));
    public static final RegistryObject<EntityType<FlameGlobEntity>> FLAME_GLOB =
            ENTITIES.register("flame_glob", () -> EntityType.Builder.<FlameGlobEntity>m_20704_(
                            FlameGlobEntity::new, MobCategory.MISC).m_20699_(0.3f, 0.3f).m_20702_(10).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20716_().m_20712_("flame_glob"));
    public static final RegistryObject<EntityType<MissileFragmentEntity>> MISSILE_FRAGMENT =
            ENTITIES.register("missile_fragment", () -> EntityType.Builder.<MissileFragmentEntity>m_20704_(
                            MissileFragmentEntity::new, MobCategory.MISC).m_20699_(0.2f, 0.2f).m_20702_(8).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20716_().m_20712_("missile_fragment"));
    public static final RegistryObject<EntityType<AntimatterRoundEntity>> ANTIMATTER_ROUND_ENTITY =
            ENTITIES.register("antimatter_round", () -> EntityType.Builder.<AntimatterRoundEntity>m_20704_(
                            AntimatterRoundEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f).m_20702_(16).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20716_().m_20712_("antimatter_round"));
    public static final RegistryObject<EntityType<SpacetimeBreachEntity>> SPACETIME_BREACH =
            ENTITIES.register("spacetime_breach", () -> EntityType.Builder.<SpacetimeBreachEntity>m_20704_(
                            SpacetimeBreachEntity::new, MobCategory.MISC).m_20699_(1f, 1f).m_20702_(16).m_20717_(20)
                    .m_20719_().m_20716_().m_20712_("spacetime_breach"));
    public static final RegistryObject<EntityType<DroneEntity>> DRONE_ENTITY =
            ENTITIES.register("hunter_drone", () -> EntityType.Builder.<DroneEntity>m_20704_(
                            DroneEntity::new, MobCategory.MISC).m_20699_(0.6f, 0.25f).m_20702_(10).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20712_("hunter_drone"));
    /**
     * ReconCameraEntity.create resolves this handle, so cameras can only be created once entity
     * types have been registered.
     */
    public static final RegistryObject<EntityType<ReconCameraEntity>> RECON_CAMERA =
            ENTITIES.register("recon_camera", () -> EntityType.Builder.<ReconCameraEntity>m_20704_(
                            ReconCameraEntity::new, MobCategory.MISC).m_20699_(0.5f, 0.25f).m_20702_(32).m_20717_(1)
                    .m_20719_().m_20716_().m_20712_("recon_camera"));
    public static final RegistryObject<EntityType<StrikeMissileEntity>> STRIKE_MISSILE =
            ENTITIES.register("strike_missile", () -> EntityType.Builder.<StrikeMissileEntity>m_20704_(
                            StrikeMissileEntity::new, MobCategory.MISC).m_20699_(0.3f, 0.3f).m_20702_(32).m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true).m_20719_().m_20716_().m_20712_("strike_missile"));
    public static final RegistryObject<EntityType<ImpactShockEntity>> IMPACT_SHOCK =
            ENTITIES.register("impact_shock", () -> EntityType.Builder.<ImpactShockEntity>m_20704_(
                            ImpactShockEntity::new, MobCategory.MISC).m_20699_(1f, 1f).m_20702_(32).m_20717_(20)
                    .m_20719_().m_20716_().m_20712_("impact_shock"));

    // --- Particles ---------------------------------------------------------
    public static final RegistryObject<SimpleParticleType> INFERNO_FLAME =
            PARTICLES.register("inferno_flame", () -> new SimpleParticleType(false));

    // --- Sounds ------------------------------------------------------------
    public static final RegistryObject<SoundEvent> MISSILE_SCREAM = sound("missile_scream");
    /**
     * Each sound field is one sound() call, so its registry name and its sound location are always
     * the same "deltatech" id.
     */
    public static final RegistryObject<SoundEvent> CHARGE_BEEP = sound("charge_beep");
    public static final RegistryObject<SoundEvent> CHARGE_ARM = sound("charge_arm");
    public static final RegistryObject<SoundEvent> LAUNCHER_FIRE = sound("launcher_fire");
    public static final RegistryObject<SoundEvent> FLAME_ROAR = sound("flame_roar");
    public static final RegistryObject<SoundEvent> THERMAL_BREACH = sound("thermal_breach");
    public static final RegistryObject<SoundEvent> SWARM_FIRE = sound("swarm_fire");
    public static final RegistryObject<SoundEvent> MISSILE_SPLIT = sound("missile_split");
    public static final RegistryObject<SoundEvent> MICRO_BLAST = sound("micro_blast");
    public static final RegistryObject<SoundEvent> ANTIMATTER_FIRE = sound("antimatter_fire");
    public static final RegistryObject<SoundEvent> RIFT_OPEN = sound("rift_open");
    public static final RegistryObject<SoundEvent> RIFT_COLLAPSE = sound("rift_collapse");
    public static final RegistryObject<SoundEvent> DRONE_HUM = sound("drone_hum");
    public static final RegistryObject<SoundEvent> UPLINK_BEEP = sound("uplink_beep");
    public static final RegistryObject<SoundEvent> STRIKE_PULSE = sound("strike_pulse");
    public static final RegistryObject<SoundEvent> SONIC_BOOM = sound("sonic_boom");
    public static final RegistryObject<SoundEvent> STRIKE_IMPACT = sound("strike_impact");
    public static final RegistryObject<SoundEvent> DRONE_DEPLOY = sound("drone_deploy");
    public static final RegistryObject<SoundEvent> DRONE_DIVE = sound("drone_dive");

    /**
     * Only static registry handles live here, so no instance is ever needed.
     */
    private ModWeapons() {
    }

    /**
     * Registers the supplier and records the returned handle in TAB. Returning that same object
     * means the public field and the TAB entry are one handle.
     */
    private static RegistryObject<Item> item(String id, Supplier<Item> supplier) {
        RegistryObject<Item> obj = ITEMS.register(id, supplier);
        TAB.add(obj);
        return obj;
    }

    /**
     * The lambda captures id and builds the event only when the supplier runs. For example,
     * sound("drone_hum") yields the location deltatech:drone_hum, which matches its registry name.
     */
    private static RegistryObject<SoundEvent> sound(String id) {
        return SOUNDS.register(id, () -> SoundEvent.m_262824_(new ResourceLocation("deltatech", id)));
    }

    /**
     * Must be called with the mod event bus before the registry events fire; a register that is
     * never attached gets no entries, and get() on its handles fails. The call order here only
     * sets the order in which listeners are added, and each register is filled when its own
     * registry's event fires.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        BLOCK_ENTITIES.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        PARTICLES.register(bus);
        SOUNDS.register(bus);
    }
}
