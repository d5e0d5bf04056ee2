/*
 * Builds an 11-by-11 grid of 5-block cells around a 3-by-3-cell central chamber, as one structure
 * piece with four short corridors leading out from the middle of each side. The layout is built
 * lazily from the stored seed with java.util.Random, so the piece serialises only origin and seed
 * and rebuilds the same walls after reload. The placement method runs once per chunk. It clips the
 * work to where the piece box and the chunk box overlap, lays floor, walls, ceiling and decoration
 * column by column, then places the chamber, side rooms and spawners. Every block write is
 * filtered through the chunk box.
 */
package fr.talveno.deltatech.ignis;

import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModStructures;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;

public class LabyrinthPiece extends StructurePiece {
    public static final int CELLS = 11;
    public static final int CELL = 5;
    /**
     * Neighbouring cells share a wall line, so 11 cells need 11*5+1 = 56 blocks. Wall lines sit at
     * local coordinates that are multiples of 5, from 0 to 55.
     */
    public static final int SIZE = CELLS * CELL + 1; // 56
    /**
     * Widens the bounding box on x and z so the corridors outside the 56-block square still fall
     * inside the piece.
     */
    public static final int MARGIN = 5;

    /**
     * Chamber cells 4..6 span local 20..35, which are exactly the wall lines at 4*5 and 7*5.
     */
    private static final int CH_MIN = SIZE / 2 - 1 - 7; // 20
    private static final int CH_MAX = SIZE / 2 - 1 + 8; // 35
    /**
     * The chamber's true middle lies between 27 and 28, so chamber features use CENTER and
     * CENTER+1 or CENTER+0.5.
     */
    private static final int CENTER = SIZE / 2 - 1;     // 27

    private final BlockPos origin;
    private final long seed;
    /**
     * east[x][z] true means an open passage between cell (x,z) and cell (x+1,z); south[x][z] does
     * the same between (x,z) and (x,z+1).
     */
    private boolean[][] east;   // entre x et x+1 en z
    private boolean[][] south;  // entre z et z+1 en x
    /**
     * Like rooms and spawners, this is not serialised; it is recomputed from the seed by
     * generateMaze.
     */
    private int doorSide;       // 0 nord, 1 sud, 2 ouest, 3 est
    private final List<int[]> rooms = new ArrayList<>();    // {cellX, cellZ}
    private final List<int[]> spawners = new ArrayList<>(); // {cellX, cellZ, type 0/1}

    /**
     * Used when the structure is first generated; the maze arrays stay null until the first
     * placement call.
     */
    public LabyrinthPiece(BlockPos origin, long seed) {
        super(ModStructures.LABYRINTH_PIECE.get(), 0, box(origin));
        this.origin = origin;
        this.seed = seed;
        this.m_73519_(null);
    }

    /**
     * Reads the same keys that the save method writes; the maze is rebuilt on demand from Seed.
     */
    public LabyrinthPiece(CompoundTag tag) {
        super(ModStructures.LABYRINTH_PIECE.get(), tag);
        this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
        this.seed = tag.m_128454_("Seed");
        this.m_73519_(null);
    }

    /**
     * Covers y from one below the origin (subfloor) to six above (roof), plus MARGIN on x and z.
     * Example: origin x=100 gives x 95..160.
     */
    private static BoundingBox box(BlockPos o) {
        return new BoundingBox(o.m_123341_() - MARGIN, o.m_123342_() - 1, o.m_123343_() - MARGIN,
                o.m_123341_() + SIZE - 1 + MARGIN, o.m_123342_() + 6, o.m_123343_() + SIZE - 1 + MARGIN);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("OX", this.origin.m_123341_());
        tag.m_128405_("OY", this.origin.m_123342_());
        tag.m_128405_("OZ", this.origin.m_123343_());
        tag.m_128356_("Seed", this.seed);
    }

