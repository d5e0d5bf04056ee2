/*
 * Builds the in-game manual from client resources. reloadIfNeeded gathers categories from every
 * categories.json file under manual, then markdown pages for English and the current language, and
 * swaps them into static fields. Those fields back the query methods, so reloadIfNeeded must run
 * before categories, page, pagesIn or allPages return anything. Each page's frontmatter can supply
 * its title, order, icon, category, accent and a required mod id.
 */
package fr.talveno.deltatech.client.manual;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Loads the manual: categories from {@code categories.json} files, pages from markdown files under
 * {@code manual/<language>/}. Falls back to {@code en_us} for missing entries.
 */
public final class ManualLoader {
    /**
     * order defaults to 100 when a categories.json entry omits it, and sets the sort order of the
     * category list.
     */
    public record Category(String id, String title, ItemStack icon, int order) {}

    /**
     * source is the markdown after the frontmatter block, elements is its parsed form, and accent
     * is an opaque ARGB colour.
     */
    public record Page(String id, String title, ItemStack icon, String category, int order, int accent,
                       String source, List<Markdown.Element> elements) {}

    /**
     * Replaced as a whole on each reload, never changed in place, and empty until the first
     * reload.
     */
    private static List<Category> categories = List.of();
    private static Map<String, Page> pages = Map.of();
    private static String loadedLanguage = "";

    private ManualLoader() {}

    /** Resolve an item id string to an {@link ItemStack}, defaulting to the manual book. */
    public static ItemStack icon(String id) {
        // Null or blank ids skip the registry lookup.
        if (id == null || id.isBlank())
            return new ItemStack(Items.f_42517_);
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id.trim()));
        // A registry miss, or a result equal to the second item constant, gives the default stack
        // as well.
        return item == null || item == Items.f_41852_ ? new ItemStack(Items.f_42517_) : new ItemStack(item);
    }

    public static void reloadIfNeeded(boolean force) {
        String lang = Minecraft.m_91087_().m_91102_().m_264236_();
        // Loads run when forced, when the client language changes, or when the last load found no
        // pages.
        if (!force && lang.equals(loadedLanguage) && !pages.isEmpty()) return;
        // Recorded before loading, so a failed load is not retried for the same language unless
        // forced or no pages were kept.
        loadedLanguage = lang;

        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        List<Category> cats = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Resource> entry : rm.m_214159_("manual", rl -> rl.m_135815_().endsWith("categories.json")).entrySet()) {
            try (BufferedReader reader = entry.getValue().m_215508_()) {
                JsonElement root = JsonParser.parseReader(reader);
                // A file may hold either a bare array or an object with a categories array.
                JsonArray array = root.isJsonArray() ? root.getAsJsonArray()
                        : root.getAsJsonObject().getAsJsonArray("categories");
                for (JsonElement el : array) {
                    JsonObject o = el.getAsJsonObject();
                    // Entries without an id or a title are dropped silently.
                    if (!o.has("id") || !o.has("title")) continue;
                    cats.add(new Category(
                            o.get("id").getAsString(),
                            o.get("title").getAsString(),
                            icon(o.has("icon") ? o.get("icon").getAsString() : null),
                            o.has("order") ? o.get("order").getAsInt() : 100));
                }
            } catch (Exception ignored) {}
        }
        // The sort is stable, so categories with equal order keep the order in which they were
        // read.
        cats.sort(Comparator.comparingInt(Category::order));

        Map<String, Page> english = load(rm, "en_us");
        Map<String, Page> localized = lang.equals("en_us") ? Map.of() : load(rm, lang);
        Map<String, Page> merged = new LinkedHashMap<>(english);
        // Localized pages replace English ones with the same id, and English-only ids remain as
        // fallbacks.
        merged.putAll(localized);
        pages = merged;
        categories = cats;
    }

    private static Map<String, Page> load(ResourceManager rm, String lang) {
        Map<String, Page> result = new LinkedHashMap<>();
        String prefix = "manual/" + lang + "/";
        for (Map.Entry<ResourceLocation, Resource> entry : rm.m_214159_("manual/" + lang, rl -> rl.m_135815_().endsWith(".md")).entrySet()) {
            String path = entry.getKey().m_135815_();
            // For manual/en_us/machines/pump.md the prefix manual/en_us/ and the .md suffix are
            // cut, giving the id machines/pump.
            String id = path.substring(prefix.length(), path.length() - 3);
            try (BufferedReader reader = entry.getValue().m_215508_()) {
                String text = reader.lines().collect(Collectors.joining("\n"));
                String required = requiredMod(text);
                // Pages whose required mod is not loaded are left out.
                if (required == null || ModList.get().isLoaded(required))
                    result.put(id, parse(id, text));
            } catch (IOException ignored) {}
        }
        return result;
    }

    /** Read the optional {@code requires} frontmatter field (a mod id), or {@code null}. */
    private static String requiredMod(String text) {
        String body = text.replace("\r", "");
        if (!body.startsWith("---")) return null;
        // Starting the search at 3 skips the opening dashes. An unclosed block means no
        // frontmatter.
        int end = body.indexOf("\n---", 3);
        if (end < 0) return null;
        for (String line : body.substring(3, end).split("\n")) {
            int colon = line.indexOf(':');
            // Keys match without regard to case, and the first requires line wins.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("requires"))
                return line.substring(colon + 1).trim();
        }
        return null;
    }

    private static Page parse(String id, String text) {
        Map<String, String> meta = new LinkedHashMap<>();
        String body = text.replace("\r", "");
        if (body.startsWith("---")) {
            int end = body.indexOf("\n---", 3);
            if (end > 0) {
                for (String line : body.substring(3, end).split("\n")) {
                    int colon = line.indexOf(':');
                    // Keys are lowercased, and a repeated key keeps its last value.
                    if (colon > 0) meta.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                // Skips the four characters of the newline and closing dashes, so the body starts
                // right after them.
                body = body.substring(end + 4);
            }
        }
        String title = meta.getOrDefault("title", id);
        int order = 100;
        try { order = Integer.parseInt(meta.getOrDefault("order", "100")); } catch (NumberFormatException ignored) {}
        int accent = 0xFF3FB6C8;
        String accentText = meta.get("accent");
        // Only the #RRGGBB form is accepted: #FF8800 becomes 0xFFFF8800 with full alpha. Other
        // forms keep the default.
        if (accentText != null && accentText.startsWith("#") && accentText.length() == 7) {
            try { accent = 0xFF000000 | Integer.parseInt(accentText.substring(1), 16); } catch (NumberFormatException ignored) {}
        }
        return new Page(id, title, icon(meta.get("icon")), meta.getOrDefault("category", "misc"),
                order, accent, body, Markdown.parse(body));
    }

    public static List<Category> categories() { return categories; }
    public static Page page(String id) { return pages.get(id); }
    public static List<Page> pagesIn(String category) {
        // Pages sort by order, then by title.
        return pages.values().stream()
                .filter(p -> p.category().equals(category))
                .sorted(Comparator.comparingInt(Page::order).thenComparing(Page::title))
                .toList();
    }

    public static List<Page> allPages() {
        List<Page> list = new ArrayList<>();
        // Pages come in category order first.
        for (Category c : categories) list.addAll(pagesIn(c.id()));
        // Then pages whose category is not listed are added in map order, with contains relying on
        // record equality.
        for (Page p : pages.values()) if (!list.contains(p)) list.add(p);
        return list;
    }
}
