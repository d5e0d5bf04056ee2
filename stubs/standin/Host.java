// Stand-in for Forge's mod loader and the single-player game: loads the mod, starts the server and the client in this JVM, and ticks them.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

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
import net.minecraft.world.inventory.AbstractContainerMenu;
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
import net.minecraftforge.network.ClientSync;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class Host {
    /** Mods the stand-ins play the part of; the mod's compatibility paths run when these are loaded. */
    private static final List<String> STOOD_IN_MODS = List.of("minecraft", "forge", "create", "jei", "jade", "mcef");
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static String modId;
    private static IEventBus modBus;
    private static Object mod;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static EntityRenderersEvent.RegisterRenderers renderers;

    private Host() {
    }

    /** Loads the mod and starts the game once per JVM; later calls do nothing. */
    public static synchronized void boot() {
        if (server != null) return;
        try {
            start();
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("The stand-in host could not start the mod", e);
        }
    }

    private static void start() throws IOException, URISyntaxException, ReflectiveOperationException {
        ClassLoader loader = Host.class.getClassLoader();
        // 1. The mod: its id from mods.toml, its @Mod class, built with a fresh mod event bus.
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/mods.toml is not on the classpath");
        modId = readModId(toml);
        STOOD_IN_MODS.forEach(ModList.get()::add);
        ModList.get().add(modId);
        // Minecraft's bootstrap: vanilla content registers itself before any mod is built.
        for (Class<?> content : List.of(Blocks.class, Fluids.class, Items.class, SoundEvents.class, ParticleTypes.class,
                MobEffects.class, EntityType.class, BlockEntityType.class, RecipeType.class, RecipeSerializer.class)) {
            Class.forName(content.getName(), true, content.getClassLoader());
        }
        List<Class<?>> annotated = scan(loader, modRoots(loader));
        Class<?> modClass = findMod(annotated);
        if (modClass == null) {
            annotated = scan(loader, classPathDirectories());
            modClass = findMod(annotated);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class on the classpath");
        modBus = new EventBus();
        FMLJavaModLoadingContext.set(modBus);
        mod = modClass.getDeclaredConstructor().newInstance();

        // 2. @Mod.EventBusSubscriber classes of this mod and side join their bus.
        for (Class<?> type : annotated) {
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

        // 5. The server with its three levels, the player, and the client's level and player.
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        // 4. Recipes from data/<namespace>/recipes/, read by the registered serializers.
        loadRecipes(server.m_129783_().m_7465_());
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, server.m_129783_(), id);
        server.m_129783_().m_7967_(player);
        ClientLevel clientLevel = new ClientLevel(Level.f_46428_);
        client.f_91073_ = clientLevel;
        client.f_91074_ = new LocalPlayer(clientLevel, id);
        clientLevel.m_7967_(client.f_91074_);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** One game tick: the server (each level between Forge's level tick events), then the client. */
    public static void tick() {
        boot();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        for (ServerLevel level : server.levels()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        // What the server sends its client at the end of a tick: changed blocks, open menu data.
        ClientSync.sync();
        Minecraft client = Minecraft.m_91087_();
        AbstractContainerMenu open = player.f_36096_;
        LocalPlayer local = client.f_91074_;
        if (open != null && local != null && local.f_36096_ != null && local.f_36096_.containerId == open.containerId) {
            local.f_36096_.copyDataFrom(open);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        client.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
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
        System.out.println("Ran " + 20 + " ticks; overworld game time " + server.m_129783_().m_46467_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        System.exit(0);
    }

    private static long count(IForgeRegistry<?> registry) {
        return registry.getKeys().stream().filter(k -> k.m_135827_().equals(modId)).count();
    }

    /** The modId of the [[mods]] entry in mods.toml. */
    private static String readModId(URL toml) throws IOException {
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String raw : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String line = raw.strip();
                if (line.startsWith("[")) section = line;
                else if (section.equals("[[mods]]") && line.matches("modId\\s*=\\s*\"[^\"]+\".*")) {
                    return line.substring(line.indexOf('"') + 1, line.indexOf('"', line.indexOf('"') + 1));
                }
            }
        }
        throw new IllegalStateException("No [[mods]] modId in " + toml);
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

    private static Class<?> findMod(List<Class<?>> annotated) {
        for (Class<?> type : annotated) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return type;
        }
        return null;
    }

    /** The directories or jars holding a mods.toml, as Forge finds mod files. */
    private static Set<Path> modRoots(ClassLoader loader) throws IOException, URISyntaxException {
        Set<Path> roots = new LinkedHashSet<>();
        Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            URL url = tomls.nextElement();
            if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).getParent().getParent());
            else if ("jar".equals(url.getProtocol())) {
                roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
            }
        }
        return roots;
    }

    /** The class path's directories, for builds that keep the mod's classes apart from its mods.toml. */
    private static Set<Path> classPathDirectories() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry));
        }
        return roots;
    }

    /**
     * The classes under the roots that carry @Mod or @Mod.EventBusSubscriber. Like Forge's scan it
     * reads the class files rather than loading every class: only files whose bytes name one of
     * the two annotations are loaded (without initialising them) and checked.
     */
    private static List<Class<?>> scan(ClassLoader loader, Set<Path> roots) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(Host::isClassFile)::iterator) {
                        if (mentionsAnnotation(Files.readAllBytes(file))) {
                            names.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!isClassFile(Paths.get(entry.getName()))) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentionsAnnotation(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                    }
                }
            }
        }
        Collections.sort(names);
        List<Class<?>> annotated = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name, false, loader);
            if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(Mod.EventBusSubscriber.class)) annotated.add(type);
        }
        return annotated;
    }

    private static boolean isClassFile(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".class") && !name.contains("-");
    }

    private static boolean mentionsAnnotation(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        return text.contains(MOD_DESC) || text.contains(SUBSCRIBER_DESC);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