    /**
     * True for the central 3-by-3 block of cells, which the maze carving and decorations keep out
     * of.
     */
    private static boolean chamberCell(int cx, int cz) {
        return cx >= 4 && cx <= 6 && cz >= 4 && cz <= 6;
    }

    /**
     * synchronized plus the null check ensures the layout is built once, even if several chunks
     * are placed concurrently. The random draws must stay in this exact order, or every existing
     * seed would yield a different layout.
     */
    private synchronized void generateMaze() {
        if (this.east != null) return;
        Random random = new Random(this.seed);
        this.east = new boolean[CELLS][CELLS];
        this.south = new boolean[CELLS][CELLS];
        boolean[][] visited = new boolean[CELLS][CELLS];
        // Chamber cells are pre-marked visited so the carving goes around them and never enters
        // the chamber.
        for (int x = 0; x < CELLS; x++) {
            for (int z = 0; z < CELLS; z++) visited[x][z] = chamberCell(x, z);
        }

        // Iterative depth-first backtracking from cell (0,0). Each step opens a wall to a random
        // unvisited neighbour, so every non-chamber cell is joined by exactly one path before
        // loops are added.
        Deque<int[]> stack = new ArrayDeque<>();
        stack.push(new int[]{0, 0});
        visited[0][0] = true;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!stack.isEmpty()) {
            int[] cur = stack.peek();
            List<int[]> options = new ArrayList<>();
            for (int[] d : dirs) {
                int nx = cur[0] + d[0], nz = cur[1] + d[1];
                if (nx >= 0 && nz >= 0 && nx < CELLS && nz < CELLS && !visited[nx][nz]) {
                    options.add(new int[]{nx, nz});
                }
            }
            if (options.isEmpty()) {
                stack.pop();
                continue;
            }
            int[] next = options.get(random.nextInt(options.size()));
            open(cur[0], cur[1], next[0], next[1]);
            visited[next[0]][next[1]] = true;
            stack.push(next);
        }

        // Ten tries to knock out extra walls, creating loops. Drawing from 0..9 keeps x+1 and z+1
        // inside the arrays. Tries that touch the chamber or hit an already-open wall add nothing.
        for (int i = 0; i < 10; i++) {
            int x = random.nextInt(CELLS - 1), z = random.nextInt(CELLS - 1);
            if (chamberCell(x, z)) continue;
            if (random.nextBoolean() && !chamberCell(x + 1, z)) this.east[x][z] = true;
            else if (!chamberCell(x, z + 1)) this.south[x][z] = true;
        }

        // Opens the single way into the chamber. Example: side 0 sets south[5][3], opening wall
        // line z=20 between cell (5,3) and chamber cell (5,4).
        this.doorSide = random.nextInt(4);
        switch (this.doorSide) {
            case 0 -> this.south[5][3] = true;
            case 1 -> this.south[5][6] = true;
            case 2 -> this.east[3][5] = true;
            default -> this.east[6][5] = true;
        }

        // Dead ends are counted after the loops and the door are added. Only cells at a Manhattan
        // distance of at least 4 from the centre qualify, e.g. (0,0) at distance 10.
        List<int[]> deadEnds = new ArrayList<>();
        for (int x = 0; x < CELLS; x++) {
            for (int z = 0; z < CELLS; z++) {
                if (!chamberCell(x, z) && Math.abs(x - 5) + Math.abs(z - 5) >= 4 && openings(x, z) == 1) {
                    deadEnds.add(new int[]{x, z});
                }
            }
        }
        Collections.shuffle(deadEnds, random);
        // Takes up to four rooms, or fewer when the maze has fewer dead ends.
        for (int i = 0; i < Math.min(4, deadEnds.size()); i++) this.rooms.add(deadEnds.get(i));

