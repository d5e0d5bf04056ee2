package fr.talveno.deltatech.multiblock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A multiblock shape: layer-ordered character templates plus a key alphabet.
 * One character is the controller ({@code 'C'} in the templates); everything
 * else either requires a block matching its key's {@link Predicate} or is left
 * unchecked ({@code ' '}). Rotation is handled by {@link #toWorld}.
 */
public final class StructurePattern {

    public record Key(Predicate<BlockState> test, Supplier<? extends Block> display) {}

    public record Entry(int x, int y, int z, char key) {}

    /**
     * Kept by reference, not copied.
     */
    private final String[][] layers;        // [y][z] -> row string indexed by x
    private final Map<Character, Key> keys;
    private final List<Entry> entries = new ArrayList<>();
    private int cx, cy, cz;
    public final int width, height, depth;

    public StructurePattern(String[][] layers, Map<Character, Key> keys) {
        this.layers = layers;
        // Keys are copied, keeping insertion order.
        this.keys = new LinkedHashMap<>(keys);
        this.height = layers.length;
        // Width and depth come from the first layer's first row, while at() bounds x by each row's
        // own length.
        this.depth = layers[0].length;
        this.width = layers[0][0].length();
        for (int y = 0; y < height; y++) {
            for (int z = 0; z < depth; z++) {
                String row = layers[y][z];
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    // The controller cell never becomes an entry and is never tested. With several
                    // 'C' the last one wins; with none the origin stays (0, 0, 0).
                    if (c == 'C') { cx = x; cy = y; cz = z; }
                    else if (c != ' ') entries.add(new Entry(x, y, z, c));
                }
            }
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Entry> entries() { return entries; }
    public Key key(char c) { return keys.get(c); }
    public Map<Character, Key> keys() { return keys; }

    /** Character at pattern coordinates (pattern frame), {@code ' '} outside. */
    public char at(int x, int y, int z) {
        // Cells outside the pattern read as ' ', the same as unchecked cells.
        if (y < 0 || y >= height || z < 0 || z >= depth) return ' ';
        String row = layers[y][z];
        return x < 0 || x >= row.length() ? ' ' : row.charAt(x);
    }

    public int controllerX() { return cx; }
    public int controllerY() { return cy; }
    public int controllerZ() { return cz; }

    /**
     * World position of a pattern coordinate for a controller mounted at
     * {@code controller} facing {@code facing}. Pattern x runs along the
     * facing's clockwise side, pattern z runs opposite to {@code facing}
     * (behind the controller) and y straight up, all relative to the
     * controller cell.
     */
    public BlockPos toWorld(BlockPos controller, Direction facing, int x, int y, int z) {
        Direction right = facing.m_122428_();
        Direction back = facing.m_122424_();
        // Example facing NORTH: right is EAST and back is SOUTH. In the cube pattern (controller
        // at 1, 1, 0), cell (2, 1, 1) gives dx = 1 and dz = 1, so the result is the controller
        // offset by (1, 0, 1).
        int dx = x - cx, dy = y - cy, dz = z - cz;
        return controller.m_7918_(
                right.m_122429_() * dx + back.m_122429_() * dz,
                dy,
                right.m_122431_() * dx + back.m_122431_() * dz);
    }

    public BlockPos toWorld(BlockPos controller, Direction facing, Entry e) {
        return toWorld(controller, facing, e.x(), e.y(), e.z());
    }

    public boolean matches(char key, BlockState state) {
        Key k = keys.get(key);
        // An unknown key never matches.
        return k != null && k.test().test(state);
    }

    /** Block tally per key, skipping keys without a display block. */
    public Map<Character, Integer> counts() {
        Map<Character, Integer> counts = new LinkedHashMap<>();
        for (Entry e : entries) {
            Key k = keys.get(e.key());
            // Counts only checked cells, so the controller is excluded; the cube gives 25 shell
            // and 1 core.
            if (k != null && k.display() != null) counts.merge(e.key(), 1, Integer::sum);
        }
        return counts;
    }
}
