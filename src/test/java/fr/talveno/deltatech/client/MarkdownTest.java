/*
 * Exercises the Markdown parser and its elements directly, with no screen. parse turns page source
 * into typed block elements whose height depends on the given width and the Context's font.
 * parseStacks reads comma-separated item lists, and inline turns one line into styled text parts,
 * with click events for links. Ctx is a minimal Context that records navigate calls, so link
 * clicks can be checked without a ManualScreen. The expected heights and click offsets follow the
 * metrics of the test Font.
 */
package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.client.manual.Markdown;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MarkdownTest extends ModTest {
    /** What a page element may ask of the screen; records the pages it navigates to. */
    private static final class Ctx implements Markdown.Context {
        /**
         * Page ids passed to navigate, in call order; the click loop's results are compared
         * against this list.
         */
        final List<String> visited = new ArrayList<>();
        /**
         * The single font that height() measurements and link hit tests go through.
         */
        private final Font font = new Font();

        @Override public Font font() { return font; }
        @Override public void navigate(String pageId) { visited.add(pageId); }
        @Override public void hoverItem(ItemStack stack) { }
        @Override public void hoverText(List<Component> lines) { }
        @Override public float time() { return 0; }
    }

    /**
     * Simple class names turn the element sequence into readable strings.
     */
    private static List<String> kinds(List<Markdown.Element> elements) {
        return elements.stream().map(e -> e.getClass().getSimpleName()).toList();
    }

    @Test
    void blocksAreParsedAndMeasured() {
        Ctx ctx = new Ctx();
        // One construct of each block kind; the indented "  - abcd" becomes a second Bullet, not
        // part of the first.
        List<Markdown.Element> doc = Markdown.parse("# T\nline *a*\n- abcd\n  - abcd\n1. s\n> q\n---\n{space: 12}\n"
                + "{items: minecraft:iron_ingot*3, minecraft:redstone}\n```\ncode\n```");
        assertEquals(List.of("Heading", "Paragraph", "Bullet", "Bullet", "Numbered", "Quote", "Rule", "Spacer",
                "ItemsRow", "CodeBlock"), kinds(doc));
        // At the same width of 36 the nested bullet measures 22 against 12 for the top-level one,
        // so nesting changes how the text lays out.
        assertEquals(List.of(24, 12, 22, 9, 12, 26, 22), List.of(doc.get(0).height(ctx, 104), doc.get(2).height(ctx, 36),
                doc.get(3).height(ctx, 36), doc.get(6).height(ctx, 104), doc.get(7).height(ctx, 104),
                doc.get(8).height(ctx, 104), doc.get(9).height(ctx, 104)));
        // Six items at five per row take two rows.
        assertEquals(46, Markdown.parse("{items: a:b, a:b, a:b, a:b, a:b, a:b}").get(0).height(ctx, 104));
        // h2/h4 (clamped to h3), quote lines joined, unknown tags kept as text, an unclosed fence, CRLF.
        List<Markdown.Element> more = Markdown.parse("## two\r\n#### four\r\n> a\r\n> b\r\n\r\n{nope: x}\r\n{center: c}\r\n"
                + "{image: deltatech:textures/gui/widgets.png, 32, 16}\r\n{space: x}\r\n```\r\n  x\r\n  y");
        assertEquals(List.of("Heading", "Heading", "Quote", "Paragraph", "Centered", "ImageView", "Spacer", "CodeBlock"),
                kinds(more));
        // All measured at width 200; the unclosed fence still yields a CodeBlock holding the two
        // remaining lines.
        assertEquals(List.of(21, 14, 20, 15, 15, 22, 8, 32), more.stream().map(e -> e.height(ctx, 200)).toList());
        // The unknown tag survives as literal text in a Paragraph, read from its private "text"
        // field.
        assertEquals("{nope: x}", ((Component) Ui.field(more.get(3), "text")).getString());
        // Empty input yields no elements.
        assertEquals(List.of(), Markdown.parse(""));

        // "*3" sets the count, the blank entry between commas is skipped, and the unknown id with
        // the bad count "*x" still gives one stack: Items.f_42517_ with count 1.
        List<ItemStack> stacks = Markdown.parseStacks("minecraft:iron_ingot*3, ,minecraft:t6_none*x");
        assertEquals(List.of(Items.f_42416_, Items.f_42517_), stacks.stream().map(ItemStack::m_41720_).toList());
        assertEquals(List.of(3, 1), stacks.stream().map(ItemStack::m_41613_).toList());
    }

    @Test
    void inlineMarksGiveStylesAndLinksNavigate() {
        // The expected parts show that each marked run is its own component with the spaces
        // between them separate. The bold opened inside the colour span ("x") is split off, and
        // the unclosed backtick in "`z" stays literal text.
        List<Component> parts = Markdown.inline("**b** *i* __u__ ~~s~~ `c*` {c:#FF0000}r**x{/c}y [l](page:intro) [m](other) `z").m_7360_();
        assertEquals(List.of("b", " ", "i", " ", "u", " ", "s", " ", "c*", " ", "r", "x", "y ", "l", " ", "m", " `z"),
                parts.stream().map(Component::getString).toList());
        // The bold run carries the flag m_131154_, the plain space after it does not, and the bold
        // x inside the colour span (index 11) has it too.
        assertTrue(parts.get(0).m_7383_().m_131154_());
        assertFalse(parts.get(1).m_7383_().m_131154_());
        assertTrue(parts.get(2).m_7383_().m_131161_());
        assertTrue(parts.get(4).m_7383_().m_131171_());
        assertTrue(parts.get(6).m_7383_().m_131168_());
        // Inline code gets the fixed colour 0xFFAA00.
        assertEquals(0xFFAA00, parts.get(8).m_7383_().getColor().getValue());
        assertEquals(0xFF0000, parts.get(10).m_7383_().getColor().getValue());
        assertTrue(parts.get(11).m_7383_().m_131154_());
        // {/c} restores the style from before the span: colour and the bold opened inside are gone.
        assertNull(parts.get(12).m_7383_().getColor());
        assertFalse(parts.get(12).m_7383_().m_131154_());
        // A link is coloured 0x6FE8FF, has the same m_131171_ flag as __u__, and uses a
        // CHANGE_PAGE event; the "page:" prefix is stripped to "intro", while a target without it,
        // "other", is kept as written.
        Style link = parts.get(13).m_7383_();
        assertEquals(0x6FE8FF, link.getColor().getValue());
        assertTrue(link.m_131171_());
        assertEquals(ClickEvent.Action.CHANGE_PAGE, link.m_131182_().m_130622_());
        assertEquals("intro", link.m_131182_().m_130623_());
        assertEquals("other", parts.get(15).m_7383_().m_131182_().m_130623_());

        // A click on a link's first character navigates, from where each block draws its text.
        Ctx ctx = new Ctx();
        // The blank line after the paragraph gives no element, which leaves five blocks to match
        // the five offsets in at.
        List<Markdown.Element> doc = Markdown.parse("[p](page:a)\n\n- [b](page:b)\n  - [c](page:c)\n1. [n](page:n)\n> [q](page:q)");
        // Where each block starts drawing its link text: x 0 for a paragraph, 10 for a bullet, 18
        // for a nested bullet, 14 for a numbered item, and (8, 3) inside a quote.
        int[][] at = {{0, 0}, {10, 0}, {18, 0}, {14, 0}, {8, 3}};
        for (int i = 0; i < doc.size(); i++) {
            // One pixel left of the text start misses, while one pixel right and down hits and
            // navigates, so each offset is exact.
            assertFalse(doc.get(i).click(ctx, at[i][0] - 1, at[i][1], 0, 0, 200));
            assertTrue(doc.get(i).click(ctx, at[i][0] + 1, at[i][1] + 1, 0, 0, 200));
        }
        assertEquals(List.of("a", "b", "c", "n", "q"), ctx.visited);
    }
}