        // Six random cells; any that land in the chamber are dropped, and repeats are possible.
        // The first four draws get type 0, the last two type 1.
        for (int i = 0; i < 6; i++) {
            int x = random.nextInt(CELLS), z = random.nextInt(CELLS);
            if (!chamberCell(x, z)) this.spawners.add(new int[]{x, z, i < 4 ? 0 : 1});
        }
    }

    /**
     * Expects orthogonally adjacent cells: a change in x opens east at the smaller x, otherwise
     * south at the smaller z.
     */
    private void open(int ax, int az, int bx, int bz) {
        if (ax != bx) this.east[Math.min(ax, bx)][az] = true;
        else this.south[ax][Math.min(az, bz)] = true;
    }

    /**
     * The bounds checks keep the indexes inside the arrays; openings in the outer boundary are not
     * counted.
     */
    private int openings(int x, int z) {
        int n = 0;
        if (x > 0 && this.east[x - 1][z]) n++;
        if (x < CELLS - 1 && this.east[x][z]) n++;
        if (z > 0 && this.south[x][z - 1]) n++;
        if (z < CELLS - 1 && this.south[x][z]) n++;
        return n;
    }

    /**
     * The strict bounds cover only 21..34, so the chamber's boundary lines at 20 and 35 are still
     * handled by the grid logic in isWall.
     */
    private boolean inChamber(int lx, int lz) {
        return lx > CH_MIN && lx < CH_MAX && lz > CH_MIN && lz < CH_MAX;
    }

    /**
     * Decides wall or air for one column. Cross points of two wall lines are pillars. Along a
     * line, offsets 2 and 3 form a two-block doorway that is open only if the passage is open.
     * Example: lx=10, lz=27 gives offset 2, k=2, cz=5, so it is open when east[1][5] is set. The
     * outer lines open only at cell 5 (27..28), which lines up with the corridors.
     */
    private boolean isWall(int lx, int lz) {
        if (lx < 0 || lz < 0 || lx >= SIZE || lz >= SIZE) return false;
        if (inChamber(lx, lz)) return false;
        boolean vx = (lx % CELL) == 0, vz = (lz % CELL) == 0;
        if (!vx && !vz) return false;
        if (vx && vz) return true;
        int offset = vx ? lz % CELL : lx % CELL;
        boolean doorway = (offset == 2 || offset == 3);
        if (!doorway) return true;
        if (vx) {
            int k = lx / CELL, cz = lz / CELL;
            if (k == 0 || k == CELLS) return cz != 5;
            return !this.east[k - 1][cz];
        } else {
            int k = lz / CELL, cx = lx / CELL;
            if (k == 0 || k == CELLS) return cx != 5;
            return !this.south[cx][k - 1];
        }
    }

    /**
     * Four-wide strips at 26..29 beyond each side of the square. Their length is limited by the
     * MARGIN part of the box.
     */
    private boolean inCorridor(int lx, int lz) {
        boolean ns = (lz < 0 || lz >= SIZE) && lx >= 26 && lx <= 29;
        boolean we = (lx < 0 || lx >= SIZE) && lz >= 26 && lz <= 29;
        return ns || we;
    }

    /**
     * Skips positions outside the current chunk's box, so each chunk writes only its own blocks.
     */
    private void set(WorldGenLevel level, BoundingBox chunkBox, int lx, int ly, int lz, BlockState state) {
        BlockPos pos = this.origin.m_7918_(lx, ly, lz);
        if (chunkBox.m_71051_(pos)) level.m_7731_(pos, state, 2);
    }

    /**
     * For chamber walls, 1 in 8 blocks is the alternate block. Otherwise n is 0..19: on row 1, n<6
     * (30%) picks the first block; on any row, n<3 and n==3 pick two variants, and everything else
     * is the default.
     */
    private BlockState wallBlock(RandomSource r, int ly, boolean chamber) {
        if (chamber) {
            return r.m_188503_(8) == 0 ? Blocks.f_50736_.m_49966_() : Blocks.f_50452_.m_49966_();
        }
        int n = r.m_188503_(20);
        if (ly == 1 && n < 6) return Blocks.f_50452_.m_49966_();
        if (n < 3) return Blocks.f_50713_.m_49966_();
        if (n == 3) return Blocks.f_50712_.m_49966_();
        return Blocks.f_50197_.m_49966_();
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        generateMaze();
        BoundingBox area = this.f_73383_;
        // Converts the overlap of the piece box and the chunk box to local coordinates. Example:
        // with origin x=5 and a chunk spanning 0..15, x0=-5 and x1=10.
        int x0 = Math.max(area.m_162395_(), chunkBox.m_162395_()) - this.origin.m_123341_();
        int x1 = Math.min(area.m_162399_(), chunkBox.m_162399_()) - this.origin.m_123341_();
        int z0 = Math.max(area.m_162398_(), chunkBox.m_162398_()) - this.origin.m_123343_();
        int z1 = Math.min(area.m_162401_(), chunkBox.m_162401_()) - this.origin.m_123343_();
        // Seeding from the seed XOR the chunk position keeps each chunk's decoration the same,
        // whatever order chunks are generated in.
        RandomSource r = RandomSource.m_216335_(this.seed ^ chunkPos.m_45588_());

        for (int lx = x0; lx <= x1; lx++) {
            for (int lz = z0; lz <= z1; lz++) {
                boolean inside = lx >= 0 && lz >= 0 && lx < SIZE && lz < SIZE;
                if (!inside) {
                    if (inCorridor(lx, lz)) buildCorridor(level, chunkBox, r, lx, lz);
                    continue;
                }
                // Unlike inChamber, these inclusive bounds (20..35) include the chamber's boundary
                // lines, so the wall style and floor treat them as chamber.
                boolean chamber = lx >= CH_MIN && lx <= CH_MAX && lz >= CH_MIN && lz <= CH_MAX;

                // sol
                set(level, chunkBox, lx, -1, lz, Blocks.f_50197_.m_49966_());
                BlockState floor;
                if (chamber) {
                    // Distance from the chamber's middle at (27.5, 27.5); values between 3.5 and 5
                    // form a ring in the floor.
                    double d = Math.sqrt(Math.pow(lx - CENTER - 0.5, 2) + Math.pow(lz - CENTER - 0.5, 2));
                    floor = (d > 3.5 && d < 5.0) ? Blocks.f_50450_.m_49966_()
                            : (r.m_188503_(6) == 0 ? Blocks.f_50706_.m_49966_() : Blocks.f_50734_.m_49966_());
                } else {
                    // Out of 30: 1 gives the first block, 5 give the second, and 24 give the
                    // default floor.
                    int n = r.m_188503_(30);
                    floor = n == 0 ? Blocks.f_50450_.m_49966_()
                            : (n < 6 ? Blocks.f_50736_.m_49966_() : Blocks.f_50735_.m_49966_());
                }
                set(level, chunkBox, lx, 0, lz, floor);

                boolean wall = isWall(lx, lz);
                for (int ly = 1; ly <= 4; ly++) {
                    BlockState state;
                    // Rows 1..3 of a wall column are always wall blocks. Row 4 stays a wall block
                    // on pillars and outside doorway slots. A closed doorway slot gets the lintel
                    // on top instead, and non-wall columns are air all the way up.
                    if (!wall || (ly <= 3 || (lx % CELL == 0 && lz % CELL == 0) || !doorwayColumn(lx, lz))) {
                        if (wall) state = wallBlock(r, ly, chamber);
                        else state = Blocks.f_50016_.m_49966_();
                    } else if (wall && ly == 4) {
                        state = Blocks.f_50198_.m_49966_(); // linteau
                    } else {
                        state = Blocks.f_50016_.m_49966_();
                    }
                    set(level, chunkBox, lx, ly, lz, state);
                }

                // Only open, non-chamber columns at cell offset (3,3), one per cell, can swap the
                // ceiling block, with a 1-in-3 chance.
                BlockState ceiling = chamber ? Blocks.f_50730_.m_49966_()
                        : (!wall && lx % CELL == 3 && lz % CELL == 3 && r.m_188503_(3) == 0
                        ? Blocks.f_50701_.m_49966_() : Blocks.f_50730_.m_49966_());
                set(level, chunkBox, lx, 5, lz, ceiling);
                set(level, chunkBox, lx, 6, lz, Blocks.f_50197_.m_49966_());

                if (!wall && !chamber) decorate(level, chunkBox, r, lx, lz);
            }
        }

        // Runs after the grid loop so chamber features overwrite the plain floor and air. It uses
        // the generator's random rather than the per-chunk one.
        buildChamber(level, chunkBox, random);
        for (int[] room : this.rooms) buildRoom(level, chunkBox, room[0], room[1]);
        for (int[] s : this.spawners) {
            // Cell centre is cell*5+2; for example, cell 3 maps to local 17.
            int lx = s[0] * CELL + CELL / 2, lz = s[1] * CELL + CELL / 2;
            spawner(level, chunkBox, lx, 1, lz, s[2] == 0 ? EntityType.f_20497_ : EntityType.f_20468_);
        }
    }

    /**
     * Only valid for columns on a wall line: it takes the offset along that line, using lz when lx
     * is on a line.
     */
    private boolean doorwayColumn(int lx, int lz) {
        boolean vx = (lx % CELL) == 0;
        int offset = vx ? lz % CELL : lx % CELL;
        return offset == 2 || offset == 3;
    }

    /**
     * n is 0..399. A value of 0 places one block; 1..3 places a block with the LanternBlock
     * property set at row 4, but only at cell offset (1,1). Otherwise values under 6 place a pair
     * at rows 1 and 0.
     */
    private void decorate(WorldGenLevel level, BoundingBox chunkBox, RandomSource r, int lx, int lz) {
        int n = r.m_188503_(400);
        if (n == 0) {
            set(level, chunkBox, lx, 1, lz, Blocks.f_50310_.m_49966_());
        } else if (n < 4 && lx % CELL == 1 && lz % CELL == 1) {
            set(level, chunkBox, lx, 4, lz, Blocks.f_50682_.m_49966_().m_61124_(LanternBlock.f_153459_, true));
        } else if (n < 6) {
            set(level, chunkBox, lx, 1, lz, Blocks.f_50135_.m_49966_());
            set(level, chunkBox, lx, 0, lz, Blocks.f_50136_.m_49966_());
        }
    }

    /**
     * The outer columns 26 and 29 become wall blocks on rows 1..3, and the inner two columns stay
     * air under the roof at row 4.
     */
    private void buildCorridor(WorldGenLevel level, BoundingBox chunkBox, RandomSource r, int lx, int lz) {
        boolean ns = lz < 0 || lz >= SIZE;
        int side = ns ? lx : lz;
        boolean edge = (side == 26 || side == 29);
        set(level, chunkBox, lx, 0, lz, Blocks.f_50735_.m_49966_());
        for (int ly = 1; ly <= 3; ly++) {
            set(level, chunkBox, lx, ly, lz, edge ? wallBlock(r, ly, false) : Blocks.f_50016_.m_49966_());
        }
        set(level, chunkBox, lx, 4, lz, Blocks.f_50197_.m_49966_());
        // Distance out from the maze edge, starting at 1. Example: lz=-1 or lz=SIZE both give 1,
        // and the last block in the margin gives 5.
        int along = ns ? (lz < 0 ? -lz : lz - SIZE + 1) : (lx < 0 ? -lx : lx - SIZE + 1);
        if (along == 5 && !edge) set(level, chunkBox, lx, 1, lz, Blocks.f_50016_.m_49966_());
    }

    /**
     * A 2-by-2 pedestal at 27..28 with posts at its four diagonal corners (26 and 29) and the orb
     * on top. Pillars stand at 22 and 33. Spawners sit at (24,24) and (31,31), chests at (31,24)
     * and (24,31), and four blocks mark the midpoints of the sides.
     */
    private void buildChamber(WorldGenLevel level, BoundingBox chunkBox, RandomSource random) {
        int c = CENTER;
        for (int dx = 0; dx <= 1; dx++) {
            for (int dz = 0; dz <= 1; dz++) {
                set(level, chunkBox, c + dx, 1, c + dz, Blocks.f_50706_.m_49966_());
            }
        }
        for (int dx = -1; dx <= 2; dx++) {
            for (int dz = -1; dz <= 2; dz++) {
                if ((dx == -1 || dx == 2) && (dz == -1 || dz == 2)) {
                    set(level, chunkBox, c + dx, 1, c + dz, Blocks.f_50734_.m_49966_());
                    set(level, chunkBox, c + dx, 2, c + dz, Blocks.f_50684_.m_49966_());
                }
            }
        }
        set(level, chunkBox, c, 2, c, ModBlocks.MAGMA_ORB.get().m_49966_());

        int lo = CH_MIN + 2, hi = CH_MAX - 2;
        int[][] corners = {{lo, lo}, {hi, lo}, {lo, hi}, {hi, hi}};
        for (int[] corner : corners) {
            for (int ly = 1; ly <= 3; ly++) set(level, chunkBox, corner[0], ly, corner[1], Blocks.f_50138_.m_49966_());
            set(level, chunkBox, corner[0], 4, corner[1], Blocks.f_50723_.m_49966_());
        }
        spawner(level, chunkBox, lo + 2, 1, lo + 2, EntityType.f_20551_);
        spawner(level, chunkBox, hi - 2, 1, hi - 2, EntityType.f_20551_);
        chest(level, chunkBox, hi - 2, 1, lo + 2, BuiltInLootTables.f_78697_, random);
        chest(level, chunkBox, lo + 2, 1, hi - 2, BuiltInLootTables.f_78760_, random);

        for (int[] corner : new int[][]{{lo, CENTER}, {hi, CENTER}, {CENTER, lo}, {CENTER, hi}}) {
            set(level, chunkBox, corner[0], 1, corner[1], Blocks.f_152477_.m_49966_());
        }
    }

    /**
     * The chest goes at the cell centre, with a random seeded from seed+cx*31+cz so each room's
     * chest is reproducible. A block is placed beside it at +1 on x.
     */
    private void buildRoom(WorldGenLevel level, BoundingBox chunkBox, int cx, int cz) {
        int lx = cx * CELL + CELL / 2, lz = cz * CELL + CELL / 2;
        chest(level, chunkBox, lx, 1, lz, BuiltInLootTables.f_78760_,
                RandomSource.m_216335_(this.seed + cx * 31L + cz));
        set(level, chunkBox, lx + 1, 1, lz, Blocks.f_50139_.m_49966_());
    }

    /**
     * Places the block first and then configures its block entity, but only if it is a
     * SpawnerBlockEntity. The random is seeded per position, so the result is repeatable.
     */
    private void spawner(WorldGenLevel level, BoundingBox chunkBox, int lx, int ly, int lz, EntityType<?> type) {
        BlockPos pos = this.origin.m_7918_(lx, ly, lz);
        if (!chunkBox.m_71051_(pos)) return;
        level.m_7731_(pos, Blocks.f_50085_.m_49966_(), 2);
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof SpawnerBlockEntity spawner) {
            spawner.m_252803_(type, RandomSource.m_216335_(this.seed + pos.m_121878_()));
        }
    }

    /**
     * Facing is drawn from 0..3, and the loot table is attached with the same random.
     */
    private void chest(WorldGenLevel level, BoundingBox chunkBox, int lx, int ly, int lz,
                       ResourceLocation loot, RandomSource random) {
        BlockPos pos = this.origin.m_7918_(lx, ly, lz);
        if (!chunkBox.m_71051_(pos)) return;
        level.m_7731_(pos, Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.m_122407_(random.m_188503_(4))), 2);
        RandomizableContainerBlockEntity.m_222766_(level, random, pos, loot);
    }
}
