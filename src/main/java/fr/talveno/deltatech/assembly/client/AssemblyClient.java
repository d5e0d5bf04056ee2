/*
 * Wires up the client side of the assembly feature when Forge's mod event bus fires on the
 * physical client. Setup registers one mini-game factory for each listed assembly game type, plus
 * a fallback. It also binds the assembly menu type to AssemblyScreen. A separate handler attaches
 * AssemblyTableRenderer to the table's block entity type. Both handlers are static and share no
 * state.
 */
package fr.talveno.deltatech.assembly.client;

import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.api.assembly.client.AssemblyClientApi;
import fr.talveno.deltatech.assembly.AssemblyMenu;
import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.assembly.client.games.CalibrateGame;
import fr.talveno.deltatech.assembly.client.games.CutGame;
import fr.talveno.deltatech.assembly.client.games.FitGame;
import fr.talveno.deltatech.assembly.client.games.HammerGame;
import fr.talveno.deltatech.assembly.client.games.HoldGame;
import fr.talveno.deltatech.assembly.client.games.PolishGame;
import fr.talveno.deltatech.assembly.client.games.PourGame;
import fr.talveno.deltatech.assembly.client.games.RivetGame;
import fr.talveno.deltatech.assembly.client.games.ScrewGame;
import fr.talveno.deltatech.assembly.client.games.SolderGame;
import fr.talveno.deltatech.assembly.client.games.WeldGame;
import fr.talveno.deltatech.assembly.client.games.WireGame;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-side wiring: registers the assembly mini-games, the {@link AssemblyScreen} for the menu
 * and the renderer of the assembly table.
 */
@Mod.EventBusSubscriber(modid = "deltatech", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AssemblyClient {
    /**
     * Holds only static event handlers, so no instance is ever created.
     */
    private AssemblyClient() {
    }

    /**
     * Runs once during client setup; the game registrations below run directly in the handler, not
     * through enqueueWork.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Each call pairs a game-type key with a constructor reference that serves as that game's
        // factory.
        AssemblyClientApi.registerGame(AssemblyApi.WELD, WeldGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.FIT, FitGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.SCREW, ScrewGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.HAMMER, HammerGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.WIRE, WireGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.SOLDER, SolderGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.POLISH, PolishGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.CALIBRATE, CalibrateGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.CUT, CutGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.POUR, PourGame::new);
        AssemblyClientApi.registerGame(AssemblyApi.RIVET, RivetGame::new);
        // GENERIC is mapped explicitly to the same HoldGame that the fallback below supplies for
        // unregistered types.
        AssemblyClientApi.registerGame(AssemblyApi.GENERIC, HoldGame::new);
        // Game types without a registered game use the hold game.
        AssemblyClientApi.setFallback(HoldGame::new);
        // enqueueWork defers the screen binding to the main thread, because the setup event may
        // run in parallel with other mods; the lambda builds a new AssemblyScreen from the menu,
        // inventory and title.
        event.enqueueWork(() -> MenuScreens.m_96206_(AssemblyRegistry.MENU.get(),
                (AssemblyMenu menu, Inventory inv, Component title) -> new AssemblyScreen(menu, inv, title)));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference fits the provider shape because AssemblyTableRenderer takes
        // the renderer Context.
        event.registerBlockEntityRenderer(AssemblyRegistry.TABLE_BE.get(), AssemblyTableRenderer::new);
    }
}
