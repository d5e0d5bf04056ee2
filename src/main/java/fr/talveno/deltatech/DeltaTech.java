/*
 * Boots the mod: its constructor takes the mod-loading event bus and hands it to each content
 * registry in turn, then sets up the two network channels. It adds Create integration only when
 * that mod is present, and subscribes three handlers to the game-wide event bus. All of this
 * happens once, when the loader builds the @Mod instance.
 */
package fr.talveno.deltatech;

import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.chronal.ChronalRegistry;
import fr.talveno.deltatech.compat.create.CreateCompat;
import fr.talveno.deltatech.computer.ComputerNetwork;
import fr.talveno.deltatech.registry.ModBlockEntities;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModEntities;
import fr.talveno.deltatech.registry.ModFluids;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.registry.ModMenus;
import fr.talveno.deltatech.registry.ModRecipes;
import fr.talveno.deltatech.registry.ModStructures;
import fr.talveno.deltatech.registry.ModTabs;
import fr.talveno.deltatech.registry.TabHeaders;
import fr.talveno.deltatech.tactical.TacticalWeapons;
import fr.talveno.deltatech.utility.UtilityRegistry;
import fr.talveno.deltatech.voidrift.RiftEvents;
import fr.talveno.deltatech.weapon.ModWeapons;
import fr.talveno.deltatech.weapon.WeaponNetwork;
import fr.talveno.deltatech.world.CommonEvents;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(DeltaTech.MODID)
public class DeltaTech {
    /**
     * Namespace for the mod's resource ids. AssemblyApi builds every technique id under it, so
     * changing it renames those ids.
     */
    public static final String MODID = "deltatech";

    public DeltaTech() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModFluids.register(bus);
        ModBlocks.register(bus);
        ModItems.register(bus);
        ModBlockEntities.register(bus);
        ModMenus.register(bus);
        ModRecipes.register(bus);
        ModWeapons.register(bus);
        ChronalRegistry.register(bus);
        AssemblyRegistry.register(bus);
        UtilityRegistry.register(bus);
        TacticalWeapons.register(bus);
        TabHeaders.register(bus);
        ModTabs.register(bus);
        ModEntities.register(bus);
        ModStructures.register(bus);
        ComputerNetwork.register();
        WeaponNetwork.register();
        // Checked by mod id while the mod is being built, so CreateCompat.register runs only when
        // a mod with the id create is loaded; otherwise no Create hooks are added.
        if (net.minecraftforge.fml.ModList.get().isLoaded("create")) {
            fr.talveno.deltatech.compat.create.CreateCompat.register(bus);
        }
        // These listeners go on the game-wide Forge bus, not the mod bus, and addListener infers
        // each event type from the handler's parameter.
        MinecraftForge.EVENT_BUS.addListener(CommonEvents::onLightning);
        MinecraftForge.EVENT_BUS.addListener(RiftEvents::onDeath);
        MinecraftForge.EVENT_BUS.addListener(RiftEvents::onLevelTick);
    }
}
