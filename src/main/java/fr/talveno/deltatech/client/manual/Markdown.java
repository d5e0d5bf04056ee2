/*
 * Turns manual page text into a list of drawable blocks and renders them. parse walks the source
 * one line at a time, holding pending paragraph, quote and code-fence state, and emits one Element
 * per block. Text content goes through inline, which splits it into styled Component runs and
 * stores page links as CHANGE_PAGE click events. The screen asks each Element for height, render
 * and click with the same width and origin. Text elements wrap through the Context font with the
 * same width in all three calls, so clickLink can map a click back to a wrapped line and the style
 * under the cursor, then call navigate.
 */
package fr.talveno.deltatech.client.manual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * A small markdown-flavoured parser plus a block renderer for the manual.
 *
 * <p>Supported syntax:
 * <ul>
 *   <li>{@code # ## ###} headings (h1..h3), {@code ---} horizontal rules</li>
 *   <li>{@code - text} bullets with nesting via two-space indentation,
 *       {@code 1. text} numbered steps, {@code > text} quotes,
 *       {@code ```} fenced code blocks</li>
 *   <li>inline: {@code **bold**}, {@code *italic*}, {@code __underline__},
 *       {@code ~~strike~~}, code {@code `mono`}, {@code {c:#RRGGBB}...{/c}}
 *       colours and {@code [link](page:pageId)} page links</li>
 *   <li>block tags on their own line: {@code {items: id*3, id2}} item
 *       rows, {@code {structure: id}}, {@code {recipe: id}} and
 *       {@code {image: rl, w, h}}</li>
 * </ul>
 */
public final class Markdown {

    /** Rendering callbacks a block element is allowed to use. */
    public interface Context {
        /**
         * Every wrap, width measurement and link hit test goes through this font, so height,
         * render and click only agree on line breaks while it stays the same between calls.
         */
        Font font();

        /** Jump to another manual page (link clicked). */
        void navigate(String pageId);

        /** Draw a tooltip for an item the cursor rests on. */
        void hoverItem(ItemStack stack);

        /** Draw a tooltip for a non-item hover. */
        void hoverText(List<Component> lines);

        /** Elapsed time, for subtle animations. */
        float time();
    }

    /** One parsed block, measured and drawn by the manual screen. */
    public interface Element {
        /** Height in pixels for the given content width. */
        int height(Context ctx, int width);

        /** Draw at top-left {@code x, y}; mouse is for hover tooltips. */
        void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY);

        /**
         * Returning false tells the caller the event was not consumed; only elements that can hold
         * links override this.
         */
        default boolean click(Context ctx, double mouseX, double mouseY, int x, int y, int width) {
            return false;
        }

        /**
         * Unhandled by default; no element in this class overrides it.
         */
        default boolean drag(Context ctx, double mouseX, double mouseY, double dragX, double dragY, int x, int y, int width) {
            return false;
        }

        /**
         * Unhandled by default; no element in this class overrides it.
         */
        default boolean scroll(Context ctx, double mouseX, double mouseY, double delta, int x, int y, int width) {
            return false;
        }
    }

    private Markdown() {
    }

    // --- parsing -----------------------------------------------------------

    public static List<Element> parse(String md) {
        // Blocks are appended in source order, which is also their drawing order.
        List<Element> out = new ArrayList<>();
        // Consecutive plain lines are joined here with single spaces until a blank line or another
        // block kind ends the paragraph.
        StringBuilder paragraph = new StringBuilder();
        StringBuilder quote = new StringBuilder();
        // Null means outside a fence; a list, even an empty one, means lines are being collected
        // verbatim.
        List<String> code = null;

        // A trailing \r from CRLF input is removed by stripTrailing below, so both line endings
        // parse the same.
        for (String raw : md.split("\n")) {
            String line = raw.stripTrailing();
            // Syntax is detected on the trimmed form, while line keeps leading spaces for bullet
            // indent and code content.
            String trimmed = line.trim();

            // fenced code blocks
            if (trimmed.startsWith("```")) {
                // An opening fence flushes the paragraph and any pending quote, and any text after
                // the ``` on the fence line is dropped.
                if (code == null) {
                    flush(out, paragraph);
                    if (quote.length() > 0) {
                        out.add(new Quote(inline(quote.toString().trim())));
                        quote.setLength(0);
                    }
                    // From here on every line up to the next ``` goes into this list untouched by
                    // the rules below.
                    code = new ArrayList<>();
                } else {
                    // A fence with nothing between the markers still yields a block; with zero
                    // lines its height is 12.
                    out.add(new CodeBlock(code));
                    code = null;
                }
                continue;
            }
            if (code != null) {
                // Code lines keep their leading whitespace and are never parsed, so # or - inside
                // a fence stays literal.
                code.add(line);
                continue;
            }

            // quotes accumulate across consecutive lines
            if (trimmed.startsWith(">") || quote.length() > 0) {
                // Any non-quote line, blank ones included, closes the pending quote before it is
                // handled itself. Example: "> a" then "> b" build "a b ", trimmed to one Quote "a
                // b".
                if (!trimmed.startsWith(">") && quote.length() > 0) {
                    out.add(new Quote(inline(quote.toString().trim())));
                    quote.setLength(0);
                }
            }

            if (trimmed.isEmpty()) {
                // A blank line only ends the paragraph; it emits no element of its own.
                flush(out, paragraph);
            } else if (trimmed.startsWith(">")) {
                flush(out, paragraph);
                // The marker and spaces around it are dropped and a space appended, so the quote's
                // lines join as one wrapped run.
                quote.append(trimmed.substring(1).trim()).append(' ');
            } else if (trimmed.startsWith("#")) {
                flush(out, paragraph);
                // Counts leading hashes; no space is needed after them, and "####x" gives level 4,
                // which the min below clamps to 3 with text "x".
                int level = 0;
                while (level < trimmed.length() && trimmed.charAt(level) == '#') {
                    level++;
                }
                out.add(new Heading(inline(trimmed.substring(level).trim()), Math.min(3, level)));
            } else if (trimmed.equals("---") || trimmed.equals("***")) {
                flush(out, paragraph);
                out.add(new Rule());
            } else if (trimmed.startsWith("- ") || trimmed.startsWith("* ")) {
                flush(out, paragraph);
                // Leading whitespace characters halved, rounded down: two spaces give level 1,
                // three give 1, four give 2; a tab counts as one character.
                int indent = (line.length() - line.stripLeading().length()) / 2;
                out.add(new Bullet(inline(trimmed.substring(2).trim()), indent));
            } else if (trimmed.matches("\\d+\\.\\s.*")) {
                flush(out, paragraph);
                int dot = trimmed.indexOf('.');
                // The number is kept as written, so "10. Wire it" shows "10." even if it is not
                // the tenth step.
                out.add(new Numbered(trimmed.substring(0, dot), inline(trimmed.substring(dot + 1).trim())));
            } else if (trimmed.startsWith("{") && trimmed.endsWith("}") && trimmed.contains(":")) {
                flush(out, paragraph);
                // The braces are stripped; the contains check guarantees tag finds a colon.
                Element tag = tag(trimmed.substring(1, trimmed.length() - 1));
                if (tag != null) {
                    out.add(tag);
                } else {
                    // An unknown tag name falls back to literal text; the paragraph was just
                    // flushed, so it starts a new one that following plain lines join.
                    paragraph.append(trimmed);
                }
            } else {
                if (paragraph.length() > 0) {
                    paragraph.append(' ');
                }
                paragraph.append(trimmed);
            }
        }

        // End of input: an unclosed fence still becomes a code block, and a pending quote is added
        // after it.
        flush(out, paragraph);
        if (code != null) {
            out.add(new CodeBlock(code));
        }
        if (quote.length() > 0) {
            out.add(new Quote(inline(quote.toString().trim())));
        }
        return out;
    }

    private static void flush(List<Element> out, StringBuilder paragraph) {
        if (paragraph.length() > 0) {
            out.add(new Paragraph(inline(paragraph.toString())));
            paragraph.setLength(0);
        }
    }

    private static Element tag(String body) {
        int colon = body.indexOf(':');
        // Only the text before the first colon is the name, matched case-insensitively; the args
        // keep any further colons.
        String name = body.substring(0, colon).trim().toLowerCase();
        String args = body.substring(colon + 1).trim();
        return switch (name) {
            case "items" -> new ItemsRow(parseStacks(args));
            case "structure" -> new StructureView(args);
            case "recipe" -> new RecipeView(args);
            case "image" -> {
                // Form is "location, width, height"; a missing or non-numeric size falls back to
                // 64, so "{image: a:b.png, 32}" gives 32 by 64.
                String[] parts = args.split(",");
                int w = parts.length > 1 ? parseInt(parts[1], 64) : 64;
                int h = parts.length > 2 ? parseInt(parts[2], 64) : 64;
                yield new ImageView(new ResourceLocation(parts[0].trim()), w, h);
            }
            // "{space: 12}" reserves 12 pixels; bad input gives 8.
            case "space" -> new Spacer(parseInt(args, 8));
            // Centred text is styled like any paragraph, but Centered has no click handler, so
            // links in it do nothing.
            case "center" -> new Centered(inline(args));
            default -> null;
        };
    }

    private static int parseInt(String s, int fallback) {
        try {
            // Trimmed first so "4 " or " 4" still parse; any NumberFormatException returns the
            // fallback instead of aborting the page.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Parse {@code id, id*4, id} into stacks. */
    public static List<ItemStack> parseStacks(String args) {
        List<ItemStack> stacks = new ArrayList<>();
        // Empty entries, such as from "a,,b" or a trailing comma, are skipped.
        for (String part : args.split(",")) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            int count = 1;
            int star = p.indexOf('*');
            // A star at index 0 is not read as a count, so "*3" is passed whole as the id.
            if (star > 0) {
                count = parseInt(p.substring(star + 1), 1);
                p = p.substring(0, star);
            }
            ItemStack stack = ManualLoader.icon(p);
            // The count is clamped to at least 1: "gear*0" or "gear*x" both give a single item,
            // "gear*3" gives three.
            stack.m_41764_(Math.max(1, count));
            stacks.add(stack);
        }
        return stacks;
    }

    // --- inline styling ----------------------------------------------------

    public static Component inline(String text) {
        // Runs are appended to this empty root in order; style is the style for the next run and
        // buf holds text not yet emitted.
        MutableComponent root = Component.m_237119_();
        Style style = Style.f_131099_;
        StringBuilder buf = new StringBuilder();
        int i = 0;
        // Each {c:...} pushes the style in force before it, so {/c} restores that whole style,
        // bold or italic flags included.
        List<Style> colorStack = new ArrayList<>();

        while (i < text.length()) {
            char c = text.charAt(i);
            // style toggles
            if (text.startsWith("**", i)) {
                emit(root, buf, style);
                // Bold is compared with Boolean.TRUE so an unset flag counts as off; turning it
                // off sets null rather than false. An unclosed marker stays on to the end of the
                // text.
                style = style.m_131136_(!Boolean.TRUE.equals(style.m_131154_()) ? Boolean.TRUE : null);
                i += 2;
                continue;
            }
            if (text.startsWith("__", i)) {
                emit(root, buf, style);
                style = style.m_131162_(!style.m_131171_() ? Boolean.TRUE : null);
                i += 2;
                continue;
            }
            if (text.startsWith("~~", i)) {
                emit(root, buf, style);
                style = style.m_178522_(!style.m_131168_() ? Boolean.TRUE : null);
                i += 2;
                continue;
            }
            // A single star toggles italic; a literal star cannot be written in inline text.
            if (c == '*') {
                emit(root, buf, style);
                style = style.m_131155_(!style.m_131161_() ? Boolean.TRUE : null);
                i++;
                continue;
            }
            if (c == '`') {
                // Without a closing backtick the character falls through and is kept as plain
                // text.
                int end = text.indexOf('`', i + 1);
                if (end > i) {
                    emit(root, buf, style);
                    // The span is gold on top of the current style and its content is taken
                    // literally, with no markers parsed inside it.
                    root.m_7220_(Component.m_237113_(text.substring(i + 1, end))
                            .m_130948_(style.m_131140_(ChatFormatting.GOLD)));
                    i = end + 1;
                    continue;
                }
            }
            if (text.startsWith("{c:", i)) {
                // Without a closing brace end is -1 and the text stays literal;
                // "{c:#FF8800}hot{/c}" colours "hot".
                int end = text.indexOf('}', i);
                if (end > i) {
                    emit(root, buf, style);
                    colorStack.add(style);
                    String hex = text.substring(i + 3, end).trim();
                    TextColor color = TextColor.m_131268_(hex);
                    // An unreadable colour leaves the style unchanged, but the style was still
                    // pushed, so the matching {/c} still pops.
                    if (color != null) {
                        style = style.m_131148_(color);
                    }
                    i = end + 1;
                    continue;
                }
            }
            if (text.startsWith("{/c}", i)) {
                emit(root, buf, style);
                // A stray {/c} with nothing pushed resets to the empty style, dropping any active
                // bold or italic too.
                style = colorStack.isEmpty() ? Style.f_131099_ : colorStack.remove(colorStack.size() - 1);
                i += 4;
                continue;
            }
            if (c == '[') {
                int close = text.indexOf("](", i);
                // The first ")" after "](" ends the link, so a target cannot contain ")".
                int end = close > 0 ? text.indexOf(')', close) : -1;
                if (close > i && end > close) {
                    emit(root, buf, style);
                    // The label is taken raw; markers inside it are not styled.
                    String label = text.substring(i + 1, close);
                    String target = text.substring(close + 2, end).trim();
                    // The "page:" prefix is optional; the rest is passed as the page id.
                    if (target.startsWith("page:")) {
                        target = target.substring("page:".length());
                    }
                    // Links get a fixed cyan colour and underline; the click event carries the
                    // page id that clickLink later reads back.
                    root.m_7220_(Component.m_237113_(label).m_130948_(style
                            .m_178520_(0x6FE8FF)
                            .m_131162_(true)
                            .m_131142_(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, target))));
                    i = end + 1;
                    continue;
                }
            }
            buf.append(c);
            i++;
        }
        // Flushes text after the last marker; an empty input gives an empty root.
        emit(root, buf, style);
        return root;
    }

    private static void emit(MutableComponent root, StringBuilder buf, Style style) {
        // Empty buffers are skipped so back-to-back markers add no empty runs.
        if (buf.length() > 0) {
            root.m_7220_(Component.m_237113_(buf.toString()).m_130948_(style));
            buf.setLength(0);
        }
    }

    // --- shared text element with link support -----------------------------

    static List<FormattedCharSequence> wrap(Context ctx, Component text, int width) {
        // Width is floored at 20 so deep bullets or narrow panels, whose inner width can go
        // negative, still wrap.
        return ctx.font().m_92923_(text, Math.max(20, width));
    }

    static boolean clickLink(Context ctx, List<FormattedCharSequence> lines, double mouseX, double mouseY,
                             int x, int y, int lineHeight) {
        int index = (int) ((mouseY - y) / lineHeight);
        if (index < 0 || index >= lines.size() || mouseX < x) {
            return false;
        }
        // Finds the style at the horizontal offset within that wrapped line; only a CHANGE_PAGE
        // click event counts as a link.
        Style style = ctx.font().m_92865_().m_92338_(lines.get(index), (int) (mouseX - x));
        if (style != null && style.m_131182_() != null
                && style.m_131182_().m_130622_() == ClickEvent.Action.CHANGE_PAGE) {
            ctx.navigate(style.m_131182_().m_130623_());
            return true;
        }
        return false;
    }

    // --- elements ----------------------------------------------------------

    public static final class Paragraph implements Element {
        private final Component text;

        public Paragraph(Component text) {
            this.text = text;
        }

        @Override
        public int height(Context ctx, int width) {
            // Ten pixels per wrapped line plus a 5 pixel gap: three lines give 35.
            return wrap(ctx, text, width).size() * 10 + 5;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            int yy = y;
            for (FormattedCharSequence line : wrap(ctx, text, width)) {
                g.m_280649_(ctx.font(), line, x, yy, 0xFFD6E2EE, false);
                yy += 10;
            }
        }

        @Override
        public boolean click(Context ctx, double mouseX, double mouseY, int x, int y, int width) {
            // Same width as render so the hit test sees the same line breaks.
            return clickLink(ctx, wrap(ctx, text, width), mouseX, mouseY, x, y, 10);
        }
    }

    /**
     * Each wrapped line is centred on its own; no click override, so links in it are inert.
     */
    public static final class Centered implements Element {
        private final Component text;

        public Centered(Component text) {
            this.text = text;
        }

        @Override
        public int height(Context ctx, int width) {
            return wrap(ctx, text, width).size() * 10 + 5;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            int yy = y;
            for (FormattedCharSequence line : wrap(ctx, text, width)) {
                // Example: width 200 and an 80 pixel line start at x + 60.
                int lx = x + (width - ctx.font().m_92724_(line)) / 2;
                g.m_280649_(ctx.font(), line, lx, yy, 0xFFE8F4FF, false);
                yy += 10;
            }
        }
    }

    public static final class Heading implements Element {
        private final Component text;
        private final int level;

        public Heading(Component text, int level) {
            this.text = text;
            this.level = level;
        }

        private float scale() {
            // Level 1 draws at 1.5x, level 2 at 1.2x, level 3 at normal size.
            return level == 1 ? 1.5f : level == 2 ? 1.2f : 1.0f;
        }

        @Override
        public int height(Context ctx, int width) {
            // Level 1: 15 + 9 = 24; level 2: 12 + 9 = 21; level 3: 10 + 4 = 14. The larger gap on
            // levels 1 and 2 leaves room for the underline.
            return (int) (10 * scale()) + (level == 3 ? 4 : 9);
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            float s = scale();
            // The push and the pop below must stay paired so the translate and scale do not leak
            // into later drawing.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y + 2, 0);
            g.m_280168_().m_85841_(s, s, 1f);
            int color = level == 1 ? 0xFFFFE08A : level == 2 ? 0xFF8FE8FF : 0xFFCFE0F0;
            g.m_280614_(ctx.font(), text, 0, 0, color, true);
            g.m_280168_().m_85849_();

            // Underline below levels 1 and 2: scaled text width plus 20, capped at the content
            // width.
            if (level <= 2) {
                int lineY = y + (int) (10 * s) + 4;
                int w = Math.min(width, (int) (ctx.font().m_92852_(text) * s) + 20);
                g.m_280509_(x, lineY, x + w, lineY + 1, level == 1 ? 0xAAFFE08A : 0x886FE8FF);
            }
        }
    }

    public static final class Rule implements Element {
        @Override
        public int height(Context ctx, int width) {
            // Nine pixels: the one-pixel line sits at y + 4 with gaps around it.
            return 9;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            g.m_280509_(x, y + 4, x + width, y + 5, 0x553FB6C8);
            // pos cycles from -20 to width + 19 as time grows; clamped, the 20 pixel highlight
            // slides in from the left and out at the right. With width 100 and time 30, pos is 40
            // and spans 40 to 60.
            int pos = (int) (ctx.time() * 2) % (width + 40) - 20;
            g.m_280509_(x + Math.min(width, Math.max(0, pos)), y + 4, x + Math.min(width, pos + 20), y + 5, 0xCC8FF8FF);
        }
    }

    public static final class Bullet implements Element {
        private final Component text;
        private final int indent;

        public Bullet(Component text, int indent) {
            this.text = text;
            this.indent = indent;
        }

        @Override
        public int height(Context ctx, int width) {
            // Each indent level shifts 8 pixels, plus 10 for the marker; height, render and click
            // must use this same wrap width.
            return wrap(ctx, text, width - 10 - indent * 8).size() * 10 + 2;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            int ix = x + indent * 8;
            // A 3 by 3 square marker just left of the text column.
            g.m_280509_(ix + 2, y + 3, ix + 5, y + 6, 0xFF3FB6C8);
            int yy = y;
            for (FormattedCharSequence line : wrap(ctx, text, width - 10 - indent * 8)) {
                g.m_280649_(ctx.font(), line, ix + 10, yy, 0xFFD6E2EE, false);
                yy += 10;
            }
        }

        @Override
        public boolean click(Context ctx, double mouseX, double mouseY, int x, int y, int width) {
            // Offsets match render's text column, so clicks land on the same characters.
            return clickLink(ctx, wrap(ctx, text, width - 10 - indent * 8), mouseX, mouseY, x + indent * 8 + 10, y, 10);
        }
    }

    public static final class Numbered implements Element {
        private final String number;
        private final Component text;

        public Numbered(String number, Component text) {
            this.number = number;
            this.text = text;
        }

        @Override
        public int height(Context ctx, int width) {
            // The text column starts 14 pixels in and all three methods wrap to that width.
            return wrap(ctx, text, width - 14).size() * 10 + 2;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            g.m_280056_(ctx.font(), number + ".", x, y, 0xFFFFD84A, false);
            int yy = y;
            for (FormattedCharSequence line : wrap(ctx, text, width - 14)) {
                g.m_280649_(ctx.font(), line, x + 14, yy, 0xFFD6E2EE, false);
                yy += 10;
            }
        }

        @Override
        public boolean click(Context ctx, double mouseX, double mouseY, int x, int y, int width) {
            return clickLink(ctx, wrap(ctx, text, width - 14), mouseX, mouseY, x + 14, y, 10);
        }
    }

    public static final class Quote implements Element {
        private final Component text;

        public Quote(Component text) {
            this.text = text;
        }

        @Override
        public int height(Context ctx, int width) {
            // Lines times 10 plus 10: 3 above the text, a 4 pixel gap below the background and the
            // rest as padding.
            return wrap(ctx, text, width - 14).size() * 10 + 10;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            // The background stops 4 pixels short of the height, leaving that gap before the next
            // block.
            int h = height(ctx, width) - 4;
            g.m_280509_(x, y, x + width, y + h, 0x663FB6C8);
            g.m_280509_(x, y, x + 2, y + h, 0xFF6FE8FF);
            int yy = y + 3;
            for (FormattedCharSequence line : wrap(ctx, text, width - 14)) {
                g.m_280649_(ctx.font(), line, x + 8, yy, 0xFFFFFFFF, false);
                yy += 10;
            }
        }

        @Override
        public boolean click(Context ctx, double mouseX, double mouseY, int x, int y, int width) {
            // Origin x + 8, y + 3 matches where render draws the text.
            return clickLink(ctx, wrap(ctx, text, width - 14), mouseX, mouseY, x + 8, y + 3, 10);
        }
    }

    /**
     * Draws nothing; it only adds vertical space.
     */
    public static final class Spacer implements Element {
        private final int size;

        public Spacer(int size) {
            this.size = size;
        }

        @Override
        public int height(Context ctx, int width) {
            return size;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
        }
    }

    public static final class CodeBlock implements Element {
        private final List<String> lines;

        public CodeBlock(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public int height(Context ctx, int width) {
            // Not wrapped: one 10 pixel row per source line; the background covers lines times 10
            // + 7, leaving a 5 pixel gap.
            return lines.size() * 10 + 12;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            g.m_280509_(x, y, x + width, y + lines.size() * 10 + 7, 0xFF05080E);
            g.m_280509_(x, y, x + 2, y + lines.size() * 10 + 7, 0xFF3FB6C8);
            int yy = y + 4;
            for (String line : lines) {
                // Each line is fitted by the font to width - 10 pixels rather than wrapped.
                g.m_280056_(ctx.font(), ctx.font().m_92834_(line, width - 10), x + 6, yy, 0xFF9FE8B0, false);
                yy += 10;
            }
        }
    }

    public static final class ImageView implements Element {
        private final ResourceLocation texture;
        private final int w;
        private final int h;

        public ImageView(ResourceLocation texture, int w, int h) {
            this.texture = texture;
            this.w = w;
            this.h = h;
        }

        @Override
        public int height(Context ctx, int width) {
            // Height follows the declared h, not the texture's real size, plus a 6 pixel gap.
            return h + 6;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            int ix = x + (width - w) / 2;
            // Texture size is given as w by h, so the whole image is mapped onto the w by h box,
            // centred horizontally.
            g.m_280163_(texture, ix, y, 0.0F, 0.0F, w, h, w, h);
        }
    }

    public static final class ItemsRow implements Element {
        private final List<ItemStack> stacks;

        public ItemsRow(List<ItemStack> stacks) {
            this.stacks = stacks;
        }

        @Override
        public int height(Context ctx, int width) {
            // Slots are 20 pixels wide after a 4 pixel margin, at least one per row. Example:
            // width 100 fits 4 per row; 9 stacks need 3 rows, so height 66.
            int perRow = Math.max(1, (width - 4) / 20);
            return ((stacks.size() + perRow - 1) / perRow) * 20 + 6;
        }

        @Override
        public void render(Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
            int perRow = Math.max(1, (width - 4) / 20);
            for (int i = 0; i < stacks.size(); i++) {
                int sx = x + 2 + (i % perRow) * 20;
                int sy = y + 2 + (i / perRow) * 20;
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0x55203048);
                g.m_280480_(stacks.get(i), sx, sy);
                g.m_280370_(ctx.font(), stacks.get(i), sx, sy);
                // Hover only inside the 16 pixel slot; the context draws the tooltip.
                if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
                    ctx.hoverItem(stacks.get(i));
                }
            }
        }
    }

    /**
     * Adds no methods, so the widget superclass must supply height and render to satisfy Element.
     */
    public static final class StructureView extends StructureWidget implements Element {
        public StructureView(String structureId) {
            super(structureId);
        }
    }

    /**
     * Adds no methods, so the widget superclass must supply height and render to satisfy Element.
     */
    public static final class RecipeView extends RecipeWidget implements Element {
        public RecipeView(String recipeId) {
            super(recipeId);
        }
    }
}
