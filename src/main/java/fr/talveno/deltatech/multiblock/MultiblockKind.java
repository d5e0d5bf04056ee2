package fr.talveno.deltatech.multiblock;

import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.voidrift.RiftBlock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

/**
 * The seven multiblocks, each with a lazily built structure pattern.
 */
public enum MultiblockKind {
    INDUSTRIAL_ARC_FURNACE("industrial_arc_furnace"),
    FUSION_REACTOR("fusion_reactor"),
    HELIOS_LAUNCH_COMPLEX("helios_launch_complex"),
    INTERGALACTIC_HEAT_CONCENTRATOR("intergalactic_heat_concentrator"),
    QUANTUM_SINGULARITY_CAGE("quantum_singularity_cage"),
    IGNIS_MAGMATIC_BOILER("ignis_magmatic_boiler"),
    CHRONAL_RIFT_ENGINE("chronal_rift_engine");

    public final String id;
    /**
     * Null until pattern() first builds it; after that, this constant returns the same instance.
     */
    private StructurePattern pattern;

    MultiblockKind(String id) { this.id = id; }

    // ──────────────────────────────────────────────────────────────────────
    // Helpers — patterns are written layer by layer. 'C' = controller (its
    // offset is the pattern origin), ' ' = not checked, anything else
    // resolves via the key map built alongside each pattern.
    // ──────────────────────────────────────────────────────────────────────

    private static Predicate<BlockState> is(RegistryObject<? extends Block> block) {
        // The registry lookup sits inside the lambda, so building a pattern never resolves the
        // block. It is fetched each time a state is tested.
        return s -> s.m_60713_(block.get());
    }

    /** Casing, port or (where allowed) reinforced glass. */
    private static Predicate<BlockState> shell(RegistryObject<? extends Block> casing, boolean glass) {
        // Any PortBlock passes whatever its kind, so ports of every kind can replace shell cells.
        // Glass is accepted only when the flag is set.
        return s -> s.m_60713_(casing.get()) || s.m_60734_() instanceof PortBlock
                || (glass && s.m_60713_(ModBlocks.REINFORCED_GLASS.get()));
    }

    /**
     * Returns d rows of w copies of c, indexed [z] and then by x. For example, fill(3, 2, 'H')
     * gives {"HHH", "HHH"}.
     */
    private static String[] fill(int w, int d, char c) {
        String[] rows = new String[d];
        for (int z = 0; z < d; z++) rows[z] = String.valueOf(c).repeat(w);
        return rows;
    }

    /**
     * Strings are immutable, so the row is rebuilt and stored back into the same array, which is
     * returned for chaining. An x or z outside the rows throws.
     */
    private static String[] set(String[] rows, int x, int z, char c) {
        char[] r = rows[z].toCharArray();
        r[x] = c;
        rows[z] = new String(r);
        return rows;
    }

    // ──────────────────────────────────────────────────────────────────────
    // The 3×3×3 cube machines: casing shell with the core in the centre,
    // controller in the middle of the front face.
    // ──────────────────────────────────────────────────────────────────────

