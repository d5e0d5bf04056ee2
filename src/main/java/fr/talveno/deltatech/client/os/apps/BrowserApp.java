/*
 * A window app that shows a Chromium view through McefBridge, with a toolbar of navigation
 * buttons, an address field, a bookmark star, a bookmarks row and the page area. ensureBrowser
 * creates the browser only while online and once the bridge is ready. tick closes it when going
 * offline and keeps retrying creation, and onClose releases it. render stores the page rectangle
 * in cx/cy/cw/ch, which the mouse handlers and px/py read, so page input depends on an earlier
 * render. Keys and characters go to the address field while it is focused and to the browser
 * otherwise.
 */
package fr.talveno.deltatech.client.os.apps;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.talveno.deltatech.client.os.McefBridge;
import fr.talveno.deltatech.client.os.OsApp;
import fr.talveno.deltatech.client.os.OsTheme;
import fr.talveno.deltatech.client.os.TextField;
import fr.talveno.deltatech.client.os.Ui;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/** Built-in web browser app: windowed web browsing backed by the MCEF Chromium bridge. */
public class BrowserApp extends OsApp {
    /**
     * BAR is the toolbar height and MARKS the bookmarks row height. Together they put the page 31
     * px below the window top, matching the 31-px toolbar fill.
     */
    private static final int BAR = 18, MARKS = 13;

    /**
     * null means start at the homepage from the settings.
     */
    private final String startUrl;
    private McefBridge browser;
    private final TextField address = new TextField("");

    // Content rect (inside the window)
    private int cx, cy, cw, ch;

    public BrowserApp(String url) {
        this.startUrl = url;
    }

    @Override
    public String title() {
        String u = browser == null ? "" : browser.url();
        String host = u.replaceFirst("^https?://(www\\.)?", "");
        int slash = host.indexOf('/');
        host = slash > 0 ? host.substring(0, slash) : host;
        return host.isEmpty() ? "Browser" : host + " - Browser";
    }

    @Override
    public int icon() {
        return 4;
    }

    @Override
    public int preferredWidth() {
        return 380;
    }

    @Override
    public int preferredHeight() {
        return 240;
    }

    @Override
    public int minWidth() {
        return 200;
    }

    @Override
    public int minHeight() {
        return 120;
    }

    @Override
    public void init() {
        address.hint = "Search or enter address";
        // The address is filled before ensureBrowser, because its text chooses the first page.
        address.set(startUrl == null ? os.state().settings.homepage() : startUrl);
        ensureBrowser();
    }

    private void ensureBrowser() {
        // If any condition fails, browser stays null, and tick calls this again on every tick.
        if (browser == null && os.state().online() && McefBridge.ready()) {
            browser = McefBridge.create(address.text.isEmpty() ? os.state().settings.homepage() : normalize(address.text));
        }
    }

