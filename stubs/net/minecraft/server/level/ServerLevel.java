// Stand-in for Minecraft's ServerLevel: the server's copy of a dimension, which ticks its block entities and entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private int weatherTicks;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) players.add(p);
        }
        return players;
    }

    /** getAllEntities. */
    public List<Entity> m_8583_() {
        return List.copyOf(entities);
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (!e.m_213877_() && e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    @Override
    protected void blockChanged(BlockPos pos) {
        changedBlocks.add(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    /** The positions whose blocks changed since the last call (in order); the host copies them to the client level. */
    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> out = new LinkedHashSet<>(changedBlocks);
        changedBlocks.clear();
        return out;
    }

    /** Takes a player out of this level at once (it is moving to another level). */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        player.m_142687_(reason);
        entities.remove(player);
    }

    /** Sets the weather: clear for clearTime ticks when it is positive, otherwise rain (and thunder) for weatherTime ticks. */
    public void m_8606_(int clearTime, int weatherTime, boolean rain, boolean thunder) {
        if (clearTime > 0) {
            raining = false;
            thundering = false;
            weatherTicks = clearTime;
        } else {
            raining = rain;
            thundering = thunder;
            weatherTicks = weatherTime;
        }
    }

    /** Particles are only drawn by clients, so nothing is sent; returns how many players received them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx,
                                                   double dy, double dz, double speed) {
        return 0;
    }

    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y,
                                                       double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }

    /** Runs one game tick: time and weather advance, then every block entity ticker and every entity runs once. */
    public void tick() {
        gameTime++;
        dayTime++;
        if (weatherTicks > 0 && --weatherTicks == 0) {
            raining = false;
            thundering = false;
        }
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.m_58901_()) continue;
            BlockPos pos = be.m_58899_();
            BlockState state = m_8055_(pos);
            if (m_7702_(pos) != be || !(state.m_60734_() instanceof EntityBlock block)) continue;
            tickBlockEntity(block, state, be);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }
}
