// Stand-in for Minecraft's Level: a world that stores blocks, block entities and entities and answers queries from them.
package net.minecraft.world.level;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class Level implements WorldGenLevel {
    public static final ResourceKey<Level> f_46428_ = dimensionKey("overworld");
    public static final ResourceKey<Level> f_46429_ = dimensionKey("the_nether");
    public static final ResourceKey<Level> f_46430_ = dimensionKey("the_end");

    /** Every level shares one recipe manager, which the host fills when it loads the data packs. */
    private static final RecipeManager RECIPES = new RecipeManager();

    /**
     * Minecraft also has BLOCK and MOB interactions, which this stub lacks.
     */
    public enum ExplosionInteraction { NONE, TNT }

    public final boolean f_46443_;
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final int minY;
    private final int maxY;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final RegistryAccess registries = new RegistryAccess();
    private final DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        // Seeded from the dimension name, so runs repeat; Minecraft seeds its level random
        // unpredictably.
        this.f_46441_ = RandomSource.m_216335_(dimension.m_135782_().hashCode());
        boolean overworld = dimension.equals(f_46428_);
        this.minY = overworld ? -64 : 0;
        this.maxY = overworld ? 320 : 256;
        this.damageSources = new DamageSources(registries);
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", name));
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    private static long key(BlockPos pos) {
        return key(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public int m_141937_() {
        return minY;
    }

    public int m_151558_() {
        return maxY;
    }

    private boolean outside(int y) {
        return y < minY || y >= maxY;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public RegistryAccess m_9598_() {
        return registries;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public RecipeManager m_7465_() {
        return RECIPES;
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the build height this gives plain air, where Minecraft gives void air.
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** Flags as in Minecraft: 1 notifies neighbours, 16 skips neighbour shape updates. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    private boolean setBlock(BlockPos pos, BlockState state, int flags, int depth) {
        if (outside(pos.m_123342_())) return false;
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        BlockPos at = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        long k = key(at);
        if (state.m_60795_()) blocks.remove(k);
        else blocks.put(k, state);
        blockChanged(at);
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        if (!f_46443_) oldBlock.m_6810_(old, this, at, state, false);
        BlockEntity be = blockEntities.get(k);
        if (be != null && (oldBlock != newBlock || !(newBlock instanceof EntityBlock))) {
            blockEntities.remove(k);
            be.m_7651_();
            be = null;
        } else if (be != null) {
            be.m_155250_(state);
        }
        if (be == null && newBlock instanceof EntityBlock entityBlock && m_8055_(at) == state) {
            be = entityBlock.m_142194_(at, state);
            if (be != null) {
                be.m_142339_(this);
                blockEntities.put(k, be);
                // As Forge does once a block entity joins a loaded level.
                be.onLoad();
            }
        }
        if (!f_46443_) newBlock.m_6807_(state, this, at, old, false);
        if ((flags & 1) != 0) m_46672_(at, newBlock);
        if ((flags & 16) == 0 && depth > 0) {
            for (Direction d : Direction.values()) {
                BlockPos np = at.m_121945_(d);
                BlockState ns = m_8055_(np);
                if (ns.m_60795_()) continue;
                // A neighbour turned to air is simply replaced, with no drops; Minecraft destroys
                // it and drops its items unless flag 32 is set.
                BlockState updated = ns.m_60734_().m_7417_(ns, d.m_122424_(), m_8055_(at), this, np, at);
                if (updated != ns) setBlock(np, updated, flags & ~1, depth - 1);
            }
        }
        return true;
    }

    /** Tells the six neighbours of pos that the block there changed. */
    public void m_46672_(BlockPos pos, Block changed) {
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            BlockState ns = m_8055_(np);
            if (!ns.m_60795_()) ns.m_60734_().m_6861_(ns, this, np, changed, pos, false);
        }
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /** Breaks the block, dropping what its loot table names when asked. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) {
            for (ItemStack stack : blockDrops(state.m_60734_())) {
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack));
            }
        }
        // Air is left here; Minecraft leaves the block's fluid behind, such as water from a
        // waterlogged block.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** One stack per minecraft:item entry of data/<namespace>/loot_tables/blocks/<path>.json; no table, no drop. */
    private static List<ItemStack> blockDrops(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        List<ItemStack> drops = new ArrayList<>();
        Optional<Resource> table = new ClasspathResourceManager("data")
                .getResource(new ResourceLocation(id.m_135827_(), "loot_tables/blocks/" + id.m_135815_() + ".json"));
        if (table.isEmpty()) return drops;
        try (Reader reader = table.get().m_215508_()) {
            // Rolls, conditions and functions are ignored, so each listed item drops once, count
            // one.
            for (JsonElement pool : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject item = entry.getAsJsonObject();
                    if (!"minecraft:item".equals(item.get("type").getAsString())) continue;
                    drops.add(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item.get("name").getAsString()))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    /** Marks a block (and its block entity) as changed for clients. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockChanged(pos);
    }

    /** Called for every position whose block changed or was marked for clients; a server level remembers them. */
    protected void blockChanged(BlockPos pos) {
    }

    public boolean m_46805_(BlockPos pos) {
        return !outside(pos.m_123342_());
    }

    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    public boolean m_143340_(BlockPos pos) {
        return true;
    }

    /** Loads the chunk holding pos; every chunk of the stand-in world is always loaded. */
    public void m_46745_(BlockPos pos) {
    }

    /** Loads the chunk at chunk coordinates x, z; every chunk of the stand-in world is always loaded. */
    public void m_6325_(int x, int z) {
    }

    public boolean m_7966_(Player player, BlockPos pos) {
        return true;
    }

    // ---- redstone ----

    /** The signal the block at pos sends out towards direction (seen from its neighbour). */
    public int m_277185_(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        // Only the block's own signal counts; Minecraft also takes the strongest direct signal
        // into a redstone-conducting block.
        return state.m_60734_().m_6378_(state, this, pos, direction);
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) {
            if (m_277185_(pos.m_121945_(d), d) > 0) return true;
        }
        return false;
    }

    // ---- heights, sky and weather ----

    /** The y just above the highest non-air block of the column, or the bottom of the world. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and any block counts; Minecraft's types differ in which
        // blocks they count.
        for (int y = maxY - 1; y >= minY; y--) {
            BlockState state = blocks.get(key(x, y, z));
            if (state != null) return y + 1;
        }
        return minY;
    }

    public boolean m_45527_(BlockPos pos) {
        // Any block above hides the sky, glass included; Minecraft checks sky light, which
        // see-through blocks let pass.
        for (int y = pos.m_123342_(); y < maxY; y++) {
            if (blocks.containsKey(key(pos.m_123341_(), y, pos.m_123343_()))) return false;
        }
        return true;
    }

    public boolean m_46461_() {
        // Weather is ignored; in Minecraft a thunderstorm darkens the sky enough that it stops
        // counting as day.
        return dimension.equals(f_46428_) && dayTime % 24000L < 13000L;
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    /** Whether a box touches no block's collision shape. */
    public boolean m_45772_(AABB box) {
        // Only blocks are checked; Minecraft also counts entities that can be collided with, such
        // as boats.
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockState state = blocks.get(key(x, y, z));
                    if (state == null) continue;
                    BlockPos p = new BlockPos(x, y, z);
                    for (AABB part : state.m_60812_(this, p).m_83299_()) {
                        if (part.m_82386_(x, y, z).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        // True even for an entity already present; Minecraft's server level refuses an entity
        // whose UUID is in use.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id && !e.m_213877_()) return e;
        }
        return null;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    // ---- explosions ----

    public void m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        m_255391_(source, x, y, z, radius, false, interaction);
    }

    public void m_255391_(Entity source, double x, double y, double z, float radius, boolean fire,
                          ExplosionInteraction interaction) {
        m_254877_(source, null, null, x, y, z, radius, fire, interaction);
    }

    /** Hurts and pushes the entities within twice the radius; breaks blocks within the radius when the interaction says so. */
    public void m_254877_(Entity source, DamageSource damage, ExplosionDamageCalculator calculator, double x, double y,
                          double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // The calculator argument is ignored.
        if (f_46443_) return;
        Vec3 center = new Vec3(x, y, z);
        DamageSource ds = damage != null ? damage : damageSources.m_269036_(source, source);
        double reach = radius * 2.0;
        for (Entity e : m_6249_(source, new AABB(center, center).m_82400_(reach + 1.0), e -> true)) {
            Vec3 at = e.m_20182_();
            // Minecraft scales this by how much of the entity the blast can reach; here walls give
            // no cover.
            double dist = at.m_82554_(center) / reach;
            if (dist > 1.0) continue;
            double impact = 1.0 - dist;
            e.m_6469_(ds, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = at.m_82546_(center);
            if (away.m_82553_() > 1.0E-4) e.m_20256_(e.m_20184_().m_82549_(away.m_82541_().m_82490_(impact)));
        }
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        List<BlockPos> cleared = new ArrayList<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Every block in the sphere breaks unless it holds a fluid or cannot be
                    // broken, with no drops; Minecraft casts rays weakened by blast resistance and
                    // drops some items.
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = c.m_7918_(dx, dy, dz);
                    BlockState state = m_8055_(p);
                    if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60800_(this, p) < 0) continue;
                    m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    cleared.add(p);
                }
            }
        }
        if (fire) {
            for (BlockPos p : cleared) {
                if (f_46441_.m_188503_(3) == 0 && m_8055_(p).m_60795_() && !m_8055_(p.m_7495_()).m_60795_()) {
                    m_46597_(p, BaseFireBlock.m_49245_(this, p));
                }
            }
        }
    }

    // ---- sounds and particles: nothing to hear or see ----

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_6485_(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy,
                        double dz) {
    }
}