    /** Turns the typed string into a URL: full URL stays, a dotted host gets https, anything
     *  else becomes a search query. */
    private static String normalize(String input) {
        String s = input.trim();
        if (s.matches("^[a-zA-Z]+://.*")) return s;
        if (s.contains(".") && !s.contains(" ")) return "https://" + s;
        return "https://www.google.com/search?q=" + URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void go(String url) {
        String target = normalize(url);
        // Unfocusing lets tick replace the text with the URL the browser actually reaches, for
        // example after a redirect. Without a browser the target stays in the field, and
        // ensureBrowser later opens it.
        address.set(target);
        address.focused = false;
        ensureBrowser();
        if (browser != null) browser.load(target);
    }

    @Override
    public void tick() {
        // Going offline tears the browser down; coming back online recreates it.
        if (!os.state().online() && browser != null) {
            browser.close();
            browser = null;
        }
        ensureBrowser();
        // The address is synced only while unfocused, so the user's typing is not overwritten.
        if (browser != null && !address.focused) {
            String realUrl = browser.url();
            if (!realUrl.isEmpty() && !realUrl.equals(address.text)) address.set(realUrl);
        }
    }

    @Override
    public void onClose() {
        if (browser != null) {
            browser.close();
            browser = null;
        }
    }

    @Override
    public void render(GuiGraphics g, OsTheme t, int x, int y, int w, int h, int mx, int my, float time) {
        Font f = Ui.font();
        // Toolbar
        Ui.rect(g, x, y, w, 31, t.windowAlt);
        // Buttons sit 14 px apart. mouseClicked repeats this layout with a literal 4 and 56 (4 ×
        // 14), so both must change together.
        String[] nav = {"←", "→", "⟳", "⌂"};
        for (int i = 0; i < nav.length; i++) {
            int bx = x + 3 + i * 14;
            if (Ui.inside(mx, my, bx, y + 3, 12, 12)) Ui.round(g, bx, y + 3, 12, 12, t.hover);
            g.m_280056_(f, nav[i], bx + (12 - f.m_92895_(nav[i])) / 2, y + 5, t.text, false);
        }
        // Address field
        int ax = x + 3 + nav.length * 14 + 2;
        // Leaves 20 px on the right for the star or loading mark at x + w − 14.
        int aw = w - (ax - x) - 20;
        address.render(g, t, ax, y + 2, aw, 14, time);
        boolean loading = browser != null && browser.loading();
        g.m_280056_(f, loading ? "…" : "☆", x + w - 14, y + 5, loading ? t.accent : t.subtext, false);
        // Bookmarks bar
        int bx = x + 4;
        for (String mark : os.state().settings.bookmarks()) {
            String label = mark.replaceFirst("^https?://(www\\.)?", "");
            label = label.length() > 16 ? label.substring(0, 16) : label;
            int lw = f.m_92895_(label) + 8;
            if (bx + lw > x + w) break;
            if (Ui.inside(mx, my, bx, y + BAR, lw, MARKS - 1)) Ui.round(g, bx, y + BAR, lw, MARKS - 1, t.hover);
            g.m_280056_(f, label, bx + 4, y + BAR + 2, t.subtext, false);
            bx += lw + 2;
        }
        // Content area
        cx = x;
        cy = y + BAR + MARKS;
        cw = w;
        ch = h - BAR - MARKS;
        if (loading) {
            // A strip w/4 wide sweeps across 1 px above the page every 40 time units.
            float p = (time % 40) / 40f;
            g.m_280509_(x + (int) (w * p), cy - 1, x + (int) (w * p) + w / 4, cy, t.accent);
        }
        // Checked in order: engine missing, offline, browser not yet created. Each shows a
        // placeholder page and returns before any texture drawing.
        if (!McefBridge.installed()) {
            page(g, t, "Web engine not installed", List.of("Install the MCEF mod (Minecraft Chromium", "Embedded Framework) to browse the web",
                    "and watch videos inside DeltaOS."), 15);
            return;
        }
        if (!os.state().online()) {
            page(g, t, "No internet", List.of("Place a powered Wi-Fi Router", "within 48 blocks of this computer."), 11);
            return;
        }
        if (browser == null) {
            page(g, t, "Starting the web engine...", List.of("MCEF is downloading or loading Chromium.", "This can take a minute the first time."), 4);
            return;
        }
        // Blit the browser texture. Render at the GUI scale for crispness.
        double scale = Minecraft.m_91087_().m_91268_().m_85449_();
        // The browser is sized in physical pixels. At GUI scale 2, a 300-wide area gets a 600-wide
        // view.
        browser.resize((int) (cw * scale), (int) (ch * scale));
        int texture = browser.textureId();
        // A texture id of 0 means there is no frame yet, so the page area is left undrawn.
        if (texture == 0) return;
        g.m_280262_();
        // Depth testing is off for this quad and restored afterwards, and the texture unit is
        // unbound again after the draw.
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Texture (0,0) maps to the top-left corner (cx, cy) and (1,1) to the bottom-right, so the
        // page appears upright.
        b.m_252986_(m, cx, cy + ch, 0).m_7421_(0, 1).m_5752_();
        b.m_252986_(m, cx + cw, cy + ch, 0).m_7421_(1, 1).m_5752_();
        b.m_252986_(m, cx + cw, cy, 0).m_7421_(1, 0).m_5752_();
        b.m_252986_(m, cx, cy, 0).m_7421_(0, 0).m_5752_();
        BufferUploader.m_231202_(b.m_231175_());
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableDepthTest();
    }

    private void page(GuiGraphics g, OsTheme t, String title, List<String> lines, int icon) {
        Font f = Ui.font();
        // Fills the page rectangle, then centres the icon, the title and the lines below it, 10 px
        // apart.
        g.m_280509_(cx, cy, cx + cw, cy + ch, t.window);
        Ui.icon(g, icon, cx + cw / 2 - 16, cy + ch / 2 - 40, 32);
        g.m_280137_(f, title, cx + cw / 2, cy + ch / 2 - 2, t.text);
        int yy = cy + ch / 2 + 12;
        for (String line : lines) {
            g.m_280137_(f, line, cx + cw / 2, yy, t.subtext);
            yy += 10;
        }
    }

    /** Maps a window coordinate into CEF view coordinates (gui scale). */
    private int px(double mx) {
        // Converts to view pixels relative to the page corner. mx = cx + 50 at scale 2 gives 100.
        return (int) ((mx - cx) * Minecraft.m_91087_().m_91268_().m_85449_());
    }

    private int py(double my) {
        return (int) ((my - cy) * Minecraft.m_91087_().m_91268_().m_85449_());
    }

    // ----- Input -----

    @Override
    public boolean mouseClicked(double mx, double my, int button, int x, int y, int w, int h) {
        // Nav buttons
        for (int i = 0; i < 4; i++) {
            // Buttons are back, forward, reload and home. Without a browser only home acts, since
            // go may create one. Any hit is consumed.
            if (Ui.inside(mx, my, x + 3 + i * 14, y + 3, 12, 12)) {
                os.click();
                if (browser != null) {
                    switch (i) {
                        case 0 -> browser.back();
                        case 1 -> browser.forward();
                        case 2 -> browser.reload();
                        default -> go(os.state().settings.homepage());
                    }
                } else if (i == 3) go(os.state().settings.homepage());
                return true;
            }
        }
        // Address bar
        int ax = x + 3 + 56 + 2, aw = w - (ax - x) - 20;
        if (Ui.inside(mx, my, ax, y + 2, aw, 14)) {
            address.focused = true;
            // The page loses focus while the address field is edited.
            address.click(mx, ax);
            if (browser != null) browser.focus(false);
            return true;
        }
        // A click anywhere outside the field ends address editing.
        address.focused = false;
        // Bookmark toggle
        if (Ui.inside(mx, my, x + w - 16, y + 2, 14, 14)) {
            // Toggles the current URL (the browser's, or the typed text when there is none) in a
            // copy of the list, then stores it with setBookmarks. An empty URL changes nothing.
            List<String> marks = new ArrayList<>(os.state().settings.bookmarks());
            String url = browser == null ? address.text : browser.url();
            if (!url.isEmpty()) {
                if (marks.contains(url)) {
                    marks.remove(url);
                    os.notify("Bookmarks", "Removed " + url, 4);
                } else {
                    marks.add(url);
                    os.notify("Bookmarks", "Added " + url, 4);
                }
                os.state().settings.setBookmarks(marks);
            }
            return true;
        }
        // Bookmarks bar
        Font f = Ui.font();
        int bx = x + 4;
        for (String mark : os.state().settings.bookmarks()) {
            String label = mark.replaceFirst("^https?://(www\\.)?", "");
            label = label.length() > 16 ? label.substring(0, 16) : label;
            int lw = f.m_92895_(label) + 8;
            if (Ui.inside(mx, my, bx, y + BAR, lw, MARKS - 1)) {
                os.click();
                // Right button (1) opens an Open/Remove menu, and any other button navigates
                // straight away.
                if (button == 1) {
                    os.menu(mx, my, "Open", (Runnable) () -> go(mark), "Remove", (Runnable) () -> {
                        List<String> marks = new ArrayList<>(os.state().settings.bookmarks());
                        marks.remove(mark);
                        os.state().settings.setBookmarks(marks);
                    });
                } else go(mark);
                return true;
            }
            bx += lw + 2;
        }
        // Page content
        if (browser != null && Ui.inside(mx, my, cx, cy, cw, ch)) {
            browser.mousePress(px(mx), py(my), button);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button, int x, int y, int w, int h) {
        // A release is forwarded wherever the cursor is, so a press that started on the page
        // always gets its release.
        if (browser != null) browser.mouseRelease(px(mx), py(my), button);
        return true;
    }

    @Override
    public void mouseMoved(double mx, double my, int x, int y, int w, int h) {
        if (browser != null && Ui.inside(mx, my, cx, cy, cw, ch)) browser.mouseMove(px(mx), py(my));
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy, int x, int y, int w, int h) {
        // Drags are forwarded without a bounds check, so selections and scrollbars keep tracking
        // outside the page.
        if (browser != null) browser.mouseMove(px(mx), py(my));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int x, int y, int w, int h) {
        if (browser != null && Ui.inside(mx, my, cx, cy, cw, ch)) browser.wheel(px(mx), py(my), delta);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (address.focused) {
            // GLFW codes: 257 and 335 are Enter and keypad Enter, which navigate. 256 is Escape,
            // which only unfocuses the field.
            if (key == 257 || key == 335) {
                go(address.text);
                return true;
            }
            if (key == 256) {
                address.focused = false;
                return true;
            }
            // Any other key edits the field and never reaches the page.
            return address.key(key, mods);
        }
        if (key == 256) return false; // let ESC close the window
        if (browser != null) {
            if (key == 294) { // F5
                browser.reload();
                return true;
            }
            // With a browser present, every key except Escape goes to the page and is consumed.
            browser.keyPress(key, scan, mods);
            return true;
        }
        return false;
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        // Releases are not sent while the field is focused, matching keyPressed, which skips the
        // page then.
        if (browser != null && !address.focused) browser.keyRelease(key, scan, mods);
        return true;
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Characters go to the field while it is focused. Otherwise they are sent to the page, or
        // left unhandled when there is no browser.
        if (address.focused) return address.charTyped(c);
        if (browser != null) {
            browser.keyTyped(c, mods);
            return true;
        }
        return false;
    }
}
