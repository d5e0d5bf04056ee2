/*
 * Registers client-only handlers on the mod event bus: the screen for the DELTA menu, tint colours
 * for the computer block and item, renderers for block entities and entities, and the inferno
 * flame particle provider. Each handler is a static method that Forge calls for its event. The
 * class holds no state and cannot be instantiated.
 */
package fr.talveno.deltatech.client;

import fr.talveno.deltatech.computer.ComputerBlockEntity;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModEntities;
import fr.talveno.deltatech.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only registrations dispatched onto the mod event bus on the client. */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen factory is registered inside enqueueWork, so it runs on the main client
        // thread after the setup event rather than during parallel mod loading.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModMenus.DELTA.get(),
                (menu, inventory, title) -> new DeltaScreen(menu, inventory, title)));
    }

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // Tint index 0 takes the computer's stored case colour.
        event.register((state, level, pos, tintIndex) -> {
            // Without a level or position, or for any tint index but 0, the block gets the same
            // fixed colour used when no case colour is stored.
            if (tintIndex != 0 || level == null || pos == null) return 0xD8DCE2;
            BlockEntity be = level.m_7702_(pos);
            // The Case key is checked first, so a computer that never stored a colour falls back
            // to the fixed colour instead of taking whatever a missing entry reads as.
            if (be instanceof ComputerBlockEntity pc && pc.appearance().m_128441_("Case"))
                return pc.appearance().m_128451_("Case");
            return 0xD8DCE2;
        }, ModBlocks.COMPUTER.get());
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // The item has no block entity to read, so tint 0 always shows the fixed colour and other
        // layers get 0xFFFFFF. The block, by contrast, uses the fixed colour for those other
        // layers too.
        event.register((stack, tintIndex) -> tintIndex == 0 ? 0xD8DCE2 : 0xFFFFFF,
                ModBlocks.COMPUTER.get());
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Block entity renderers are bound per block entity type and entity renderers per entity
        // type, each through a constructor reference that Forge calls when it builds the renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.CONDUIT.get(), ConduitRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.MULTIBLOCK.get(), MultiblockRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.RIFT.get(), RiftRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.EMITTER.get(), EmitterRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WIRELESS.get(), WirelessRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.COMPUTER.get(), ComputerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ROUTER.get(), RouterRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_FRAGMENT.get(), VoidFragmentRenderer::new);
        // The weapon entities and the singularity come from other registries but are bound the
        // same way.
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.BREACHING_CHARGE_ENTITY.get(),
                fr.talveno.deltatech.weapon.client.BreachingChargeRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.SEEKER_MISSILE_ENTITY.get(),
                fr.talveno.deltatech.weapon.client.SeekerMissileRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.FLAME_GLOB.get(),
                fr.talveno.deltatech.weapon.client.FlameGlobRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.MISSILE_FRAGMENT.get(),
                fr.talveno.deltatech.weapon.client.FragmentRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.ANTIMATTER_ROUND_ENTITY.get(),
                fr.talveno.deltatech.weapon.client.AntimatterRoundRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.SPACETIME_BREACH.get(),
                fr.talveno.deltatech.weapon.client.BreachRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.DRONE_ENTITY.get(),
                fr.talveno.deltatech.weapon.client.DroneRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.RECON_CAMERA.get(),
                fr.talveno.deltatech.weapon.client.ReconCameraRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.STRIKE_MISSILE.get(),
                fr.talveno.deltatech.weapon.client.StrikeMissileRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.IMPACT_SHOCK.get(),
                fr.talveno.deltatech.weapon.client.ImpactShockRenderer::new);
        event.registerEntityRenderer(fr.talveno.deltatech.chronal.ChronalRegistry.SINGULARITY.get(),
                SingularityRenderer::new);
        // The turret gets a block entity renderer, although it is listed after the entity
        // registrations.
        event.registerBlockEntityRenderer(fr.talveno.deltatech.weapon.ModWeapons.TURRET_BE.get(),
                fr.talveno.deltatech.weapon.client.TurretRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterParticles(net.minecraftforge.client.event.RegisterParticleProvidersEvent event) {
        // The flame particle is registered with a sprite set, so its Provider receives the sprites
        // defined for that particle type.
        event.registerSpriteSet(fr.talveno.deltatech.weapon.ModWeapons.INFERNO_FLAME.get(),
                fr.talveno.deltatech.weapon.client.InfernoFlameParticle.Provider::new);
    }
}
