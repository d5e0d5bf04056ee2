// Stand-in for Forge's mod loader and the single-player game: loads the mod, starts the server and the client in this JVM, and ticks them.
package standin;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.ModDiscoverer;
import net.minecraftforge.network.ClientSync;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Runs the loader's and the game's steps one after another on the caller's thread, whereas in the
 * game the integrated server runs on a thread of its own beside the client.
 */
public final class Host {
    /** Mods the stand-ins play the part of; the mod's compatibility paths run when these are loaded. */
    private static final List<String> STOOD_IN_MODS = List.of("minecraft", "forge", "create", "jei", "jade", "mcef");

    private static String modId;
    private static IEventBus modBus;
    private static Object mod;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static EntityRenderersEvent.RegisterRenderers renderers;
    private static RuntimeException failure;

    private Host() {
    }

    /** Loads the mod and starts the game once per JVM; later calls do nothing (or rethrow the failed start). */
    public static synchronized void boot() {
        if (failure != null) throw failure;
        if (server != null) return;
        try {
            start();
        } catch (IOException | URISyntaxException | ReflectiveOperationException | RuntimeException e) {
            failure = new IllegalStateException("The stand-in host could not start the mod", e);
            throw failure;
        }
    }

    private static void start() throws IOException, URISyntaxException, ReflectiveOperationException {
        // Minecraft's bootstrap: vanilla content registers itself before any mod is built.
        for (Class<?> content : List.of(Blocks.class, Fluids.class, Items.class, SoundEvents.class, ParticleTypes.class,
                MobEffects.class, EntityType.class, BlockEntityType.class, RecipeType.class, RecipeSerializer.class)) {
            Class.forName(content.getName(), true, content.getClassLoader());
        }
        // 1. The mod: its id from mods.toml, its @Mod class, built with a fresh mod event bus.
        ModDiscoverer found = ModDiscoverer.discover(Host.class.getClassLoader());
        modId = found.modId;
        STOOD_IN_MODS.forEach(ModList.get()::add);
        ModList.get().add(modId);
        modBus = new EventBus();
        FMLJavaModLoadingContext.set(modBus);
        mod = found.modClass.getDeclaredConstructor().newInstance();

        // 2. @Mod.EventBusSubscriber classes of this mod and side join their bus.
        for (Class<?> type : found.annotated) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            sub.bus().bus().get().register(type);
        }

        // 3. Registration, common setup, then the client's loading events.
        RegistryManager.postRegisterEvents(modBus);
        modBus.post(new FMLCommonSetupEvent());
        Minecraft client = Minecraft.m_91087_();
        client.setResourceManager(new ClasspathResourceManager("assets"));
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            modBus.post(new RegisterColorHandlersEvent.Block(client.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.Item(client.getItemColors()));
            modBus.post(new RegisterParticleProvidersEvent());
            for (CreativeModeTab tab : RegistryManager.get(Registries.f_279569_).getValues()) tab.buildContents();
        }

        // 4. The server with its overworld, Nether and End, and the recipes of data/<namespace>/recipes/
        // read by the registered serializers (assets/ are the client's resources, set above).
        MinecraftServer started = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(started);
        loadRecipes(started.m_129783_().m_7465_());
        // 5. The player on the server, and the client with its level and the same player (the same id).
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(started, started.m_129783_(), id);
        started.m_129783_().m_7967_(player);
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        client.f_91073_ = clientLevel;
        client.f_91074_ = new LocalPlayer(clientLevel, id);
        client.f_91074_.m_20234_(player.m_19879_());
        clientLevel.m_7967_(client.f_91074_);
        server = started;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One game tick: the server (each level between Forge's level tick events), then the client, then one frame. */
    public static void tick() {
        boot();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel level : server.levels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        // What the server sends its client at the end of a tick: changed blocks, entities, inventory, open menu, camera.
        ClientSync.sync();
        // The client ticks right after the server on the same thread and sees state copied across
        // by ClientSync, whereas in the game the server sends packets to the client's thread.
        Minecraft client = Minecraft.m_91087_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        client.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // One frame is drawn per tick here, whereas the game draws frames as often as it can,
        // apart from its twenty ticks a second.
        client.render(client.m_91296_());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public static MinecraftServer server() {
        boot();
        return server;
    }

    public static ServerLevel overworld() {
        return server().m_129783_();
    }

    public static ServerLevel nether() {
        return server().m_129880_(Level.f_46429_);
    }

    public static ServerLevel end() {
        return server().m_129880_(Level.f_46430_);
    }

    public static ServerPlayer player() {
        boot();
        return player;
    }

    public static Minecraft client() {
        boot();
        return Minecraft.m_91087_();
    }

    public static IEventBus modBus() {
        boot();
        return modBus;
    }

    public static Object mod() {
        boot();
        return mod;
    }

    public static void main(String[] args) {
        boot();
        tick(20);
        System.out.println("Loaded mod " + modId + " (" + mod.getClass().getName() + ")");
        System.out.println("  blocks:             " + count(ForgeRegistries.BLOCKS));
        System.out.println("  items:              " + count(ForgeRegistries.ITEMS));
        System.out.println("  fluids:             " + count(ForgeRegistries.FLUIDS));
        System.out.println("  block entity types: " + count(ForgeRegistries.BLOCK_ENTITY_TYPES));
        System.out.println("  entity types:       " + count(ForgeRegistries.ENTITY_TYPES));
        System.out.println("  menu types:         " + count(ForgeRegistries.MENU_TYPES));
        System.out.println("  recipe types:       " + count(ForgeRegistries.RECIPE_TYPES));
        System.out.println("  recipe serializers: " + count(ForgeRegistries.RECIPE_SERIALIZERS));
        System.out.println("  creative tabs:      " + count(RegistryManager.get(Registries.f_279569_)));
        System.out.println("  recipes:            " + server.m_129783_().m_7465_().m_44051_().size());
        System.out.println("  network channels:   " + NetworkRegistry.getChannels().size());
        System.out.println("  menu screens:       " + MenuScreens.registeredTypes().size());
        System.out.println("  entity renderers:   " + (renderers == null ? 0 : renderers.entityRenderers().size()));
        System.out.println("  block entity renderers: " + (renderers == null ? 0 : renderers.blockEntityRenderers().size()));
        System.out.println("Ran 20 ticks; overworld game time " + server.m_129783_().m_46467_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // Shutdown stops at the stopping event and exits, with no ServerStoppedEvent and no saving
        // of levels, both of which the game does when its server stops.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        System.exit(0);
    }

    private static long count(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(k -> k.m_135827_().equals(modId)).count();
    }

    private static void loadRecipes(RecipeManager recipes) throws IOException {
        ClasspathResourceManager data = new ClasspathResourceManager("data");
        Map<ResourceLocation, Resource> files = data.m_214159_("recipes", l -> l.m_135815_().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> file : files.entrySet()) {
            String path = file.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(file.getKey().m_135827_(),
                    path.substring("recipes/".length(), path.length() - ".json".length()));
            try (Reader reader = file.getValue().m_215508_()) {
                recipes.load(id, JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
    }
}
