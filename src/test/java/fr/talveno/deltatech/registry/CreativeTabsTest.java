/*
 * Checks the layout of the mod's creative tabs built by TabHeaders.fill: a grid of rows nine wide
 * in which marker stacks (a banner, section titles and padding) frame the real items. The sections
 * helper walks a built grid row by row. It checks each marker's tab, kind, section and column
 * through marker, and collects each section's item paths in order. The first test compares the
 * three built tabs' sections and contents with the mod's item, block and weapon lists. The second
 * calls fill directly and checks grid size, sections and the visibility each stack is given.
 */
package fr.talveno.deltatech.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.tactical.TacticalWeapons;
import fr.talveno.deltatech.weapon.ModWeapons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class CreativeTabsTest extends ModTest {
    /**
     * Static, so it gathers the U id of every marker checked by any test in this class, and a
     * repeat anywhere fails the check in marker.
     */
    private static final Set<Integer> UIDS = new HashSet<>();

    private static String path(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_();
    }

    /**
     * Asserts the stack is a marker whose T, K, S and C entries hold the given tab, kind, section
     * and column, then records its U id; the tag is returned so callers can read more entries,
     * such as N.
     */
    private static CompoundTag marker(ItemStack stack, String tab, String kind, String section, int col) {
        assertTrue(TabHeaders.isMarker(stack), path(stack));
        CompoundTag t = TabHeaders.data(stack);
        assertEquals(List.of(tab, kind, section, col), List.of(t.m_128461_("T"), t.m_128461_("K"), t.m_128461_("S"), t.m_128451_("C")));
        assertTrue(UIDS.add(t.m_128451_("U")), "marker ids are unique");
        return t;
    }

    /** Walks a tab's grid: a banner row, then per section 9 titles, its items and pads to the row's end. */
    private static Map<String, List<String>> sections(String tab, List<ItemStack> grid) {
        for (int c = 0; c < 9; c++) marker(grid.get(c), tab, TabHeaders.BANNER, "", c);
        Map<String, List<String>> out = new LinkedHashMap<>();
        // Index 9 starts right after the banner row; each pass of the loop consumes one whole
        // section and begins on a row boundary.
        int i = 9;
        while (i < grid.size()) {
            String section = TabHeaders.data(grid.get(i)).m_128461_("S");
            // N on the first title gives how many items follow, and all nine titles of the row
            // must carry the same N.
            int n = TabHeaders.data(grid.get(i)).m_128451_("N");
            for (int c = 0; c < 9; c++) assertEquals(n, marker(grid.get(i++), tab, TabHeaders.TITLE, section, c).m_128451_("N"));
            List<String> items = new ArrayList<>();
            for (int k = 0; k < n; k++) {
                assertFalse(TabHeaders.isMarker(grid.get(i)));
                items.add(path(grid.get(i++)));
            }
            while (i % 9 != 0) marker(grid.get(i), tab, TabHeaders.PAD, section, i++ % 9);
            out.put(section, items);
        }
        return out;
    }

    /**
     * Sorting lets the comparisons below ignore order while still counting duplicates.
     */
    private static List<String> sorted(Stream<String> paths) {
        return paths.sorted().toList();
    }

    /**
     * Turns registry suppliers into the path part of each item's registry key, the same form path
     * gives for a stack.
     */
    private static List<String> paths(List<? extends Supplier<? extends ItemLike>> entries) {
        return entries.stream().map(e -> ForgeRegistries.ITEMS.getKey(e.get().m_5456_()).m_135815_()).toList();
    }

    @Test
    void theThreeTabsListTheirItemsUnderSectionTitles() {
        Map<String, List<String>> main = sections("main", ModTabs.MAIN.get().buildContents());
        Map<String, List<String>> machines = sections("machines", ModTabs.MACHINES.get().buildContents());
        Map<String, List<String>> weapons = sections("weapons", ModTabs.WEAPONS.get().buildContents());
        // Section order is fixed per tab; the LinkedHashMap in sections keeps the order the grid
        // shows.
        assertEquals(List.of("materials", "components", "exotic", "space", "chronal", "tools"), List.copyOf(main.keySet()));
        assertEquals(List.of("resources", "processing", "automation", "power", "logistics", "multiblocks", "ignis", "void",
                "helios", "chronal", "computing", "create"), List.copyOf(machines.keySet()));
        assertEquals(List.of("tactical", "gadgets", "ammo", "defense"), List.copyOf(weapons.keySet()));
        // The first matching section wins: chronal_circuit is chronal, not a component.
        assertTrue(main.get("chronal").contains("chronal_circuit") && main.get("tools").contains("wrench"));
        assertTrue(machines.get("create").contains("kinetic_dynamo") && machines.get("logistics").contains("lv_cable")
                && machines.get("processing").contains("crusher") && machines.get("automation").contains("assembly_table"));
        // The main tab holds every ModItems entry that is not a BlockItem, the machines tab every
        // ModBlocks entry plus ModTabs.EXTRA, and the weapons tab ModWeapons.TAB, each exactly
        // once since whole sorted lists are compared.
        assertEquals(sorted(ModItems.ALL.stream().filter(i -> !(i.get() instanceof BlockItem))
                .map(i -> ForgeRegistries.ITEMS.getKey(i.get()).m_135815_())),
                sorted(main.values().stream().flatMap(List::stream)));
        List<String> blocks = new ArrayList<>(paths(ModBlocks.ALL));
        blocks.addAll(paths(ModTabs.EXTRA));
        assertEquals(sorted(blocks.stream()), sorted(machines.values().stream().flatMap(List::stream)));
        assertEquals(sorted(paths(ModWeapons.TAB).stream()), sorted(weapons.values().stream().flatMap(List::stream)));
    }

    @Test
    void fillBucketsItemsAndPadsSectionsToFullRows() {
        List<ItemStack> grid = new ArrayList<>();
        List<CreativeModeTab.TabVisibility> seen = new ArrayList<>();
        CreativeModeTab.Output output = (stack, visibility) -> {
            grid.add(stack);
            seen.add(visibility);
        };
        // The four items are given out of section order and each ends up in its own section, so
        // placement follows the section and not the input order.
        TabHeaders.fill(output, "weapons", List.of(TacticalWeapons.RAILGUN.get(), ModWeapons.SEEKER_MISSILE.get(),
                ModWeapons.TURRET_ITEM.get(), ModWeapons.SEEKER_LAUNCHER.get()));
        // 81 = 9 banner + 4 sections x (9 titles + 1 item + 8 pads).
        assertEquals(81, grid.size());
        assertEquals(Map.of("tactical", List.of("railgun"), "gadgets", List.of("seeker_launcher"),
                "ammo", List.of("seeker_missile"), "defense", List.of("arsenal_turret")), sections("weapons", grid));
        for (int i = 0; i < grid.size(); i++) {
            // Markers are shown only in the tab itself, real items also in search.
            assertEquals(TabHeaders.isMarker(grid.get(i)) ? CreativeModeTab.TabVisibility.PARENT_TAB_ONLY
                    : CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS, seen.get(i));
        }
        // An unknown tab puts everything in "misc"; nine items fill their row without pads, ten need eight.
        for (int n : new int[] {9, 10}) {
            grid.clear();
            List<ItemLike> items = new ArrayList<>();
            for (int i = 0; i < n; i++) items.add(ModItems.DELTA_MANUAL.get());
            TabHeaders.fill(output, "t6_tab", items);
            // 27 = 9 banner + 9 titles + 9 items; 36 adds one row holding the tenth item and its
            // eight pads.
            assertEquals(n == 9 ? 27 : 36, grid.size());
            assertEquals(Set.of("misc"), sections("t6_tab", grid).keySet());
        }
    }
}
