/*
 * Turns a flat list of items into a creative tab laid out in 9-wide rows: a banner row, then for
 * each non-empty section a full title row, its items, and pad markers that fill the rest of its
 * last row. fill assigns each item to the first Section whose predicate accepts the string from
 * its registry key, then emits sections in the tab's ORDER list followed by any others. Every
 * header slot is a stack of the single MARKER item whose DtTab tag records tab, kind, section,
 * column, row, count and a fresh id. isMarker and data let other code recognise these stacks and
 * read that tag back. register must be called so that MARKER exists before fill runs.
 */
package fr.talveno.deltatech.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Adds header rows (banner, section titles and padding) to the mod creative tabs.
 *
 * <p>Headers are marker items placed in the tab's 9-column grid. Each marker
 * carries its data in a {@code DtTab} tag, including a unique id.
 */
public final class TabHeaders {
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "deltatech");

    /**
     * Every banner, title and pad slot uses this one item; the kinds differ only by the tag
     * written in marker.
     */
    public static final RegistryObject<Item> MARKER = ITEMS.register("tab_marker",
            () -> new Marker(new Item.Properties().m_41487_(1)));

    public static final String TAG = "DtTab";
    /** Marker kinds: {@link #BANNER}, {@link #TITLE} and {@link #PAD}. */
    public static final String BANNER = "banner";
    public static final String TITLE = "title";
    /** Padding slots that close the last row of a section. */
    public static final String PAD = "pad";

    /**
     * Shared counter behind the U field, incremented for every marker built, so within a run no
     * two marker tags are identical.
     */
    private static final AtomicInteger UID = new AtomicInteger();

    /** One section of a tab. {@code match} decides by item path. */
    public record Section(String id, int color, Predicate<String> match) {
        /**
         * The translation key is built from the section id, e.g. the chronal section reads
         * tab_section.deltatech.chronal.
         */
        public Component title() {
            return Component.m_237115_("tab_section.deltatech." + id);
        }
    }

    private TabHeaders() {
    }

    /**
     * Builds an exact-match predicate; Set.of throws if the same id is given twice, which would
     * make the static initialiser fail.
     */
    private static Predicate<String> set(String... ids) {
        Set<String> s = Set.of(ids);
        return s::contains;
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    // ------------------------------------------------------------------
    // Sections. Matching is by item registry path, in priority order; anything
    // not matched lands in the last section of its tab (nothing is ever hidden,
    // and new items do not need to be registered here).
    // ------------------------------------------------------------------

    private static final java.util.Map<String, List<Section>> SECTIONS = new java.util.LinkedHashMap<>();
    /**
     * Section display order per tab; sections not listed here follow in
     * definition order.
     */
    private static final java.util.Map<String, List<String>> ORDER = java.util.Map.of(
            "main", List.of("materials", "components", "exotic", "space", "chronal", "tools"),
            "machines", List.of("resources", "processing", "automation", "power", "logistics",
                    "multiblocks", "ignis", "void", "helios", "chronal", "computing", "create"),
            "weapons", List.of("tactical", "gadgets", "ammo", "defense"));
    static {
        // List order here is match priority, not display order: chronal is tested before
        // components and exotic, so chronal_circuit and displaced_crystal land in chronal despite
        // the _circuit suffix and the crystal substring, while materials is tested last yet ORDER
        // shows it first.
        SECTIONS.put("main", List.of(
                new Section("chronal", 0xFF1E5A78,
                        set("chronal_alloy_ingot", "displaced_crystal", "chronal_circuit",
                                "temporal_lattice", "phase_inverter", "chronal_control_module",
                                "data_cable")),
                new Section("space", 0xFF7A5A18,
                        set("heavy_rocket", "rocket_fuel", "solar_mirror_segment",
                                "heat_shield_panel", "station_habitat_core", "orbital_focusing_lens")),
                new Section("tools", 0xFF3A4450,
                        set("delta_manual", "structure_projector", "hammer", "wrench",
                                "energy_meter", "link_card", "debug_tool")),
                new Section("exotic", 0xFF4A2A70,
                        id -> id.contains("crystal") || id.contains("matter") || id.contains("fragment")
                                || id.contains("void") || id.equals("quantum_field_emitter")
                                || id.startsWith("hellforged")),
                new Section("components", 0xFF245A34,
                        id -> id.endsWith("_circuit") || id.endsWith("_coil") || id.endsWith("_frame")
                                || id.endsWith("_cell") || id.endsWith("_fuel_rod")
                                || id.equals("electric_motor") || id.equals("heat_sink")
                                || id.equals("high_speed_connector") || id.equals("laser_lens")
                                || id.equals("fusion_pellet")),
                new Section("materials", 0xFF5A4030, id -> true))); // catch-all
        // resources is tested first, so any id ending in _ore or _block goes there even if it also
        // appears in a later set.
        SECTIONS.put("machines", List.of(
                new Section("resources", 0xFF5A4030,
                        id -> id.endsWith("_ore") || id.endsWith("_block")),
                new Section("chronal", 0xFF1E5A78,
                        set("chronal_casing", "temporal_stabilizer", "rift_conduit",
                                "phase_emitter", "crystal_cradle", "chronal_rift_engine")),
                new Section("helios", 0xFF7A5A18,
                        set("launch_pad", "gantry_frame", "launch_rail", "support_strut",
                                "guidance_array", "thermal_casing", "heat_exchanger", "photon_focus",
                                "focus_pylon", "stellar_receiver", "helios_launch_complex",
                                "intergalactic_heat_concentrator")),
                new Section("void", 0xFF4A2A70,
                        set("void_rift", "fractured_end_stone", "quantum_frame", "quantum_field_coil",
                                "quantum_siphon", "quantum_singularity_cage", "void_infusion_laser")),
                new Section("ignis", 0xFF7A2A14,
                        set("hellforged_casing", "pyroclastic_exchanger", "hellforged_chimney",
                                "ignis_magmatic_boiler", "magma_orb", "hydro_extractor")),
                new Section("multiblocks", 0xFF3A4450,
                        set("heatproof_casing", "arc_heating_coil", "fusion_casing", "fusion_core",
                                "reinforced_glass", "energy_port", "item_port", "fluid_port",
                                "industrial_arc_furnace", "fusion_reactor")),
                new Section("power", 0xFF6A5A10,
                        id -> id.endsWith("_generator") || id.endsWith("_solar_panel")
                                || id.endsWith("_battery") || id.equals("steam_turbine")),
                new Section("logistics", 0xFF245A34,
                        id -> id.endsWith("_cable") || id.endsWith("_pipe") || id.endsWith("_pump")
                                || id.startsWith("wireless_")),
                new Section("computing", 0xFF1E3A5A, set("computer", "wifi_router")),
                new Section("create", 0xFF6A4A2A,
                        set("kinetic_dynamo", "kinetic_motor")),
                new Section("automation", 0xFF2A5A5A,
                        set("assembly_table", "assembly_arm", "weather_controller", "growth_accelerator")),
                new Section("processing", 0xFF4A3A30, id -> true)));
        // Each of the three lists ends with a predicate accepting every id, so for these tabs the
        // fallback in fill never runs.
        SECTIONS.put("weapons", List.of(
                new Section("ammo", 0xFF5A4A20,
                        set("seeker_missile", "micro_missile", "antimatter_round", "rail_slug",
                                "rifle_cartridge")),
                new Section("defense", 0xFF2A3A4A, set("arsenal_turret")),
                new Section("tactical", 0xFF3A4A2A,
                        set("frag_grenade", "smoke_grenade", "flashbang", "grenade_launcher",
                                "flamethrower", "railgun", "sniper_rifle", "stun_gun")),
                new Section("gadgets", 0xFF6A1E18, id -> true))); // catch-all

    }

    /**
     * Linear search by section id within one tab; returns null for an unknown tab or id, so
     * callers must check before reading color or title.
     */
    public static Section section(String tab, String id) {
        for (Section s : SECTIONS.getOrDefault(tab, List.of())) {
            if (s.id().equals(id)) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------

    private static ItemStack marker(String tab, String kind, String section, int col) {
        // Short form used for pad markers, which leave row and count at zero.
        return marker(tab, kind, section, col, 0, 0);
    }

    private static ItemStack marker(String tab, String kind, String section, int col,
                                    int row, int count) {
        ItemStack stack = new ItemStack(MARKER.get());
        CompoundTag t = new CompoundTag();
        t.m_128359_("T", tab);
        t.m_128359_("K", kind);
        t.m_128359_("S", section);
        t.m_128405_("C", col);
        t.m_128405_("R", row);
        t.m_128405_("N", count); // section size for a title
        t.m_128405_("U", UID.incrementAndGet());
        // The fields are nested under the DtTab key so data can hand them back as one compound.
        stack.m_41784_().m_128365_(TAG, t);
        return stack;
    }

    public static boolean isMarker(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(MARKER.get());
    }

    public static CompoundTag data(ItemStack stack) {
        // A stack with no tag at all yields a new empty compound, so this branch never returns
        // null.
        return stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_128469_(TAG);
    }

    /** A full row of 9 marker slots. */
    private static void row(CreativeModeTab.Output output, String tab, String kind,
                            String section, int rowIndex, int count) {
        // Writes exactly 9 stacks, so the next entry starts at column 0 when the row began on a
        // left edge; all 9 share the same row and count, differing only in column and unique id.
        for (int c = 0; c < 9; c++) {
            output.m_246267_(marker(tab, kind, section, c, rowIndex, count),
                    CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
        }
    }

    public static void fill(CreativeModeTab.Output output, String tab, List<? extends ItemLike> items) {
        List<Section> sections = SECTIONS.getOrDefault(tab, List.of());
        // LinkedHashMap keeps buckets in section definition order, which decides where sections
        // missing from ORDER end up.
        Map<String, List<ItemStack>> buckets = new LinkedHashMap<>();
        for (Section s : sections) {
            buckets.put(s.id(), new ArrayList<>());
        }
        for (ItemLike like : items) {
            Item item = like.m_5456_();
            // The section predicates test the string taken from this registry key.
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
            String id = key == null ? "" : key.m_135815_();
            String target = null;
            // The first accepting section wins, so earlier sections shadow later ones.
            for (Section s : sections) {
                if (s.match().test(id)) {
                    target = s.id();
                    break;
                }
            }
            if (target == null) {
                // Reached when no section accepts the id: the item joins the last section, or a
                // misc bucket when the tab has no sections, such as an unknown tab name.
                target = sections.isEmpty() ? "misc" : sections.get(sections.size() - 1).id();
            }
            // computeIfAbsent covers the misc bucket, which was not created up front; each item is
            // placed as a new stack.
            buckets.computeIfAbsent(target, k -> new ArrayList<>()).add(new ItemStack(item));
        }

        row(output, tab, BANNER, "", 0, 0); // banner row at the top of the tab
        // Copied because ORDER holds immutable lists and leftover ids are appended here; a tab
        // absent from ORDER shows its sections purely in bucket order.
        List<String> order = new ArrayList<>(ORDER.getOrDefault(tab, List.of()));
        for (String k : buckets.keySet()) {
            if (!order.contains(k)) order.add(k);
        }
        for (String sectionId : order) {
            List<ItemStack> list = buckets.get(sectionId);
            if (list == null || list.isEmpty()) {
                continue; // no header for an empty section
            }
            // The title row records its section's item count in the N field of each marker.
            row(output, tab, TITLE, sectionId, 0, list.size());
            for (ItemStack s : list) {
                output.m_246342_(s);
            }
            // Close the last row of the section, and open the next one on a left edge
            int rest = (9 - list.size() % 9) % 9;
            for (int i = 0; i < rest; i++) {
                // Column 9 - rest + i places the pads right after the last item, e.g. rest 7 fills
                // columns 2 through 8.
                output.m_246267_(marker(tab, PAD, sectionId, 9 - rest + i),
                        CreativeModeTab.TabVisibility.PARENT_TAB_ONLY);
            }
        }
    }

    /** The headers themselves. */
    public static final class Marker extends Item {
        public Marker(Properties properties) {
            super(properties);
        }

        /** Removes a marker that ends up in a player's inventory. */
        @Override
        public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Only players lose the stack; any other entity passed here keeps it.
            if (entity instanceof Player) {
                stack.m_41764_(0);
            }
        }

        /**
         * Every marker returns the same name component from this override, whatever its tag holds.
         */
        @Override
        public Component m_7626_(ItemStack stack) {
            return Component.m_237119_();
        }
    }
}
