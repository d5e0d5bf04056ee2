/*
 * Renders a two-pane manual viewer: a sidebar of categories and pages, filtered by the search box
 * text, and a content pane that draws the current page's markdown elements with eased scrolling.
 * All navigation goes through open, which resolves a page id with fallbacks, pushes the previous
 * id onto the back stack when asked, and resets scroll and fade; back and forward move ids between
 * two deques. Each frame the render method clears hover state, eases scroll, fade and accent
 * toward their targets, draws background, header, sidebar and content in that order, and then
 * shows whatever tooltip the drawing set. Mouse handlers repeat the drawing's layout arithmetic,
 * so row heights and element offsets must stay identical between them.
 */
package fr.talveno.deltatech.client;

import fr.talveno.deltatech.client.manual.ManualLoader;
import fr.talveno.deltatech.client.manual.Markdown;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The manual screen: searchable sidebar, history-aware navigation, smooth scrolling,
 * a live animated background and hoverable item tooltips inside the text.
 */
public class ManualScreen extends Screen implements Markdown.Context {
    /**
     * Fallback page id for open and the target of the home button.
     */
    private static final String HOME = "intro";
    private static final int SIDEBAR = 128;
    private static final int HEADER = 24;
    private static final int PAD = 10;

    /**
     * Static, so it outlives the screen; open updates it and the first layout reopens it,
     * restoring the last page when the manual is shown again.
     */
    private static String lastPage = HOME;
    /**
     * Ids of categories whose pages are hidden in the sidebar; static and shared by every
     * instance, toggled by clicking a category header.
     */
    private static final Set<String> COLLAPSED = new HashSet<>();

    /**
     * Page ids for history; a recorded open pushes onto back and empties forward, while goBack and
     * goForward shuttle ids between the two.
     */
    private final Deque<String> back = new ArrayDeque<>();
    private final Deque<String> forward = new ArrayDeque<>();
    private ManualLoader.Page page;
    private EditBox search;

    /**
     * Panel bounds, recomputed on every layout.
     */
    private int left, top, w, h;
    /**
     * Whole ticks plus the render partial tick make up time(), which drives every animation.
     */
    private int ticks;
    private float partial;
    /**
     * Displayed scroll offset, eased each frame toward scrollTarget; both are clamped to
     * 0..maxScroll().
     */
    private float scroll;
    private float scrollTarget;
    /**
     * Mouse wheel changes this without a bound; drawSidebar clamps it on the next frame.
     */
    private float sideScroll;
    private boolean draggingBar;
    /**
     * Element that accepted the last left click, kept so drags keep going to it; dragElementY is
     * its last known top.
     */
    private Markdown.Element dragElement;
    private int dragElementY;
    private ItemStack hoverItem = ItemStack.f_41583_;
    private List<Component> hoverText;
    /**
     * Current frame colour, blended 12% per frame toward the page accent.
     */
    private int accent = 0xFF3FB6C8;
    /**
     * Goes from 0 after open to 1 in steps of 0.08 per frame (13 frames) and drives the slide-in
     * and the heading rule width.
     */
    private float fade;

    /** A row in the sidebar: either a category header or a page. */
    private record Row(ManualLoader.Category category, ManualLoader.Page page, String label, ItemStack icon, int indent) {}
    /**
     * Rebuilt by rebuildRows whenever the search text, collapsed set or loaded pages change.
     */
    private List<Row> rows = List.of();

    public ManualScreen() {
        super(Component.m_237115_("manual.deltatech.title"));
    }

    @Override
    protected void m_7856_() {
        ManualLoader.reloadIfNeeded(false);
        // Panel is capped at 470x290 and keeps at least 8px margin; on a 400-wide screen w becomes
        // 384 and left 8.
        w = Math.min(f_96543_ - 16, 470);
        h = Math.min(f_96544_ - 16, 290);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;

        // A re-layout creates a new search box, so the old text is carried over.
        String previous = search == null ? "" : search.m_94155_();
        search = new EditBox(f_96547_, left + 8, top + HEADER + 6, SIDEBAR - 16, 14, Component.m_237115_("manual.deltatech.search"));
        search.m_257771_(Component.m_237115_("manual.deltatech.search").m_130940_(ChatFormatting.DARK_GRAY));
        search.m_94199_(40);
        search.m_94144_(previous);
        // Every edit resets sidebar scroll to the top and refilters the rows.
        search.m_94151_(value -> {
            sideScroll = 0;
            rebuildRows();
        });
        m_142416_(search);

        // Only the first layout opens a page; later layouts keep the current page and its history.
        if (page == null) {
            open(lastPage, false);
        }
        rebuildRows();
    }

