// Stand-in for Jade itself: finds the @WailaPlugin classes, registers them and builds the tooltip of a looked-at block.
package snownee.jade.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;
import standin.Host;

public final class JadeHost implements IWailaCommonRegistration, IWailaClientRegistration {
    private static final String PLUGIN_DESC = "Lsnownee/jade/api/WailaPlugin;";
    private static final IPluginConfig CONFIG = new IPluginConfig() {
    };
    private static JadeHost instance;

    private final List<IWailaPlugin> plugins = new ArrayList<>();
    private final List<DataProvider> dataProviders = new ArrayList<>();
    private final List<ComponentProvider> componentProviders = new ArrayList<>();

    /** A server data provider and the block entity class it serves. */
    public record DataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> target) {
    }

    /** A tooltip component provider and the block class it serves. */
    public record ComponentProvider(IBlockComponentProvider provider, Class<? extends Block> target) {
    }

    /** What Jade knows about the looked-at block. */
    public record Accessor(Level level, BlockPos pos, Player player, BlockState state, BlockEntity blockEntity,
            CompoundTag serverData) implements BlockAccessor {
        @Override
        public Block getBlock() {
            return state.m_60734_();
        }

        @Override
        public BlockEntity getBlockEntity() {
            return blockEntity;
        }

        @Override
        public CompoundTag getServerData() {
            return serverData;
        }
    }

    /** The tooltip being built: the lines in the order the providers added them. */
    public static final class Tooltip implements ITooltip {
        private final List<Component> lines = new ArrayList<>();

        @Override
        public void add(Component component) {
            lines.add(component);
        }

        public List<Component> lines() {
            return Collections.unmodifiableList(lines);
        }
    }

    private JadeHost() {
    }

    /** Jade once the game is loaded: boots the game (Host), then registers every @WailaPlugin once, common side first. */
    public static synchronized JadeHost get() {
        if (instance == null) {
            Host.boot();
            JadeHost jade = new JadeHost();
            jade.load();
            instance = jade;
        }
        return instance;
    }

    private void load() {
        try {
            for (Class<?> type : findPlugins()) {
                plugins.add((IWailaPlugin) type.getDeclaredConstructor().newInstance());
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Jade could not load its plugins", e);
        }
        for (IWailaPlugin plugin : plugins) plugin.register(this);
        for (IWailaPlugin plugin : plugins) plugin.registerClient(this);
    }

    public List<IWailaPlugin> plugins() {
        return Collections.unmodifiableList(plugins);
    }

    public List<DataProvider> dataProviders() {
        return Collections.unmodifiableList(dataProviders);
    }

    public List<ComponentProvider> componentProviders() {
        return Collections.unmodifiableList(componentProviders);
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(new DataProvider(dataProvider, blockEntityClass));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        componentProviders.add(new ComponentProvider(provider, blockClass));
    }

    /** The server's side of a look: each data provider whose class the block entity is an instance of writes into one tag. */
    public CompoundTag serverData(Level level, BlockPos pos, Player player) {
        CompoundTag data = new CompoundTag();
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return data;
        Accessor accessor = new Accessor(level, pos, player, level.m_8055_(pos), be, new CompoundTag());
        for (DataProvider p : dataProviders) {
            if (p.target().isInstance(be)) p.provider().appendServerData(data, accessor);
        }
        return data;
    }

    /** A whole look: the server data, then each component provider whose class the block is an instance of. */
    public Tooltip tooltip(Level level, BlockPos pos, Player player) {
        Accessor accessor = new Accessor(level, pos, player, level.m_8055_(pos), level.m_7702_(pos),
                serverData(level, pos, player));
        Tooltip tooltip = new Tooltip();
        for (ComponentProvider p : componentProviders) {
            if (p.target().isInstance(accessor.getBlock())) p.provider().appendTooltip(tooltip, accessor, CONFIG);
        }
        return tooltip;
    }

    // Finding the plugins: the class files of the mod roots and class path directories/jars that carry @WailaPlugin.

    private static List<Class<?>> findPlugins() throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader loader = JadeHost.class.getClassLoader();
        Set<Path> roots = new LinkedHashSet<>();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            if ("file".equals(url.getProtocol())) roots.add(Paths.get(url.toURI()).getParent().getParent());
            else if ("jar".equals(url.getProtocol())) {
                roots.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
            }
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry));
        }
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        if (mentionsPlugin(Files.readAllBytes(file))) {
                            names.add(className(root.relativize(file).toString().replace(File.separatorChar, '/')));
                        }
                    }
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (mentionsPlugin(in.readAllBytes())) names.add(className(entry.getName()));
                        }
                    }
                }
            }
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            Class<?> type = Class.forName(name, false, loader);
            if (type.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(type)) found.add(type);
        }
        return found;
    }

    private static boolean mentionsPlugin(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(PLUGIN_DESC);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }
}
