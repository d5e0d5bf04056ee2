package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.client.manual.ManualLoader;
import fr.talveno.deltatech.client.manual.Markdown;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import standin.Host;

/** The page content starts at x 146, y 74 (below the title block) and is 257 px wide. */
class ManualEmbedsTest extends ModTest {
    private static final int X = 146, WIDTH = 257;

    @Test
    void recipeEmbedsFindTheirRecipeAndSizeThemselves() {
        Minecraft mc = Host.client();
        ManualScreen screen = Ui.openManual();
        try {
            mc.clickMouse(40, 108, 0); // sidebar: Crusher
            Markdown.Element shipped = ManualLoader.page("machines/crusher").elements().get(2);
            // The shipped crusher recipe (1 input, 2 outputs) takes the 42 px minimum body plus the header.
            assertEquals(66, shipped.height(screen, WIDTH));
            mc.render(0f);
            assertEquals(14, new Markdown.RecipeView("t6_missing").height(screen, WIDTH));
            // Without a client level the lookup waits, then finds the recipe.
            Markdown.RecipeView later = new Markdown.RecipeView("deltatech:crusher");
            ClientLevel level = mc.f_91073_;
            mc.f_91073_ = null;
            try {
                assertEquals(14, later.height(screen, WIDTH));
            } finally {
                mc.f_91073_ = level;
            }
            assertEquals(66, later.height(screen, WIDTH));
            assertTrue(level.m_7465_().load(new ResourceLocation("t6", "manual_shaped"), JsonParser.parseString(
                    "{\"type\":\"minecraft:crafting_shaped\",\"pattern\":[\"II\",\" R\"],"
                            + "\"key\":{\"I\":{\"item\":\"minecraft:iron_ingot\"},\"R\":{\"item\":\"minecraft:redstone\"}},"
                            + "\"result\":{\"item\":\"deltatech:wrench\"}}").getAsJsonObject()));
            Markdown.RecipeView crafting = new Markdown.RecipeView("t6:manual_shaped");
            Markdown.RecipeView other = new Markdown.RecipeView("assembly_basic_circuit");
            assertEquals(List.of(70, 34), List.of(crafting.height(screen, WIDTH), other.height(screen, WIDTH)));
            GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            for (Markdown.Element e : List.of(shipped, crafting, other)) e.render(screen, g, X, 74, WIDTH, X + 20, 80);
        } finally {
            Ui.close();
        }
    }

    @Test
    void structureEmbedShowsItsMultiblockAndPicksLayers() {
        Minecraft mc = Host.client();
        ManualScreen screen = Ui.openManual();
        try {
            mc.clickMouse(40, 138, 0); // sidebar: Fusion Reactor
            List<Markdown.Element> elements = ManualLoader.page("multiblocks/fusion_reactor").elements();
            Markdown.Element view = elements.get(2);
            int y = 74 + elements.get(0).height(screen, WIDTH) + elements.get(1).height(screen, WIDTH);
            // Fusion casing, core and controller: one row of materials at page width, three at one per row.
            assertEquals(214, view.height(screen, WIDTH));
            assertEquals(254, view.height(screen, 28));
            assertEquals(14, new Markdown.StructureView("foo").height(screen, WIDTH));
            assertEquals(254, new Markdown.StructureView("othermod:fusion_reactor").height(screen, 28));
            mc.render(0f);
            int[] layers = new int[6];
            int[] heights = new int[6];
            int[] buttons = {5, 5, 37, 21, 5, 5}; // ◀ ◀ ✦ ▶ ◀ ◀
            for (int i = 0; i < buttons.length; i++) {
                assertTrue(mc.clickMouse(X + buttons[i], y + 5, 0));
                layers[i] = Ui.field(view, "layer");
                heights[i] = view.height(screen, 28);
            }
            assertEquals(List.of(2, 1, -1, 0, 2, 1), Arrays.stream(layers).boxed().toList());
            // The top layer is casing only; the middle one also holds the core and the controller.
            assertEquals(List.of(214, 254, 254, 214, 214, 254), Arrays.stream(heights).boxed().toList());
            // Shift+wheel over the view zooms it instead of scrolling the page.
            Screen.setModifierKeys(true, false, false);
            assertTrue(mc.scrollMouse(X + 100, y + 80, 1));
            assertEquals(1.12f, (float) Ui.field(view, "zoom"), 1e-4);
            assertEquals(0f, (float) Ui.field(screen, "scrollTarget"));
            Screen.setModifierKeys(false, false, false);
            mc.scrollMouse(X + 100, y + 80, -1);
            assertEquals(24f, (float) Ui.field(screen, "scrollTarget"));
        } finally {
            mc.clickMouse(402, 20, 0); // ↻: the page's widgets are read again, in their first state
            Ui.close();
        }
    }
}
