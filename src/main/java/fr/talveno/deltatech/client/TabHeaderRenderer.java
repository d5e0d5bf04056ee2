/*
 * Decorates marker slots in the creative inventory screen with animated tab banners and section
 * title bars, and stops those slots from being clicked, used by certain keys or tooltipped. On
 * each foreground render of a creative screen, onForeground scans up to 45 slots for marker stacks
 * and sends each one, by its "K" string, to banner or title. Each drawer paints a strip 162 wide
 * and 18 high that starts one pixel above and left of the slot. Both drawers get the same time
 * value, computed once per frame. The mouse, key and tooltip handlers cancel their events whenever
 * the hovered or tooltipped stack is a marker.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.talveno.deltatech.assembly.client.GameDraw;
import fr.talveno.deltatech.registry.TabHeaders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "deltatech", value = Dist.CLIENT)
public final class TabHeaderRenderer {

    // Les items phares de chaque onglet (icones du bandeau).
    private static final Map<String, List<String>> FEATURED = Map.of(
            "main", List.of("delta_alloy_ingot", "quantum_circuit", "resonant_crystal", "stellar_alloy_ingot", "dark_matter_cell", "chronal_alloy_ingot"),
            "machines", List.of("crusher", "assembly_table", "fusion_reactor", "uv_battery", "computer", "tesla_charger", "chronal_rift_engine"),
            "weapons", List.of("seeker_launcher", "railgun", "antimatter_cannon", "sniper_rifle", "flamethrower", "grenade_launcher"));
    /**
     * Row index into the banner sheet. Each row is 36 source pixels tall, so row 2 starts at v =
     * 72. Unknown tabs fall back to row 0.
     */
    private static final Map<String, Integer> BANNER_ROW = Map.of("main", 0, "machines", 1, "weapons", 2);
    /**
     * ARGB accent color per tab. Both drawers fall back to opaque white for an unknown tab.
     */
    private static final Map<String, Integer> ACCENT = Map.of("main", 0xFF6AE8FF, "machines", 0xFFFFB040, "weapons", 0xFFFF5A48);
    /**
     * The sheet is 324 by 108 source pixels, read as three stacked rows of 324 by 36.
     */
    private static final ResourceLocation BANNERS = new ResourceLocation("deltatech", "textures/gui/tab_banners.png");
    /**
     * Filled lazily by stack and never cleared. An id with no registry entry caches the fallback
     * stack, so later lookups for that id skip the registry.
     */
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();

    private TabHeaderRenderer() {
    }

    private static ItemStack stack(String id) {
        // Cached so the icon stacks are not rebuilt every frame.
        return ICON_CACHE.computeIfAbsent(id, k -> {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("deltatech", k));
            return item == null ? ItemStack.f_41583_ : new ItemStack(item);
        });
    }

    @SubscribeEvent
    public static void onForeground(ContainerScreenEvent.Render.Foreground event) {
        // Only the creative inventory screen is decorated; every other container screen returns
        // here untouched.
        if (!(event.getContainerScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        // The level value is reduced modulo 24000 before the fractional term is added, which keeps
        // the float small (at most 23999 plus the fraction). With no level loaded the base is 0.
        float time = (Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_() % 24000L) + Minecraft.m_91087_().m_91296_();
        NonNullList<Slot> slots = screen.m_6262_().f_38839_;
        // Scans the first 45 slots, or fewer if the menu has fewer.
        for (int i = 0; i < Math.min(45, slots.size()); i++) {
            Slot slot = slots.get(i);
            ItemStack stack = slot.m_7993_();
            if (!TabHeaders.isMarker(stack)) {
                continue;
            }
            CompoundTag data = TabHeaders.data(stack);
            // Only markers whose "C" int reads 0 are drawn; any other value skips the slot.
            if (data.m_128451_("C") != 0) {
                continue;
            }
            String kind = data.m_128461_("K");
            String tab = data.m_128461_("T");
            // The strip is anchored one pixel above and left of the slot's recorded position.
            int x = slot.f_40220_ - 1;
            int y = slot.f_40221_ - 1;
            g.m_280168_().m_85836_();
            // Shifted by 100 on the third axis so the strip layers over the slot contents. The
            // matching call after drawing undoes the shift for the next marker.
            g.m_280168_().m_252880_(0, 0, 100);
            if ("banner".equals(kind)) {
                banner(g, tab, x, y, time);
            } else if ("title".equals(kind)) {
                // Title markers also receive the slot list and their own index, so title can take
                // its icon from the slot one row below. A marker whose kind is neither string
                // draws nothing.
                title(g, tab, data.m_128461_("S"), data.m_128451_("N"), x, y, time, slots, i);
            }
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Draws the stack centered on (cx, cy). At scale 0.62, the 16-pixel item shrinks to about 9.9
     * pixels and its corner sits at cx - 4.96. An empty stack draws nothing.
     */
    private static void item(GuiGraphics g, ItemStack stack, float cx, float cy, float scale) {
        if (stack.m_41619_()) {
            return;
        }
        // renderItem only supports integer nudging, so the centering offset
        // is applied here (x - s*8) -- and scaled, so zoomed items stay centered.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - 8 * scale, cy - 8 * scale, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    /**
     * Builds the banner in layers: sheet art, an accent bar with title and subtitle, then a
     * tab-specific ambient effect in the free band to the right of the text, the featured items,
     * the weapons reticle, and finally two hairlines on top. sec is time divided by 20, and every
     * motion speed below is expressed per sec.
     */
    private static void banner(GuiGraphics g, String tab, int x, int y, float time) {
        Font font = Minecraft.m_91087_().f_91062_;
        int row = BANNER_ROW.getOrDefault(tab, 0);
        int accent = ACCENT.getOrDefault(tab, 0xFFFFFFFF);
        float sec = time / 20f;
        RenderSystem.enableBlend();

        // The text column starts 7 pixels in, just after the accent bar at x+3.
        int tx = x + 7;
        // Banner art at half scale, taken from the tab's row of the sheet.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(0.5f, 0.5f, 1);
        // Reads a 324 by 36 region at v = row*36 and draws it at half scale, so it covers 162 by
        // 18 on screen.
        g.m_280163_(BANNERS, 0, 0, 0, row * 36, 324, 36, 324, 108);
        g.m_280168_().m_85849_();

        String title = Component.m_237115_("banner.deltatech." + tab + ".title").getString();
        String sub = Component.m_237115_("banner.deltatech." + tab + ".subtitle").getString();
        // Each width is measured at the scale its string is drawn at, so textW is the on-screen
        // width of the wider line.
        float titleW = font.m_92895_(title) * 0.75f;
        float subW = font.m_92895_(sub) * 0.5f;
        float textW = Math.max(titleW, subW);
        // A tab-colored bar next to the text.
        GameDraw.rect(g, x + 3, y + 3, 1.5f, 12, accent);
        // title at 0.75x line 1, subtitle at 0.5x below it
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, y + 2.5f, 0);
        g.m_280168_().m_85841_(0.75f, 0.75f, 1);
        g.m_280056_(font, title, 0, 0, 0xFFFFFFFF, true);
        g.m_280168_().m_85849_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(tx, y + 10.5f, 0);
        g.m_280168_().m_85841_(0.5f, 0.5f, 1);
        // Subtitle tint: a light grey blended with the tab color.
        g.m_280056_(font, sub, 0, 0, GameDraw.mix(0xFFC8CCD4, accent, 0.35f), false);
        g.m_280168_().m_85849_();

        // LIVE signature effect, flowing across the free band
        float x0 = x + 7 + textW + 8, x1 = x + 158;
        GameDraw.rect(g, x0 - 4, y + 3, 0.6f, 12, GameDraw.alpha(accent, 0.5f));
        List<String> items = FEATURED.getOrDefault(tab, List.of());
        // keep only as many items as fit the band, each in an equal cell
        int slots = items.isEmpty() ? 0 : Math.max(1, Math.min(items.size(), (int) ((x1 - x0) / 13.0f)));
        float span = x1 - x0;
        float step = span / slots;

        // per-tab ambient motion inside the band
        switch (tab) {
            case "machines" -> {
                GameDraw.rect(g, x0, y + 14.5f, span, 1.5f, 0xFF1E1A16); // belt track
                // The chevrons repeat every 4 pixels and scroll 10 pixels per sec. The offset
                // wraps within 0 to 4, so the pattern never jumps.
                float off = sec * 10 % 4;
                for (float bx = x0 + off; bx < x1; bx += 4) {
                    GameDraw.rect(g, bx, y + 14.8f, 1.5f, 0.8f, 0xFF5A5046); // chevrons
                }
            }
            case "weapons" -> {
                // scan line sweeping the whole band
                float scan = x0 + (sec * 30 % span);
                GameDraw.rect(g, scan, y + 2, 0.8f, 14, GameDraw.alpha(accent, 0.35f));
            }
            default -> {
                // twinkling sparkles
                for (int i = 0; i < 8; i++) {
                    // Each of the 8 sparkles is visible only while its sine exceeds 0.3, and that
                    // value sets both its arm length and its alpha. Positions depend only on the
                    // index: sparkle 3 sits 111 mod span pixels into the band and 15 mod 12 = 3
                    // pixels below y+3.
                    float tw = (float) Math.sin(sec * 3 + i * 1.7f);
                    if (tw <= 0.3f) continue;
                    float px = x0 + (i * 37) % Math.max(1, (int) span);
                    float py = y + 3 + (i * 5) % 12;
                    GameDraw.rect(g, px - tw, py - 0.3f, tw * 2, 0.6f, GameDraw.alpha(0x00FFFFFF, tw * 0.8f));
                    GameDraw.rect(g, px - 0.3f, py - tw, 0.6f, tw * 2, GameDraw.alpha(0x00FFFFFF, tw * 0.8f));
                }
            }
        }

        // --- featured item grid ---
        int offset = tab.equals("machines") ? (int) (sec / 3) : 0; // rolodex scroll
        for (int i = 0; i < slots; i++) {
            ItemStack stack = stack(items.get((i + offset) % items.size()));
            float cx = x0 + step * (i + 0.5f);
            // ambient float (none in machines, that's a rolodex)
            float bob = tab.equals("machines") ? 0 : (float) Math.sin(sec * 2.2f + i * 1.3f) * 0.8f;
            item(g, stack, cx, y + 9 + bob, 0.62f);
        }

        // --- per-tab motion ACCENTS layered on the grid ---
        if (tab.equals("weapons") && slots > 0) {
            // The reticle moves to the next cell every 1.6 sec. Its color flips every sixth of a
            // sec, since (int)(sec*6) changes parity that often.
            int target = (int) (sec / 1.6f) % slots;
            float cx = x0 + step * (target + 0.5f);
            float cy = y + 9;
            int bc = (int) (sec * 6) % 2 == 0 ? 0xFFFF4030 : 0xFFFFD0C0;
            // Draws four corner brackets at ±6.5 from the cell center. On the positive side each
            // stroke is shifted back by 2, so both strokes of every corner point toward the item.
            for (int sx = -1; sx <= 1; sx += 2) {
                for (int sy = -1; sy <= 1; sy += 2) {
                    float px = cx + sx * 6.5f, py = cy + sy * 6.5f;
                    GameDraw.rect(g, px - (sx > 0 ? 2 : 0), py, 2, 0.6f, bc);
                    GameDraw.rect(g, px, py - (sy > 0 ? 2 : 0), 0.6f, 2, bc);
                }
            }
        }

        // crisp hairline frame on top of everything
        GameDraw.rect(g, x, y, 162, 0.6f, 0x70FFFFFF);
        GameDraw.rect(g, x, y + 17.4f, 162, 0.6f, 0x90000000);
    }

    /**
     * Draws a section title bar: a frame with a darkening gradient in the section color, drifting
     * stripes, an icon box, a periodic shine, an optional count badge, and the title fitted to the
     * space that is left. An unknown section falls back to a fixed color, and the raw section id
     * is used as the text.
     */
    private static void title(GuiGraphics g, String tab, String sectionId, int count,
                              int x, int y, float time, List<Slot> slots, int index) {
        TabHeaders.Section section = TabHeaders.section(tab, sectionId);
        int color = section == null ? 0xFF2A3A2A : section.color();
        int accent = ACCENT.getOrDefault(tab, 0xFFFFFFFF);

        // Dark frame, then a stepped gradient of the section color.
        g.m_280509_(x, y, x + 162, y + 18, 0xFF2A2A2A);
        // Forty bands of 4 pixels shade from a 15% black mix to a 65% black mix, left to right.
        // The min caps the last band at the inner width of 160.
        for (int i = 0; i < 160; i += 4) {
            float k = i / 160f;
            g.m_280509_(x + 1 + i, y + 1, x + 1 + Math.min(160, i + 4), y + 17,
                    GameDraw.mix(GameDraw.mix(color, 0xFF000000, 0.15f), GameDraw.mix(color, 0xFF000000, 0.65f), k));
        }
        g.m_280509_(x + 1, y + 1, x + 161, y + 2, GameDraw.mix(color, 0xFFFFFFFF, 0.35f)); // light top edge
        g.m_280509_(x + 1, y + 16, x + 161, y + 17, GameDraw.mix(color, 0xFF000000, 0.70f));   // dark bottom edge
        // faint moving diagonal stripes near the right end
        for (int i = 0; i < 9; i++) {
            // The stripes slide left 0.4 pixels per time unit and wrap every 5, so the nine
            // stripes look continuous. Only stripes between x+112 and x+158 are drawn.
            float sx = x + 118 + i * 5 - (time * 0.4f) % 5;
            if (sx > x + 112 && sx < x + 158) {
                GameDraw.line(g, sx, y + 16, sx + 6, y + 2, GameDraw.alpha(0x00FFFFFF, 0.06f), 2f);
            }
        }
        // icon box on the left, closed by an accent line
        g.m_280509_(x + 1, y + 1, x + 19, y + 17, GameDraw.mix(color, 0xFF000000, 0.55f));
        g.m_280509_(x + 19, y + 1, x + 20, y + 17, accent);
        // icon: the item in the slot right below this one
        ItemStack icon = ItemStack.f_41583_;
        // Past the end of the 45-slot grid, or when that slot holds another marker, no icon is drawn.
        if (index + 9 < Math.min(45, slots.size())) {
            ItemStack next = slots.get(index + 9).m_7993_();
            if (!TabHeaders.isMarker(next)) {
                icon = next;
            }
        }
        if (!icon.m_41619_()) {
            // The icon bobs by up to 0.6 pixels on a slow sine.
            float bob = (float) Math.sin(time * 0.1f) * 0.6f;
            item(g, icon, x + 10, y + 9 + bob, 0.85f);
        }
        // shine sweeping across now and then
        float shine = (time * 1.5f) % 280 - 60;
        for (int k = 0; k < 6; k++) {
            float sx = x + 20 + shine + k;
            if (sx > x + 20 && sx < x + 160) {
                GameDraw.rect(g, sx, y + 2, 1, 14, GameDraw.alpha(0x00FFFFFF, 0.05f + 0.03f * (3 - Math.abs(k - 3))));
            }
        }
        Font font = Minecraft.m_91087_().f_91062_;
        String text = section == null ? sectionId : section.title().getString();
        int right = x + 158;
        // The badge appears only for positive counts, and it moves the title's right limit to 4
        // pixels left of the badge.
        if (count > 0) {
            String badge = String.valueOf(count);
            int bw = font.m_92895_(badge) + 6;
            int bx = x + 158 - bw;
            g.m_280509_(bx, y + 4, bx + bw, y + 14, 0x80000000);
            g.m_280509_(bx, y + 4, bx + bw, y + 5, accent);
            g.m_280056_(font, badge, bx + 3, y + 5, 0xFFE0E0E0, false);
            right = bx - 4;
        }
        // Title: shrinks to fit the space left of the count badge.
        float avail = right - (x + 24);
        // The scale never exceeds 1; for example, 100 pixels available and 120 pixels of text give
        // about 0.83. The max(1, …) prevents a division by zero on empty text.
        float scale = Math.min(1.0f, avail / Math.max(1, font.m_92895_(text)));
        if (scale < 0.7f) {
            // too long even at the minimum scale: cut it off with "..."
            scale = 0.7f;
            // At scale 0.7 the text must fit in avail/0.7 unscaled pixels, less the width of the
            // ellipsis. For example, avail 70 leaves 100 pixels minus the width of "...".
            text = font.m_92834_(text, (int) (avail / scale) - font.m_92895_("...")) + "...";
        }
        g.m_280168_().m_85836_();
        // Offsetting by 4*scale keeps the scaled text centered around y+9 as the scale shrinks.
        g.m_280168_().m_252880_(x + 24, y + 9 - 4.0f * scale, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280056_(font, text, 0, 0, 0xFFF4F0E4, true);
        g.m_280168_().m_85849_();
    }

    // ---- marker slot lockdown --------------------------------------------

    private static Slot hovered(ScreenEvent event) {
        // Only a creative screen can report a hovered slot; any other screen returns null, so
        // nothing is canceled.
        return event.getScreen() instanceof CreativeModeInventoryScreen screen ? screen.getSlotUnderMouse() : null;
    }

    private static boolean blocked(ScreenEvent event) {
        Slot slot = hovered(event);
        return slot != null && TabHeaders.isMarker(slot.m_7993_());
    }

    /**
     * Press and release are both canceled on a marker, so neither half of a click reaches the
     * screen.
     */
    @SubscribeEvent
    public static void onMouse(ScreenEvent.MouseButtonPressed.Pre event) {
        if (blocked(event)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseRelease(ScreenEvent.MouseButtonReleased.Pre event) {
        if (blocked(event)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKey(ScreenEvent.KeyPressed.Pre event) {
        if (!blocked(event)) {
            return;
        }
        Options options = Minecraft.m_91087_().f_91066_;
        // A key press is canceled only if it matches one of the two named option mappings or any
        // mapping in the option array; every other key passes through.
        boolean action = options.f_92094_.m_90832_(event.getKeyCode(), event.getScanCode())
                || options.f_92097_.m_90832_(event.getKeyCode(), event.getScanCode());
        for (KeyMapping key : options.f_92056_) {
            action |= key.m_90832_(event.getKeyCode(), event.getScanCode());
        }
        if (action) {
            event.setCanceled(true);
        }
    }

    /**
     * There is no screen check, so a marker's tooltip is suppressed in any screen.
     */
    @SubscribeEvent
    public static void onTooltip(RenderTooltipEvent.Pre event) {
        if (TabHeaders.isMarker(event.getItemStack())) {
            event.setCanceled(true);
        }
    }
}