    private static StructurePattern cube(RegistryObject<? extends Block> casing,
                                          RegistryObject<? extends Block> core) {
        // Indexed [y][z] with x along each row. The controller sits at (1, 1, 0) on the front face
        // and the core at (1, 1, 1), the exact centre, so the other 25 cells are shell.
        String[][] layers = {
                {"HHH", "HHH", "HHH"}, // y=0
                {"HCH", "HOH", "HHH"}, // y=1  — controller at the front, core in the centre
                {"HHH", "HHH", "HHH"}  // y=2
        };
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('H', new StructurePattern.Key(shell(casing, true), casing));
        k.put('O', new StructurePattern.Key(is(core), core));
        return new StructurePattern(layers, k);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Helios Launch Complex: 9×12×9 launch pad / gantry / rail / struts
    // ──────────────────────────────────────────────────────────────────────

    private static StructurePattern launch() {
        int n = 9, h = 12;
        String[][] layers = new String[h][];
        // Full launch-pad floor with the controller in the middle of the front edge at (4, 0, 0).
        // The pad key passes ports but never glass.
        layers[0] = set(fill(n, n, 'P'), 4, 0, 'C');
        for (int y = 1; y < h; y++) {
            String[] rows = fill(n, n, ' ');
            // The top layer (y = 11) swaps roles: gantry positions take guidance arrays and rail
            // positions take gantry frames.
            boolean top = y == h - 1;
            // four gantries / guidance arrays in the centre
            set(rows, 3, 3, top ? 'G' : 'T');
            set(rows, 5, 3, top ? 'G' : 'T');
            set(rows, 3, 5, top ? 'G' : 'T');
            set(rows, 5, 5, top ? 'G' : 'T');
            // launch rails around the free centre column
            set(rows, 4, 3, top ? 'T' : 'R');
            set(rows, 3, 4, top ? 'T' : 'R');
            set(rows, 5, 4, top ? 'T' : 'R');
            set(rows, 4, 5, top ? 'T' : 'R');
            set(rows, 4, 4, '.');
            // support struts at the corners up to about half height
            if (y <= 6) {
                set(rows, 1, 1, 'S');
                set(rows, 7, 1, 'S');
                set(rows, 1, 7, 'S');
                set(rows, 7, 7, 'S');
            }
            layers[y] = rows;
        }
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('P', new StructurePattern.Key(shell(ModBlocks.LAUNCH_PAD, false), ModBlocks.LAUNCH_PAD));
        k.put('T', new StructurePattern.Key(is(ModBlocks.GANTRY_FRAME), ModBlocks.GANTRY_FRAME));
        k.put('R', new StructurePattern.Key(is(ModBlocks.LAUNCH_RAIL), ModBlocks.LAUNCH_RAIL));
        k.put('S', new StructurePattern.Key(is(ModBlocks.SUPPORT_STRUT), ModBlocks.SUPPORT_STRUT));
        k.put('G', new StructurePattern.Key(is(ModBlocks.GUIDANCE_ARRAY), ModBlocks.GUIDANCE_ARRAY));
        // A null display block keeps this key out of counts().
        k.put('.', new StructurePattern.Key(BlockBehaviour.BlockStateBase::m_60795_, null)); // the centre column must be air
        return new StructurePattern(layers, k);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Intergalactic Heat Concentrator: 7×10×7 photon focus + heat store
    // ──────────────────────────────────────────────────────────────────────

    private static StructurePattern concentrator() {
        int n = 7, h = 10;
        String[][] layers = new String[h][];
        // The controller is at (3, 0, 0), the centre of the front edge. Layers 1 to 4 then wrap a
        // 5×5 exchanger core in a one-block casing ring, giving 25 exchangers and 24 casings per
        // layer.
        layers[0] = set(fill(n, n, 'H'), 3, 0, 'C');
        for (int y = 1; y <= 4; y++) {
            String[] rows = fill(n, n, 'H');
            // solid 5×5 heat-exchanger core
            for (int z = 1; z <= 5; z++) for (int x = 1; x <= 5; x++) set(rows, x, z, 'X');
            layers[y] = rows;
        }
        // roof carrying the 3×3 photon-focus panel
        String[] roof = fill(n, n, 'H');
        // x and z from 2 to 4 give a 3×3 focus centred on (3, 3), under the pylon column.
        for (int z = 2; z <= 4; z++) for (int x = 2; x <= 4; x++) set(roof, x, z, 'F');
        layers[5] = roof;
        // three beam pylons above the focus
        for (int y = 6; y <= 8; y++) layers[y] = set(fill(n, n, ' '), 3, 3, 'L');
        // the stellar receiver above the centre
        layers[9] = set(fill(n, n, ' '), 3, 3, 'R');
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('H', new StructurePattern.Key(shell(ModBlocks.THERMAL_CASING, true), ModBlocks.THERMAL_CASING));
        k.put('X', new StructurePattern.Key(is(ModBlocks.HEAT_EXCHANGER), ModBlocks.HEAT_EXCHANGER));
        k.put('F', new StructurePattern.Key(is(ModBlocks.PHOTON_FOCUS), ModBlocks.PHOTON_FOCUS));
        k.put('L', new StructurePattern.Key(is(ModBlocks.FOCUS_PYLON), ModBlocks.FOCUS_PYLON));
        k.put('R', new StructurePattern.Key(is(ModBlocks.STELLAR_RECEIVER), ModBlocks.STELLAR_RECEIVER));
        return new StructurePattern(layers, k);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Quantum Singularity Cage: 7×7×7 frame around a stable void rift
    // ──────────────────────────────────────────────────────────────────────

    private static StructurePattern cage() {
        int n = 7;
        String[][] layers = new String[n][];
        // floor: full frame with a siphon in the centre
        layers[0] = set(set(fill(n, n, 'F'), 3, 3, 'S'), 3, 0, 'C');
        for (int y = 1; y <= 5; y++) {
            String[] rows = fill(n, n, ' ');
            // the corner pillars of the frame
            set(rows, 0, 0, 'F'); set(rows, 6, 0, 'F'); set(rows, 0, 6, 'F'); set(rows, 6, 6, 'F');
            // Side midpoints hold field coils at y = 1 and 5 and siphons at y = 3. Layers y = 2
            // and 4 check only the corner pillars.
            if (y == 1 || y == 5 || y == 3) {
                char side = y == 3 ? 'S' : 'Q'; // field coils on the four sides, siphons at mid-height
                set(rows, 3, 0, side); set(rows, 3, 6, side); set(rows, 0, 3, side); set(rows, 6, 3, side);
            }
            if (y == 3) set(rows, 3, 3, 'R'); // a stable void rift in the centre
            layers[y] = rows;
        }
        // ceiling: frame edges with a siphon in the centre
        String[] roof = fill(n, n, ' ');
        // Corner cells are written twice, both times with 'F'.
        for (int i = 0; i < n; i++) { set(roof, i, 0, 'F'); set(roof, i, 6, 'F'); set(roof, 0, i, 'F'); set(roof, 6, i, 'F'); }
        set(roof, 3, 3, 'S');
        layers[6] = roof;
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('F', new StructurePattern.Key(shell(ModBlocks.QUANTUM_FRAME, true), ModBlocks.QUANTUM_FRAME));
        k.put('Q', new StructurePattern.Key(is(ModBlocks.QUANTUM_FIELD_COIL), ModBlocks.QUANTUM_FIELD_COIL));
        k.put('S', new StructurePattern.Key(is(ModBlocks.QUANTUM_SIPHON), ModBlocks.QUANTUM_SIPHON));
        // Matches only a rift block whose STABLE property is true; any other rift state fails the
        // structure.
        k.put('R', new StructurePattern.Key(s -> s.m_60713_(ModBlocks.VOID_RIFT.get()) && s.m_61143_(RiftBlock.STABLE), ModBlocks.VOID_RIFT));
        return new StructurePattern(layers, k);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Ignis Magmatic Boiler: 5×7×5 exchange core below the hellforged chimney
    // ──────────────────────────────────────────────────────────────────────

    private static StructurePattern boiler() {
        int n = 5;
        String[][] layers = new String[7][];
        layers[0] = set(fill(n, n, 'H'), 2, 0, 'C');
        for (int y = 1; y <= 3; y++) {
            String[] rows = fill(n, n, 'H');
            for (int z = 1; z <= 3; z++) for (int x = 1; x <= 3; x++) set(rows, x, z, 'X'); // 3×3 core
            // The orb replaces the centre exchanger, so the core holds 26 exchangers and one orb.
            if (y == 2) set(rows, 2, 2, 'M'); // magma orb in the middle
            layers[y] = rows;
        }
        // upper casing band around the chimney column
        layers[4] = set(fill(n, n, 'H'), 2, 2, 'K');
        layers[5] = set(fill(n, n, ' '), 2, 2, 'K');
        layers[6] = set(fill(n, n, ' '), 2, 2, 'K');
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('H', new StructurePattern.Key(shell(ModBlocks.HELLFORGED_CASING, true), ModBlocks.HELLFORGED_CASING));
        k.put('X', new StructurePattern.Key(is(ModBlocks.PYROCLASTIC_EXCHANGER), ModBlocks.PYROCLASTIC_EXCHANGER));
        k.put('M', new StructurePattern.Key(is(ModBlocks.MAGMA_ORB), ModBlocks.MAGMA_ORB));
        k.put('K', new StructurePattern.Key(is(ModBlocks.HELLFORGED_CHIMNEY), ModBlocks.HELLFORGED_CHIMNEY));
        return new StructurePattern(layers, k);
    }

    // ──────────────────────────────────────────────────────────────────────
    // Chronal Rift Engine: 15×14×15 construction.
    // ──────────────────────────────────────────────────────────────────────

    public static final int CHRONAL_SIZE = 15;
    public static final int CHRONAL_HEIGHT = 14;
    /**
     * Index of the middle cell, (15 − 1) / 2 = 7. Used by ring() and the centre column.
     */
    public static final int CHRONAL_CENTER = 7;

    /**
     * True when the cell's distance from (7, 7) is within 0.5 of the radius. With radius 5, (12,
     * 7) and (11, 10) both give 5.0 and lie on the ring, while (11, 11) gives √32 ≈ 5.66 and lies
     * off it.
     */
    private static boolean ring(int x, int z, double radius) {
        double d = Math.sqrt((x - CHRONAL_CENTER) * (x - CHRONAL_CENTER) + (z - CHRONAL_CENTER) * (z - CHRONAL_CENTER));
        return Math.abs(d - radius) < 0.5;
    }

    private static StructurePattern chronal() {
        int n = CHRONAL_SIZE, c = CHRONAL_CENTER;
        String[][] layers = new String[CHRONAL_HEIGHT][];
        // y=0 — full casing floor with the controller on the front edge
        String[] floor = fill(n, n, 'H');
        set(floor, c, 0, 'C');
        layers[0] = floor;
        // Each pylon is √32 ≈ 5.66 from the centre, off the radius-5 ring, so conduit cells never
        // land on a pylon.
        int[][] pylons = {{3, 3}, {11, 3}, {3, 11}, {11, 11}};
        // Every upper layer checks the centre column: a cradle at y = 1, an emitter at y = 13, and
        // air from y = 2 to 12.
        for (int y = 1; y < CHRONAL_HEIGHT; y++) {
            String[] rows = fill(n, n, ' ');
            // Bands at y = 4, 8 and 12 cover the whole outer edge; other layers up to 12 keep only
            // the corner pillars.
            boolean band = (y == 4 || y == 8 || y == 12); // casing shelves around the chamber
            for (int i = 0; i < n; i++) {
                if (band) {
                    set(rows, i, 0, 'H');
                    set(rows, i, n - 1, 'H');
                    set(rows, 0, i, 'H');
                    set(rows, n - 1, i, 'H');
                }
            }
            // four corner pillars up to y=12
            if (y <= 12) {
                set(rows, 0, 0, 'H');
                set(rows, n - 1, 0, 'H');
                set(rows, 0, n - 1, 'H');
                set(rows, n - 1, n - 1, 'H');
            }
            // conduit rings on three layers
            if (y == 3 || y == 9 || y == 13) {
                // The centre cell is at distance 0, so the ring never touches the centre column
                // written below.
                for (int z = 0; z < n; z++) for (int x = 0; x < n; x++) {
                    if (ring(x, z, 5.0)) set(rows, x, z, 'R');
                }
            }
            // four stabiliser pylons, capped by an emitter at y=11
            for (int[] p : pylons) {
                // Pylon cells hold stabilisers for y = 1 to 10 and an emitter at 11, and are
                // unchecked at 12 and 13.
                if (y <= 10) set(rows, p[0], p[1], 'S');
                else if (y == 11) set(rows, p[0], p[1], 'E');
            }
            // centre column: crystal cradle at the base, emitter on top, air between
            if (y == 1) set(rows, c, c, 'K');
            else if (y == 13) set(rows, c, c, 'E');
            else set(rows, c, c, '.');
            layers[y] = rows;
        }
        Map<Character, StructurePattern.Key> k = new LinkedHashMap<>();
        k.put('H', new StructurePattern.Key(shell(ModBlocks.CHRONAL_CASING, true), ModBlocks.CHRONAL_CASING));
        k.put('S', new StructurePattern.Key(is(ModBlocks.TEMPORAL_STABILIZER), ModBlocks.TEMPORAL_STABILIZER));
        k.put('R', new StructurePattern.Key(is(ModBlocks.RIFT_CONDUIT), ModBlocks.RIFT_CONDUIT));
        k.put('E', new StructurePattern.Key(is(ModBlocks.PHASE_EMITTER), ModBlocks.PHASE_EMITTER));
        k.put('K', new StructurePattern.Key(is(ModBlocks.CRYSTAL_CRADLE), ModBlocks.CRYSTAL_CRADLE));
        k.put('.', new StructurePattern.Key(BlockBehaviour.BlockStateBase::m_60795_, null)); // interior is free air
        return new StructurePattern(layers, k);
    }

    /** Build (once) and return this machine's pattern. */
    public StructurePattern pattern() {
        // Built on the first call; later calls return the cached pattern.
        if (pattern == null) {
            // The switch has no default, so adding a constant without a case fails to compile.
            pattern = switch (this) {
                case INDUSTRIAL_ARC_FURNACE -> cube(ModBlocks.HEATPROOF_CASING, ModBlocks.ARC_HEATING_COIL);
                case FUSION_REACTOR -> cube(ModBlocks.FUSION_CASING, ModBlocks.FUSION_CORE);
                case HELIOS_LAUNCH_COMPLEX -> launch();
                case INTERGALACTIC_HEAT_CONCENTRATOR -> concentrator();
                case QUANTUM_SINGULARITY_CAGE -> cage();
                case IGNIS_MAGMATIC_BOILER -> boiler();
                case CHRONAL_RIFT_ENGINE -> chronal();
            };
        }
        return pattern;
    }
}
