// Stand-in for Jade itself: finds the @WailaPlugin classes, registers them and builds the tooltip of a looked-at block.
package snownee.jade.standin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.ModDiscoverer;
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

    /** The @WailaPlugin classes of the mod files and class path directories. */
    private static List<Class<?>> findPlugins() throws IOException, URISyntaxException, ClassNotFoundException {
        return ModDiscoverer.annotatedWith(JadeHost.class.getClassLoader(), WailaPlugin.class).stream()
                .filter(IWailaPlugin.class::isAssignableFrom).toList();
    }
}