    /**
     * Resolves id, then HOME, then the first loaded page; if none exist nothing changes. History
     * is recorded only when the page really changes, so reopening the current page keeps forward
     * intact.
     */
    private void open(String id, boolean record) {
        ManualLoader.Page next = ManualLoader.page(id);
        if (next == null) next = ManualLoader.page(HOME);
        if (next == null && !ManualLoader.allPages().isEmpty()) {
            next = ManualLoader.allPages().get(0);
        }
        if (next == null) return;
        if (record && page != null && !page.id().equals(next.id())) {
            back.push(page.id());
            forward.clear();
        }
        page = next;
        lastPage = page.id();
        // Scroll snaps to the top without easing.
        scroll = scrollTarget = 0;
        fade = 0;
    }

    /**
     * The current page moves to forward and the popped id opens unrecorded, so open does not push
     * it onto back a second time.
     */
    private void goBack() {
        if (!back.isEmpty() && page != null) {
            forward.push(page.id());
            open(back.pop(), false);
            click();
        }
    }

    /**
     * Mirror of goBack with the deques swapped.
     */
    private void goForward() {
        if (!forward.isEmpty() && page != null) {
            back.push(page.id());
            open(forward.pop(), false);
            click();
        }
    }

    private void click() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0f));
    }

    /**
     * With a query, lists flat rows of pages whose title or source text contains it, ignoring
     * case. Otherwise lists a header per non-empty category, its pages at indent 1 unless
     * collapsed, and then pages belonging to no listed category at indent 0.
     */
    private void rebuildRows() {
        List<Row> list = new ArrayList<>();
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            for (ManualLoader.Page p : ManualLoader.allPages()) {
                if (p.title().toLowerCase(Locale.ROOT).contains(query)
                        || p.source().toLowerCase(Locale.ROOT).contains(query)) {
                    list.add(new Row(null, p, p.title(), p.icon(), 0));
                }
            }
            rows = list;
            return;
        }
        Set<String> seen = new HashSet<>();
        for (ManualLoader.Category c : ManualLoader.categories()) {
            List<ManualLoader.Page> pages = ManualLoader.pagesIn(c.id());
            if (pages.isEmpty()) continue;
            list.add(new Row(c, null, c.title(), c.icon(), 0));
            for (ManualLoader.Page p : pages) {
                // Pages are marked seen even when their category is collapsed, so they do not
                // resurface in the trailing ungrouped list.
                seen.add(p.id());
                if (!COLLAPSED.contains(c.id())) {
                    list.add(new Row(null, p, p.title(), p.icon(), 1));
                }
            }
        }
        for (ManualLoader.Page p : ManualLoader.allPages()) {
            if (!seen.contains(p.id())) {
                list.add(new Row(null, p, p.title(), p.icon(), 0));
            }
        }
        rows = list;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Advances the counter behind time() and passes the tick to the search box.
        ticks++;
        search.m_94120_();
    }

    @Override public Font font() { return f_96547_; }
    @Override public float time() { return ticks + partial; }
    /**
     * Markdown elements call these while rendering; the render method resets both before drawing
     * and shows the result afterwards.
     */
    @Override public void hoverItem(ItemStack stack) { hoverItem = stack; }
    @Override public void hoverText(List<Component> lines) { hoverText = lines; }

    /**
     * Unknown ids are ignored here, unlike open, which would fall back to another page.
     */
    @Override
    public void navigate(String pageId) {
        if (ManualLoader.page(pageId) != null) {
            open(pageId, true);
            click();
        }
    }

    // ----- layout --------------------------------------------------------------------

    private int contentX() { return left + SIDEBAR + PAD; }
    private int contentY() { return top + HEADER + 4; }
    /**
     * The extra 6px leaves room for the content scrollbar; with w = 470 the pane is 316 wide, and
     * with h = 290 it is 258 tall.
     */
    private int contentW() { return w - SIDEBAR - PAD * 2 - 6; }
    private int contentH() { return h - HEADER - 8; }

    /** Heading block height. */
    private int titleBlock() { return 34; }

    /**
     * Title block plus every element's height at the current width, plus a 12px bottom margin;
     * recomputed on each call.
     */
    private int docHeight() {
        if (page == null) return 0;
        int total = titleBlock();
        for (Markdown.Element e : page.elements()) {
            total += e.height(this, contentW());
        }
        return total + 12;
    }

    /**
     * Zero when the page fits, which also hides the content scrollbar.
     */
    private float maxScroll() {
        return Math.max(0, docHeight() - contentH());
    }

    private void drawBackground(GuiGraphics g, float t) {
        // Panel chrome.
        g.m_280509_(left - 3, top - 3, left + w + 3, top + h + 3, 0xFF03060A);
        g.m_280509_(left - 2, top - 2, left + w + 2, top + h + 2, GuiFx.withAlpha(accent, 0.55f));
        g.m_280509_(left, top, left + w, top + h, 0xFF0A111C);
        // Vertical vignette gradient.
        for (int i = 0; i < 10; i++) {
            int y0 = top + h * i / 10;
            int y1 = top + h * (i + 1) / 10;
            int shade = GuiFx.mix(0xFF0E1826, 0xFF070C14, i / 9f);
            g.m_280509_(left, y0, left + w, y1, shade);
        }
        g.m_280588_(left, top, left + w, top + h);
        // Parallax grid.
        int grid = 16;
        // Wrapping at the grid size makes the lines creep 0.2px per tick and repeat every 80
        // ticks.
        float drift = (t * 0.2f) % grid;
        for (float gx = left - grid + drift; gx < left + w; gx += grid) {
            g.m_280509_((int) gx, top, (int) gx + 1, top + h, 0x0E4FB8E0);
        }
        for (float gy = top - grid + drift; gy < top + h; gy += grid) {
            g.m_280509_(left, (int) gy, left + w, (int) gy + 1, 0x0E4FB8E0);
        }
        // Drifting motes.
        Random r = new Random(7);
        for (int i = 0; i < 40; i++) {
            int sx = r.nextInt(w);
            float speed = 0.1f + r.nextFloat() * 0.3f;
            // Java remainder keeps the sign, so negative offsets are wrapped back into 0..h below.
            int sy = (int) ((r.nextInt(h) - t * speed) % h);
            if (sy < 0) sy += h;
            // Alpha oscillates between 0 and 0.6, each mote at a different phase.
            float tw = 0.3f + 0.3f * (float) Math.sin(t * 0.08f + i);
            int c = i % 3 == 0 ? accent : 0xFFB8E8FF;
            g.m_280509_(left + sx, top + sy, left + sx + 1, top + sy + 1, GuiFx.withAlpha(c, tw));
        }
        // A single soft sweep.
        int sweep = (int) ((t * 2.2f) % (h + 80)) - 40;
        for (int k = 0; k < 20; k++) {
            // Alpha peaks at 0.035 on the middle row (k = 10) and falls to 0 at k = 0.
            g.m_280509_(left + SIDEBAR, top + sweep + k, left + w, top + sweep + k + 1,
                    GuiFx.withAlpha(accent, 0.035f * (1f - Math.abs(k - 10) / 10f)));
        }
        g.m_280618_();

        // Header strip.
        g.m_280509_(left, top, left + w, top + HEADER, 0xE0121C2C);
        g.m_280509_(left, top + HEADER - 1, left + w, top + HEADER, GuiFx.withAlpha(accent, 0.8f));
        GuiFx.scanline(g, left, top + HEADER - 1, w, accent, t);
        // Sidebar divider.
        g.m_280509_(left, top + HEADER, left + SIDEBAR, top + h, 0xB0060A12);
        g.m_280509_(left + SIDEBAR - 1, top + HEADER, left + SIDEBAR, top + h, GuiFx.withAlpha(accent, 0.35f));
    }

    /**
     * Returns x, y and size; buttons are 19px apart and right-aligned, so index 3 starts at left +
     * w - 25 and index 0 at left + w - 82.
     */
    private int[] navButton(int index) {
        int size = 16;
        return new int[] { left + w - 6 - (4 - index) * (size + 3), top + 4, size };
    }

    private void drawHeader(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280480_(ManualLoader.icon("deltatech:delta_manual"), left + 5, top + 4);
        g.m_280614_(f_96547_, f_96539_, left + 25, top + 8, 0xFFE8F8FF, true);

        String[] labels = { "◀", "▶", "⌂", "↻" };
        boolean[] enabled = { !back.isEmpty(), !forward.isEmpty(), true, true };
        String[] tips = { "manual.deltatech.back", "manual.deltatech.forward", "manual.deltatech.home", "manual.deltatech.reload" };
        for (int i = 0; i < 4; i++) {
            int[] b = navButton(i);
            boolean hover = inside(mouseX, mouseY, b[0], b[1], b[2], b[2]);
            // Disabled buttons never highlight, though their tooltip still shows.
            g.m_280509_(b[0], b[1], b[0] + b[2], b[1] + b[2], hover && enabled[i] ? accent : 0xFF2A3A52);
            g.m_280509_(b[0] + 1, b[1] + 1, b[0] + b[2] - 1, b[1] + b[2] - 1,
                    hover && enabled[i] ? GuiFx.mix(0xFF1A2638, accent, 0.35f) : 0xFF141E2C);
            g.m_280137_(f_96547_, labels[i], b[0] + b[2] / 2 + 1, b[1] + 4, enabled[i] ? 0xFFE8F8FF : 0xFF4A5A6A);
            // Set before the content is drawn, so an element reporting its own hover text later in
            // the frame replaces it.
            if (hover) hoverText = List.of(Component.m_237115_(tips[i]));
        }
    }

    /**
     * Category headers are 16px and pages 13px; the click handler walks rows with this same
     * function.
     */
    private int rowHeight(Row row) { return row.category() != null ? 16 : 13; }

    /**
     * Leaves 26px under the header for the search box placed at HEADER + 6.
     */
    private int sideTop() { return top + HEADER + 26; }
    private int sideHeight() { return top + h - 4 - sideTop(); }

    private int sideTotal() {
        int total = 0;
        for (Row r : rows) total += rowHeight(r);
        return total;
    }

    private void drawSidebar(GuiGraphics g, int mouseX, int mouseY) {
        int y0 = sideTop();
        int hh = sideHeight();
        // Clamp happens here because the wheel handler only adds or subtracts.
        sideScroll = Mth.m_14036_(sideScroll, 0, Math.max(0, sideTotal() - hh));

        g.m_280588_(left + 2, y0, left + SIDEBAR - 2, y0 + hh);
        int y = y0 - (int) sideScroll;
        for (Row row : rows) {
            int rh = rowHeight(row);
            // Rows wholly outside the visible strip are skipped.
            if (y + rh >= y0 && y < y0 + hh) {
                // Requires the cursor inside the strip so a partially clipped row does not
                // highlight from outside it.
                boolean hover = inside(mouseX, mouseY, left + 2, y, SIDEBAR - 4, rh) && mouseY >= y0 && mouseY < y0 + hh;
                boolean current = row.page() != null && page != null && row.page().id().equals(page.id());
                int x = left + 6 + row.indent() * 8;
                if (row.category() != null) {
                    g.m_280509_(left + 3, y + 1, left + SIDEBAR - 3, y + rh - 1, hover ? 0x40FFFFFF : 0x22FFFFFF);
                    renderSmall(g, row.icon(), x, y + 2, 0.75f);
                    String arrow = COLLAPSED.contains(row.category().id()) ? "▸ " : "▾ ";
                    g.m_280056_(f_96547_, arrow + f_96547_.m_92834_(row.label(), SIDEBAR - 36), x + 14, y + 4, 0xFFFFD84A, false);
                } else {
                    int pageAccent = row.page().accent();
                    if (current) {
                        g.m_280509_(left + 3, y, left + SIDEBAR - 3, y + rh, GuiFx.withAlpha(pageAccent, 0.28f));
                        g.m_280509_(left + 3, y, left + 5, y + rh, pageAccent);
                    } else if (hover) {
                        g.m_280509_(left + 3, y, left + SIDEBAR - 3, y + rh, 0x30FFFFFF);
                    }
                    renderSmall(g, row.icon(), x, y + 1, 0.65f);
                    g.m_280056_(f_96547_, f_96547_.m_92834_(row.label(), SIDEBAR - 22 - row.indent() * 8), x + 13, y + 3,
                            current ? 0xFFFFFFFF : hover ? 0xFFE0F0FF : 0xFFA8BCD0, false);
                }
            }
            y += rh;
        }
        g.m_280618_();

        // Small scrollbar for the sidebar.
        int total = sideTotal();
        if (total > hh) {
            // Thumb size is proportional to the visible share with a 12px minimum; with hh = 200
            // and total = 400 it is 100px, and at sideScroll 100 it sits 50px down.
            int barH = Math.max(12, hh * hh / total);
            int barY = y0 + (int) ((hh - barH) * (sideScroll / (total - hh)));
            g.m_280509_(left + SIDEBAR - 4, barY, left + SIDEBAR - 2, barY + barH, GuiFx.withAlpha(accent, 0.6f));
        }
        if (rows.isEmpty()) {
            g.m_280614_(f_96547_, Component.m_237115_("manual.deltatech.no_results"), left + 8, y0 + 4, 0xFF6A7A8A, false);
        }
    }

    /** Draws an item icon scaled by the given factor. */
    private void renderSmall(GuiGraphics g, ItemStack stack, int x, int y, float s) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0f);
        g.m_280168_().m_85841_(s, s, 1.0f);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    private void drawContent(GuiGraphics g, int mouseX, int mouseY, float t) {
        if (page == null) {
            g.m_280653_(f_96547_, Component.m_237115_("manual.deltatech.empty"),
                    contentX() + contentW() / 2, contentY() + 30, 0xFFFF7070);
            return;
        }
        int cx = contentX(), cy = contentY(), cw = contentW(), ch = contentH();
        boolean mouseIn = inside(mouseX, mouseY, cx - 4, cy, cw + 8, ch);
        // Outside the pane the cursor is moved far away so elements never see a hover there.
        int mx = mouseIn ? mouseX : -10000, my = mouseIn ? mouseY : -10000;

        g.m_280588_(cx - 4, cy, cx + cw + 4, cy + ch);
        g.m_280168_().m_85836_();
        // Content slides in from 12px right to 0 as fade rises; the mouse x passed to elements
        // subtracts the same amount to match the translated drawing.
        int slide = (int) ((1f - fade) * 12);
        g.m_280168_().m_252880_(slide, 0, 0);

        int y = cy + 4 - Math.round(scroll);
        // Heading: icon, title, category crumb, rule.
        g.m_280480_(page.icon(), cx, y + 2);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx + 22, y + 3, 0);
        g.m_280168_().m_85841_(1.4f, 1.4f, 1.0f);
        g.m_280056_(f_96547_, page.title(), 0, 0, 0xFFFFFFFF, true);
        g.m_280168_().m_85849_();
        String crumb = categoryTitle(page.category());
        g.m_280056_(f_96547_, crumb, cx + 22, y + 18, GuiFx.mix(page.accent(), 0xFFFFFFFF, 0.3f), false);
        // The heading rule reaches full width once fade passes about 0.71.
        int lineW = (int) (cw * Math.min(1f, fade * 1.4f));
        g.m_280509_(cx, y + 29, cx + lineW, y + 30, page.accent());
        g.m_280509_(cx, y + 30, cx + lineW, y + 31, GuiFx.withAlpha(page.accent(), 0.3f));

        y += titleBlock();
        for (Markdown.Element e : page.elements()) {
            int eh = e.height(this, cw);
            // Elements wholly outside the pane are measured but not drawn, keeping y in step.
            if (y + eh >= cy && y < cy + ch) {
                e.render(this, g, cx, y, cw, mx - slide, my);
            }
            y += eh;
        }
        g.m_280168_().m_85849_();
        g.m_280618_();

        // Edge shading so text fades in and out of the panel instead of clipping hard.
        g.m_280024_(cx - 4, cy, cx + cw + 4, cy + 6, 0xC00A111C, 0x000A111C);
        g.m_280024_(cx - 4, cy + ch - 6, cx + cw + 4, cy + ch, 0x000A111C, 0xC00A111C);

        // Content scrollbar.
        float max = maxScroll();
        if (max > 0) {
            int bx = cx + cw + 6;
            g.m_280509_(bx, cy, bx + 3, cy + ch, 0x40203040);
            // With ch = 258 and max = 258 the thumb is 129px; minimum 16px.
            int barH = Math.max(16, ch * ch / (ch + (int) max));
            int barY = cy + (int) ((ch - barH) * (scroll / max));
            g.m_280509_(bx, barY, bx + 3, barY + barH, draggingBar ? 0xFFFFFFFF : page.accent());
        }
    }

    /**
     * Falls back to the raw id when no loaded category matches.
     */
    private String categoryTitle(String id) {
        for (ManualLoader.Category c : ManualLoader.categories()) {
            if (c.id().equals(id)) return c.title();
        }
        return id;
    }

    // ----- render / input ------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.partial = partialTick;
        float t = time();
        hoverItem = ItemStack.f_41583_;
        hoverText = null;

        // Smooth easing scroll and page fade.
        scrollTarget = Mth.m_14036_(scrollTarget, 0, maxScroll());
        // Moves 0.35 of the remaining gap, times a per-frame factor from the client times 3,
        // capped at 1; 0.35 when there is no client.
        scroll += (scrollTarget - scroll) * Math.min(1f, 0.35f * (f_96541_ == null ? 1f : f_96541_.m_91297_() * 3f));
        // Snaps once within 0.3px so the easing does not creep forever.
        if (Math.abs(scrollTarget - scroll) < 0.3f) scroll = scrollTarget;
        fade = Math.min(1f, fade + 0.08f);
        int target = page == null ? 0xFF3FB6C8 : page.accent();
        accent = GuiFx.mix(accent, target, 0.12f);

        m_280273_(g);
        drawBackground(g, t);
        drawHeader(g, mouseX, mouseY);
        drawSidebar(g, mouseX, mouseY);
        drawContent(g, mouseX, mouseY, t);
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (!hoverItem.m_41619_()) {
            g.m_280153_(f_96547_, hoverItem, mouseX, mouseY);
        } else if (hoverText != null) {
            g.m_280666_(f_96547_, hoverText, mouseX, mouseY);
        }
    }

    /**
     * Half-open rectangle test: the right and bottom edges are outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Find the content element under a screen position, with its absolute top. */
    private Markdown.Element elementAt(double mouseY, int[] outY) {
        if (page == null) return null;
        int y = contentY() + 4 - Math.round(scroll) + titleBlock();
        for (Markdown.Element e : page.elements()) {
            int eh = e.height(this, contentW());
            if (mouseY >= y && mouseY < y + eh) {
                outY[0] = y;
                return e;
            }
            y += eh;
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Mouse side buttons (4 = back, 5 = forward).
        if (button == 3) { goBack(); return true; }
        if (button == 4) { goForward(); return true; }

        // Widgets such as the search box get the click first; any click they do not take removes
        // search focus.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        search.m_93692_(false);

        // Header buttons.
        for (int i = 0; i < 4; i++) {
            int[] b = navButton(i);
            if (inside(mouseX, mouseY, b[0], b[1], b[2], b[2])) {
                switch (i) {
                    case 0 -> goBack();
                    case 1 -> goForward();
                    case 2 -> { open(HOME, true); click(); }
                    default -> {
                        // Reload keeps the current id, and page is cleared so that if reloading
                        // leaves no pages, open returns early and the empty message is shown.
                        String id = page == null ? HOME : page.id();
                        ManualLoader.reloadIfNeeded(true);
                        page = null;
                        open(id, false);
                        rebuildRows();
                        click();
                    }
                }
                return true;
            }
        }

        // Sidebar rows.
        int y0 = sideTop();
        // Any click inside the sidebar is consumed, even below the last row.
        if (inside(mouseX, mouseY, left, y0, SIDEBAR, sideHeight())) {
            int y = y0 - (int) sideScroll;
            for (Row row : rows) {
                int rh = rowHeight(row);
                if (mouseY >= y && mouseY < y + rh) {
                    if (row.category() != null) {
                        // remove returns false when the id was absent, so one call decides whether
                        // to expand or collapse.
                        if (!COLLAPSED.remove(row.category().id())) {
                            COLLAPSED.add(row.category().id());
                        }
                        rebuildRows();
                        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_((Holder) SoundEvents.f_12490_, 1.0f));
                    } else {
                        navigate(row.page().id());
                    }
                    return true;
                }
                y += rh;
            }
            return true;
        }

        // Content scrollbar drag.
        int bx = contentX() + contentW() + 4;
        if (maxScroll() > 0 && inside(mouseX, mouseY, bx, contentY(), 8, contentH())) {
            draggingBar = true;
            return true;
        }

        // Interactive markdown elements.
        if (inside(mouseX, mouseY, contentX() - 4, contentY(), contentW() + 8, contentH())
                && button == 0) {
            int[] ey = new int[1];
            Markdown.Element e = elementAt(mouseY, ey);
            // Only an element that accepts the click becomes the drag target.
            if (e != null && e.click(this, mouseX, mouseY, contentX(), ey[0], contentW())) {
                dragElement = e;
                dragElementY = ey[0];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any button release ends both kinds of drag.
        draggingBar = false;
        dragElement = null;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (draggingBar) {
            float ratio = (float) ((mouseY - contentY()) / (double) contentH());
            // The 1.05 overshoot lets the bottom be reached before the cursor hits the pane's end;
            // at ratio 0.5 with maxScroll 200 the target is 105. Scroll snaps with no easing.
            scrollTarget = Mth.m_14036_(ratio * maxScroll() * 1.05f, 0, maxScroll());
            scroll = scrollTarget;
            return true;
        }
        if (dragElement != null) {
            // Keep tracking the dragged element even if the cursor leaves it.
            int[] ey = new int[1];
            Markdown.Element current = elementAt(mouseY, ey);
            // The element's top is refreshed while it stays under the cursor; otherwise the last
            // known top is reused.
            int y = current == dragElement ? ey[0] : dragElementY;
            dragElementY = y;
            if (dragElement.drag(this, mouseX, Mth.m_14008_(mouseY, y, y + 1), dx, dy, contentX(), y, contentW())) {
                return true;
            }
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (inside(mouseX, mouseY, left, sideTop(), SIDEBAR, sideHeight())) {
            // 14px per wheel notch; clamped on the next sidebar draw.
            sideScroll -= (float) delta * 14f;
            return true;
        }
        // Four pixels wider than the click area, so the wheel also works over the scrollbar.
        if (inside(mouseX, mouseY, contentX() - 4, contentY(), contentW() + 12, contentH())) {
            // Elements under the cursor get first claim.
            int[] ey = new int[1];
            Markdown.Element e = elementAt(mouseY, ey);
            if (e != null && e.scroll(this, mouseX, mouseY, delta, contentX(), ey[0], contentW())) {
                return true;
            }
            // Changes only the target, so the wheel scroll is eased.
            scrollTarget = Mth.m_14036_(scrollTarget - (float) delta * 24f, 0, maxScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Typing in the search box takes precedence.
        if (search.m_93696_()) {
            if (key == 256) { search.m_93692_(false); return true; } // Escape
            // With a query every row is a page, so this opens the first match; with an empty
            // result Enter goes to the box.
            if (key == 257 && !rows.isEmpty()) { // Enter opens the first result
                for (Row r : rows) if (r.page() != null) { navigate(r.page().id()); break; }
                return true;
            }
            return search.m_7933_(key, scan, mods) || search.m_94204_() || super.m_7933_(key, scan, mods);
        }

        // Outside the search box, Backspace steps back.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
            goBack();
            return true;
        }
        // Arrow history keys act only when the modifier check passes.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT && m_96639_()) { goBack(); return true; }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT && m_96639_()) { goForward(); return true; }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_F && m_96637_()) {
            this.m_7522_(search);
            search.m_93692_(true);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
            // Down moves 24px; Page Down moves a pane minus 20px, leaving 20px of overlap (238px
            // for a 258px pane).
            scrollTarget = Mth.m_14036_(scrollTarget + (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN ? 24 : contentH() - 20), 0, maxScroll());
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_UP || key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) {
            scrollTarget = Mth.m_14036_(scrollTarget - (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP ? 24 : contentH() - 20), 0, maxScroll());
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }
}
