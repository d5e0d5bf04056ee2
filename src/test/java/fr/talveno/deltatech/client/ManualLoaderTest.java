/*
 * Checks the manual loader against the page files on the test classpath. In English it finds four
 * categories and four pages in a fixed order, each with front matter and parsed block elements.
 * With the client language set to fr_fr, localized pages replace English ones and French-only
 * pages are added. An English page stays when its translation requires an absent mod. Each test
 * opens the manual through Ui before reading ManualLoader's static lookups, and the language test
 * restores en_us and reloads in its finally block because that state is shared with every later
 * test.
 */
package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.client.manual.ManualLoader;
import fr.talveno.deltatech.client.manual.Markdown;
import fr.talveno.deltatech.registry.ModItems;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

class ManualLoaderTest extends ModTest {
    /**
     * Keeps the loader's order, so list assertions check ordering as well as which pages exist.
     */
    private static List<String> ids(List<ManualLoader.Page> pages) {
        return pages.stream().map(ManualLoader.Page::id).toList();
    }

    /**
     * Reduces a page to the classes of its block elements, so structure is compared without
     * relying on element equality; page returns null for an id outside the current set, so call
     * this only with loaded ids.
     */
    private static List<Class<?>> blocks(String page) {
        return ManualLoader.page(page).elements().stream().<Class<?>>map(Object::getClass).toList();
    }

    @Test
    void theShippedManualLoadsItsCategoriesAndPages() {
        // The screen is opened and closed before any lookup, so the assertions read the loader as
        // a real opening of the manual leaves it.
        Ui.openManual();
        Ui.close();
        assertEquals(List.of("basics", "machines", "multiblocks", "compat"),
                ManualLoader.categories().stream().map(ManualLoader.Category::id).toList());
        assertEquals(List.of("intro", "machines/crusher", "multiblocks/fusion_reactor", "create_dynamo"),
                ids(ManualLoader.allPages()));
        ManualLoader.Page intro = ManualLoader.page("intro");
        assertEquals("Welcome", intro.title());
        assertEquals("basics", intro.category());
        assertEquals(ModItems.DELTA_MANUAL.get(), intro.icon().m_41720_());
        assertEquals(List.of(Markdown.Heading.class, Markdown.Paragraph.class, Markdown.ItemsRow.class), blocks("intro"));
        ManualLoader.Page crusher = ManualLoader.page("machines/crusher");
        // Order and accent come from the crusher's front matter; the bare page below shows the
        // defaults of order 100 and accent 0xFF3FB6C8.
        assertEquals(10, crusher.order());
        assertEquals(0xFF3FB6C8, crusher.accent());
        // Only the third block's type is pinned here, not the whole sequence.
        assertEquals(Markdown.RecipeView.class, blocks("machines/crusher").get(2));
        assertEquals(Markdown.StructureView.class, blocks("multiblocks/fusion_reactor").get(2));
        // The host reports create as loaded, so the page that requires it stays.
        assertEquals("compat", ManualLoader.page("create_dynamo").category());
    }

    @Test
    void anotherLanguageReplacesEnglishPagesAndDropsPagesOfAbsentMods() {
        // The language is changed before opening, and the finally block must change it back
        // because the loaded pages are static and shared with the other tests.
        Host.client().m_91102_().setSelected("fr_fr");
        try {
            Ui.openManual();
            assertEquals("Bienvenue", ManualLoader.page("intro").title());
            // fr_fr/machines/crusher.md requires a mod that is not loaded: the English page stays.
            assertEquals("Crusher", ManualLoader.page("machines/crusher").title());
            // The French-only page joins the machines category ahead of the retained English
            // crusher page.
            assertEquals(List.of("machines/broyage", "machines/crusher"), ids(ManualLoader.pagesIn("machines")));
            // 0xFFFF8800 differs from the default accent, so it must come from the French page's
            // own front matter.
            assertEquals(0xFFFF8800, ManualLoader.page("machines/broyage").accent());
            assertEquals("Kinetic Dynamo", ManualLoader.page("create_dynamo").title());
            // A page without front matter: its id as title, category misc, order 100, a book icon, listed last.
            ManualLoader.Page bare = ManualLoader.page("t6_bare");
            assertEquals(List.of("t6_bare", "misc", 100, 0xFF3FB6C8), List.of(bare.title(), bare.category(), bare.order(), bare.accent()));
            assertEquals(Items.f_42517_, bare.icon().m_41720_());
            assertInstanceOf(Markdown.Paragraph.class, bare.elements().get(0));
            List<String> all = ids(ManualLoader.allPages());
            assertEquals("t6_bare", all.get(all.size() - 1));
        } finally {
            Host.client().m_91102_().setSelected("en_us");
            // en_us is selected before this reload so the French pages drop out; the checks after
            // the finally block prove they did.
            ManualLoader.reloadIfNeeded(false);
            Ui.close();
        }
        // Outside the finally block, this confirms the cleanup worked: the French-only id is gone
        // and intro has its English title again.
        assertNull(ManualLoader.page("t6_bare"));
        assertEquals("Welcome", ManualLoader.page("intro").title());
    }
}
