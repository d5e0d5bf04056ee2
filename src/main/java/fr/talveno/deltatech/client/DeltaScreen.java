/*
 * Draws a container screen whose contents are chosen by the Layout taken from the menu. That
 * layout decides which slot frames, energy and fluid gauges, progress arrow and flame appear, and
 * its info value selects one animated scene and one label routine. The background pass draws the
 * backdrop, frames, gauges, scene, arrow and flame. Labels follow, and hover tooltips for the
 * gauges come last. Live values are read mostly from f_97732_ through rate(), energy(),
 * progress(), extra(i) and similar accessors, and their meaning per machine type is fixed only by
 * how each scene and label routine reads them. Animation time is world time modulo 24000 plus the
 * partial tick.
 */
package fr.talveno.deltatech.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.talveno.deltatech.common.Layout;
import fr.talveno.deltatech.common.SlotRole;
import fr.talveno.deltatech.menu.DeltaMenu;
import fr.talveno.deltatech.multiblock.HeliosData;
import fr.talveno.deltatech.pump.PumpBlockEntity;
import fr.talveno.deltatech.registry.ModFluids;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.registries.ForgeRegistries;

/** Generic GUI: layout-aware backdrop plus small machine-type particle accents. */
public class DeltaScreen extends AbstractContainerScreen<DeltaMenu> {
    /**
     * The u/v offsets passed with this texture pick regions of the image, so rearranging the image
     * means updating every offset used with it in this class.
     */
    public static final ResourceLocation WIDGETS = new ResourceLocation("deltatech", "textures/gui/widgets.png");

    /**
     * drawPanel is the only code here that uses these colours, for its border, face and two bevel
     * shades.
     */
    private static final int PANEL = 0xFFC6C6C6;
    private static final int PANEL_LIGHT = 0xFFFFFFFF;
    private static final int PANEL_DARK = 0xFF555555;
    private static final int PANEL_BORDER = 0xFF000000;
    private static final int ACCENT = 0xFF2F8FBF;

    /**
     * Taken from the menu once at construction. Draw and label routines branch on its slots, gauge
     * rectangles and info, and a null rectangle means that gauge is skipped entirely.
     */
    private final Layout layout;
    /**
     * Registry path of the block behind the menu, or empty when the block has no registry key. It
     * is passed to GuiFx so the backdrop, accent and activity animations can vary by block.
     */
    private final String id;
    /**
     * Resolved once from id and reused for separators, scanline, activity strips, router ripples
     * and the launch module bars.
     */
    private final int accent;

    public DeltaScreen(DeltaMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.layout = menu.layout;
        // Looks the block up in the registry twice, once for the null check and once to take its
        // path, so id never holds null.
        this.id = ForgeRegistries.BLOCKS.getKey(menu.blockEntity.m_58900_().m_60734_()) == null
                ? "" : ForgeRegistries.BLOCKS.getKey(menu.blockEntity.m_58900_().m_60734_()).m_135815_();
        this.accent = GuiFx.accentFor(id);
        // Width is fixed at 176 and height follows the layout. f_97731_ is set 11 above
        // layout.inventoryY, and the label routines reuse f_97731_ as the row for their
        // right-aligned status text.
        this.f_97726_ = 176;
        this.f_97727_ = layout.height;
        this.f_97731_ = layout.inventoryY - 11;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Call order sets what lands on top: m_280273_ first, then the superclass render, then
        // m_280072_, and renderGaugeTooltips last so gauge tooltips come after everything the
        // earlier calls draw.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
        renderGaugeTooltips(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Every coordinate below is an offset from x and y, so Layout positions and the hard-coded
        // scene positions are all panel-relative pixels.
        int x = f_97735_;
        int y = f_97736_;
        // One time value is shared by all animations in this pass, so they stay in step within a
        // frame.
        float t = time(partialTick);
        // Themed background.
        GuiFx.background(graphics, x, y, f_97726_, f_97727_, accent, id, t, f_97732_.rate() != 0);
        // Sub-panel separators (drawn rectangles).
        graphics.m_280509_(x + 3, y + 3, x + f_97726_ - 3, y + 14, GuiFx.withAlpha(accent, 0.30F));                                  // title bar
        // The separator sits 13 to 12 pixels above inventoryY, just above the player inventory
        // frames, which start one pixel above inventoryY.
        graphics.m_280509_(x + 6, y + layout.inventoryY - 13, x + f_97726_ - 6, y + layout.inventoryY - 12, GuiFx.withAlpha(accent, 0.35F)); // inventory sep
        graphics.m_280509_(x + 4, y + 14, x + f_97726_ - 4, y + 15, accent);                                                         // title bottom accent
        // Given t so it moves along the one-pixel title accent drawn just before it.
        GuiFx.scanline(graphics, x + 4, y + 14, f_97726_ - 8, accent, t);
        // Slot frames — colour-keyed by role so output/fuel/matter slots read apart at a glance.
        for (int i = 0; i < layout.slots.size(); i++) {
            Layout.SlotDef def = layout.slots.get(i);
            // Maps OUTPUT to u 18, FUEL to 36, MATTER to 54 and every other role to 0. The frame
            // is offset one pixel up and left of the slot position, so the 18-pixel frame leaves a
            // one-pixel margin around it.
            int u = switch (def.role()) { case OUTPUT -> 18; case FUEL -> 36; case MATTER -> 54; default -> 0; };
            graphics.m_280218_(WIDGETS, x + def.x() - 1, y + def.y() - 1, u, 0, 18, 18);
        }
        // Player inventory (9x3 + hotbar) frames.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                graphics.m_280218_(WIDGETS, x + 7 + col * 18, y + layout.inventoryY - 1 + row * 18, 0, 0, 18, 18);
        // The hotbar row starts at inventoryY + 57. The three rows above begin at inventoryY - 1
        // and span 54 pixels, ending at inventoryY + 53, which leaves a 4-pixel gap.
        for (int col = 0; col < 9; col++)
            graphics.m_280218_(WIDGETS, x + 7 + col * 18, y + layout.inventoryY + 57, 0, 0, 18, 18);

        Layout.Rect energy = layout.energy;
        if (energy != null) {
            graphics.m_280218_(WIDGETS, x + energy.x(), y + energy.y(), 0, 32, 14, 54);
            int capacity = f_97732_.energyCapacity();
            // Rounding up means any positive charge shows at least one pixel. A capacity of zero
            // or less gives an empty bar instead of a division by zero. Example: 1 FE of 1,000,000
            // gives ceil(0.000054) = 1 pixel, and 500 of 1,000 gives 27.
            int fill = capacity <= 0 ? 0 : (int) Math.ceil(54D * f_97732_.energy() / capacity);
            // The clamp keeps fill within 0..54 even when energy exceeds capacity or is negative.
            fill = Math.min(54, Math.max(0, fill));
            if (fill > 0) {
                // The fill is bottom-aligned. It is placed at y + 54 - fill with source v 86 -
                // fill, so the bar grows upward while the bottom of the source region stays at v
                // 86.
                graphics.m_280218_(WIDGETS, x + energy.x(), y + energy.y() + 54 - fill,
                        14, 86 - fill, 14, fill);
                // The shimmer runs only while rate is non-zero, the same condition the background
                // uses for its active flag.
                if (f_97732_.rate() != 0)
                    GuiFx.energyShimmer(graphics, x + energy.x(), y + energy.y(), 14, 54, fill, t);
            }
        }
        Layout.Rect tank = layout.tank;
        if (tank != null) {
            graphics.m_280218_(WIDGETS, x + tank.x(), y + tank.y(), 28, 32, 18, 54);
            // The gauge goes through primaryFluid, primaryAmount and primaryCapacity so
            // concentrator and boiler layouts can show a water gauge fed by extraInt(5) instead of
            // the block entity tank.
            FluidStack fluid = primaryFluid();
            // The fluid is inset one pixel inside the 18x54 background region. The u 46 region is
            // drawn afterwards, so it layers over the fluid.
            renderFluidStack(graphics, x + tank.x() + 1, y + tank.y() + 1, 16, 52,
                    fluid, primaryAmount(), primaryCapacity());
            graphics.m_280218_(WIDGETS, x + tank.x(), y + tank.y(), 46, 32, 18, 54);
        }
        // The second tank always shows steam. Its amount is extraInt(3) and its capacity comes
        // from steamCapacity().
        Layout.Rect steamTank = layout.tank2;
        if (steamTank != null) {
            graphics.m_280218_(WIDGETS, x + steamTank.x(), y + steamTank.y(), 28, 32, 18, 54);
            // The stack amount of 1000 only keeps the stack non-empty. renderFluidStack sizes the
            // fill from the separate amount and capacity arguments.
            renderFluidStack(graphics, x + steamTank.x() + 1, y + steamTank.y() + 1, 16, 52,
                    new FluidStack(ModFluids.STEAM.get(), 1000), f_97732_.extraInt(3), steamCapacity());
            graphics.m_280218_(WIDGETS, x + steamTank.x(), y + steamTank.y(), 46, 32, 18, 54);
        }
        // The machine scene comes after the gauges but before the arrow and flame, so those two
        // are drawn over any overlap with the scene.
        drawSpecial(graphics, x, y, t);
        Layout.Rect arrow = layout.arrow;
        if (arrow != null) {
            graphics.m_280218_(WIDGETS, x + arrow.x(), y + arrow.y(), 64, 32, 24, 17);
            int max = f_97732_.maxProgress();
            // Integer division floors the width. Progress 50 of max 200 gives 50 * 24 / 200 = 6
            // pixels. Math.min caps overshoot at 24, and a max of zero or less shows nothing.
            int width = max <= 0 ? 0 : Math.min(24, f_97732_.progress() * 24 / max);
            if (width > 0)
                graphics.m_280218_(WIDGETS, x + arrow.x(), y + arrow.y(), 88, 32, width, 17);
        }
        Layout.Rect flame = layout.flame;
        if (flame != null) {
            graphics.m_280218_(WIDGETS, x + flame.x(), y + flame.y(), 112, 32, 14, 14);
            int max = f_97732_.maxProgress();
            // The flame rounds up instead, so progress 1 of 200 gives ceil(0.07) = 1 pixel. It is
            // placed at y + 14 - height with v 46 - height, so it grows upward from a fixed
            // bottom.
            int height = max <= 0 ? 0 : Math.min(14, (int) Math.ceil(f_97732_.progress() * 14D / max));
            if (height > 0)
                graphics.m_280218_(WIDGETS, x + flame.x(), y + flame.y() + 14 - height, 126, 46 - height, 14, height);
        }
    }

    /**
     * Builds a bevelled panel. Two border rectangles, each inset one pixel on one axis, leave the
     * four outer corner pixels uncovered. Then come the face, a two-pixel light band on the top
     * and left edges, and a dark band on the bottom and right edges.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x + 1, y, x + w - 1, y + h, PANEL_BORDER);
        graphics.m_280509_(x, y + 1, x + w, y + h - 1, PANEL_BORDER);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, PANEL);
        graphics.m_280509_(x + 1, y + 1, x + w - 2, y + 3, PANEL_LIGHT);
        graphics.m_280509_(x + 1, y + 1, x + 3, y + h - 2, PANEL_LIGHT);
        graphics.m_280509_(x + 3, y + h - 3, x + w - 1, y + h - 1, PANEL_DARK);
        graphics.m_280509_(x + w - 3, y + 3, x + w - 1, y + h - 1, PANEL_DARK);
        // Corners where the light and dark bevels meet go back to the panel colour.
        graphics.m_280509_(x + w - 3, y + 1, x + w - 2, y + 3, PANEL);
        graphics.m_280509_(x + 1, y + h - 3, x + 3, y + h - 2, PANEL);
    }

    /**
     * Takes the value of f_96541_.f_91073_.m_46467_() modulo 24000 and adds partialTick, so the
     * animation clock restarts every 24000 units. When f_96541_ or its f_91073_ is null, the
     * result is just partialTick.
     */
    private float time(float partialTick) {
        return (f_96541_ != null && f_96541_.f_91073_ != null ? f_96541_.f_91073_.m_46467_() % 24000L : 0) + partialTick;
    }

    /**
     * Also true for boilers, so primaryFluid and primaryAmount treat boilers like concentrators.
     * primaryCapacity checks isBoiler first to give boilers their own capacity.
     */
    private boolean isConcentrator() {
        return layout.info == Layout.Info.CONCENTRATOR || layout.info == Layout.Info.BOILER;
    }

    private boolean isBoiler() {
        return layout.info == Layout.Info.BOILER;
    }

    /**
     * A boiler's steam gauge holds 1,000,000 mB, and any other layout with tank2 uses 4,000,000.
     */
    private int steamCapacity() {
        return isBoiler() ? 1000000 : 4000000;
    }

    /**
     * Concentrator and boiler layouts always report water, with the amount taken separately from
     * extraInt(5). Other layouts use the block entity tank, and a null tank yields
     * FluidStack.EMPTY, which makes renderFluidStack return early.
     */
    private FluidStack primaryFluid() {
        if (isConcentrator()) return new FluidStack(Fluids.f_76193_, 1000);
        FluidTank tank = f_97732_.blockEntity.getTank();
        return tank == null ? FluidStack.EMPTY : tank.getFluid();
    }

    private int primaryAmount() {
        return isConcentrator() ? f_97732_.extraInt(5) : f_97732_.fluidAmount();
    }

    /**
     * Gives 256,000 for a boiler, 1,000,000 for a concentrator and fluidCapacity() otherwise. The
     * boiler test must come first because isConcentrator also matches boilers.
     */
    private int primaryCapacity() {
        if (isBoiler()) return 256000;
        return isConcentrator() ? 1000000 : f_97732_.fluidCapacity();
    }

    /** Machine-specific ambient scenes drawn inside the panel. */
    private void drawSpecial(GuiGraphics g, int x, int y, float t) {
        // Any non-zero rate counts as active, negative included, which matters for batteries whose
        // rate can be negative.
        boolean active = f_97732_.rate() != 0;
        switch (layout.info) {
            // The activity strip for machines and multiblocks sits 20 pixels below the arrow and
            // is sized 26x14. A layout without an arrow gets no strip.
            case MACHINE, MULTIBLOCK -> {
                Layout.Rect arrow = layout.arrow;
                if (arrow != null) GuiFx.activity(g, id, x + arrow.x(), y + arrow.y() + 20, 26, 14, active, t, accent);
            }
            // Generator and fusion share one strip position, solar and battery a second, and pump
            // and turbine a third. Only id and the active flag vary the result.
            case GENERATOR -> GuiFx.activity(g, id, x + 84, y + 50, 84, 20, active, t, accent);
            case FUSION -> GuiFx.activity(g, id, x + 84, y + 50, 84, 20, active, t, accent);
            case SOLAR -> GuiFx.activity(g, id, x + 30, y + 54, 138, 16, active, t, accent);
            case BATTERY -> GuiFx.activity(g, id, x + 30, y + 54, 138, 16, active, t, accent);
            case PUMP -> GuiFx.activity(g, id, x + 50, y + 54, 118, 16, active, t, accent);
            case TURBINE -> GuiFx.activity(g, id, x + 50, y + 54, 118, 16, active, t, accent);
            case LAUNCH -> drawLaunch(g, x, y, t);
            case CONCENTRATOR -> drawConcentrator(g, x, y, t);
            case BOILER -> drawBoiler(g, x, y, t);
            case CAGE -> drawCage(g, x, y, t);
            case CHRONAL -> drawChronal(g, x, y, t);
            case EMITTER -> drawEmitter(g, x, y, t);
            case EXTRACTOR -> drawExtractor(g, x, y, t);
            case WIRELESS -> drawWireless(g, x, y, t);
            case ROUTER -> {
                // Ripples appear only while extra(0) is non-zero, the value infoLines shows as
                // router on or off.
                if (f_97732_.extra(0) != 0) {
                    for (int i = 0; i < 3; i++) {
                        // The three ripples start a third of a cycle apart. Each p runs from 0 to
                        // 1 at 0.03 per time unit, widening the line from 6 to 36 pixels while
                        // alpha falls from 0.8 to 0. Example: t = 0 and i = 1 gives p = 0.333 and
                        // r = 16.
                        float p = (t * 0.03F + i / 3F) % 1F;
                        int r = (int) (6 + p * 30);
                        // The vertical offset of -r / 2 lifts each ripple as it widens, so the
                        // rings drift upward.
                        g.m_280509_(x + 140 - r, y + 60 - r / 2, x + 140 + r, y + 61 - r / 2, GuiFx.withAlpha(accent, 0.8F * (1F - p)));
                    }
                }
            }
            default -> { }
        }
    }

    /** Wireless: portal ring particles when open + char beam under load. */
    private void drawWireless(GuiGraphics g, int x, int y, float t) {
        GuiFx.frame(g, x + 118, y + 17, 50, 54);
        // A non-zero extra(5) selects transmitter mode, and the label routine reads the same value
        // the same way.
        boolean transmitter = f_97732_.extra(5) != 0;
        // A transmitter counts as open from extra(0), and a receiver only while its rate is
        // positive.
        boolean open = transmitter ? f_97732_.extra(0) != 0 : f_97732_.rate() > 0;
        int cx = x + 143, cy = y + 40;
        int color = transmitter ? 0xFF5AE0FF : 0xFFC080FF;
        // These bounds are the frame interior, one pixel inside each edge of the 50x54 frame. The
        // call pairs with m_280618_ at the end of the method.
        g.m_280588_(x + 119, y + 18, x + 167, y + 70);
        // An open portal uses radius 16, giving eight rings (16, 14, ..., 2), and a closed one
        // uses radius 6, giving three. Each ring is half as tall as it is wide. Alpha rises from
        // 0.12 on the outer ring to about 0.2 on the inner ones.
        int r = open ? 16 : 6;
        // Concentric soft rings give the portal depth instead of a flat ellipse.
        for (int ring = r; ring > 0; ring -= 2) {
            float f = (float) ring / r;
            g.m_280509_(cx - ring, cy - ring / 2, cx + ring, cy + ring / 2,
                    GuiFx.withAlpha(GuiFx.mix(0xFFFFFFFF, color, f), 0.12F + 0.10F * (1F - f)));
        }
        if (open) {
            for (int k = 0; k < 5; k++) {                               // swirling spokes
                for (int s = 0; s < 14; s++) {
                    float f = s / 14F;
                    // The sign flips both the time term and the spiral twist, so transmitter and
                    // receiver spokes turn opposite ways. Five spokes sit 72 degrees apart, each
                    // with 14 dots reaching out to radius r.
                    double a = (transmitter ? 1 : -1) * t * 0.12 + k * Math.PI * 2 / 5 + f * 2.6 * (transmitter ? 1 : -1);
                    int px = cx + (int) (Math.cos(a) * f * r);
                    int py = cy + (int) (Math.sin(a) * f * r / 2);
                    g.m_280509_(px, py, px + 1, py + 1, GuiFx.withAlpha(GuiFx.mix(0xFFFFFFFF, color, f), 0.9F));
                }
            }
            // Six dots are spaced 5 pixels apart horizontally. Transmitter dots rise up to 28
            // pixels from y + 68 toward the portal, while receiver dots fall up to 26 pixels below
            // its centre. Opacity drops as each dot travels.
            for (int i = 0; i < 6; i++) {                        // char flow beam
                float f = (float) ((t * 0.04 + i / 6D) % 1D);
                int px = cx - 14 + i * 5;
                int py = transmitter ? (int) (y + 68 - f * 28) : (int) (cy + f * 26);
                g.m_280509_(px, py, px + 2, py + 2, GuiFx.withAlpha(color, 1F - f * 0.5F));
            }
        }
        // The 4x2 centre marker uses the first colour when open and the second when closed.
        g.m_280509_(cx - 2, cy - 1, cx + 2, cy + 1, open ? 0xFFFFFFFF : 0xFF3A4A5A);
        g.m_280618_();
    }

    /** Boiler: rising steam over the vent column, a glowing firebox and a temperature bar. */
    private void drawBoiler(GuiGraphics g, int x, int y, float t) {
        // Temperature comes from extra(1), and the label routine prints the same value in kelvin.
        int temp = f_97732_.extra(1);
        // False only when extra(2) equals 2, the value renderProjectLabels shows as needs_nether.
        boolean nether = f_97732_.extra(2) != 2;
        GuiFx.frame(g, x + 50, y + 17, 96, 54);
        // Cutaway: steam vent, firebox, furnace glow.
        float heat = Math.min(1F, temp / 2400F);
        int cx = x + 98, cy = y + 50;
        // Steam rising up the vent column.
        g.m_280588_(x + 51, y + 18, x + 145, y + 70);
        boolean working = f_97732_.rate() > 0;
        // The fixed seed 11 gives each puff the same speed and x offset every frame, so puffs move
        // smoothly instead of jumping. The bubble loop below continues this same sequence, so its
        // x positions are fixed too.
        java.util.Random r = new java.util.Random(11);
        for (int i = 0; i < 26; i++) {
            float speed = 0.30F + r.nextFloat() * 0.5F;
            // Each puff's life cycles from 0 to 1 over 40 / speed time units, staggered by 7 per
            // puff. Over that life the puff rises 12 pixels, grows from 2 to 8 pixels, sways
            // sideways up to 14 pixels and fades out.
            float life = ((t * speed + i * 7) % 40) / 40F;
            int sx = cx - 6 + r.nextInt(12) + (int) (Math.sin(t * 0.05F + i) * life * 14);
            int sy = y + 30 - (int) (life * 12);
            int size = 2 + (int) (life * 6);
            // An idle boiler still shows faint puffs at a peak alpha of 0.15 instead of 0.55.
            float alpha = (working ? 0.55F : 0.15F) * (1F - life);
            g.m_280509_(sx - size / 2, sy - size / 2, sx + size / 2, sy + size / 2, GuiFx.withAlpha(GuiFx.mix(0xFF6A6A6A, 0xFF2A2A2A, life), alpha));
        }
        // Steel vent column cutaway.
        g.m_280509_(cx - 4, y + 30, cx + 4, y + 44, 0xFF2A1A16);
        g.m_280509_(cx - 3, y + 30, cx + 3, y + 44, 0xFF3A2620);
        // Firebox, warming with heat.
        g.m_280509_(x + 70, y + 44, x + 126, y + 69, 0xFF3A2620);
        g.m_280509_(x + 72, y + 46, x + 124, y + 67, GuiFx.mix(0xFF1A0E0A, 0xFF4A1A0A, heat));
        // Furnace heart glow.
        float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.15F);
        // The glow colour follows heat, with a 0.15-rate sine adding up to 20 percent flicker on
        // top. At zero heat the outer halo has zero alpha.
        int orb = GuiFx.mix(0xFF5A2A10, 0xFFFF8A20, heat * (0.8F + 0.2F * pulse));
        g.m_280509_(cx - 7, cy - 4, cx + 7, cy + 12, GuiFx.withAlpha(orb, 0.35F * heat));
        g.m_280509_(cx - 5, cy - 2, cx + 5, cy + 10, orb);
        g.m_280509_(cx - 3, cy, cx + 3, cy + 8, GuiFx.mix(orb, 0xFFFFF0A0, 0.6F * heat));
        // Bubbles.
        if (working) {
            for (int i = 0; i < 8; i++) {
                int bx = x + 74 + r.nextInt(48);
                // Eight bubbles rise through an 18-pixel cycle, staggered 5 units apart.
                int by = y + 66 - (int) (((t * 0.9F) + i * 5) % 18);
                g.m_280509_(bx, by, bx + 2, by + 2, 0xCCFFD0A0);
            }
        }
        // This pairs with the m_280588_ call above. The temperature bar and the dimming overlay
        // come after it, so they are not limited to those bounds.
        g.m_280618_();
        // Temperature bar on the left edge.
        g.m_280509_(x + 54, y + 20, x + 60, y + 68, 0xFF2A2F38);
        // Bar height is 48 * heat truncated, growing upward from y + 68.
        int th = (int) (48 * heat);
        g.m_280509_(x + 54, y + 68 - th, x + 60, y + 68, GuiFx.mix(0xFFFF8A3A, 0xFFFF2A0A, heat));
        if (!nether) // dim the scene outside the Nether
            g.m_280509_(x + 51, y + 18, x + 145, y + 70, 0x66000000);
    }

    /** Chronal crystalliser: an atomic array orbiting a stable nucleus; spin ramps with crystal level. */
    private void drawChronal(GuiGraphics g, int x, int y, float t) {
        GuiFx.frame(g, x + 28, y + 17, 140, 54);
        int state = f_97732_.extra(1);
        // extra(2) is read in thousandths, so 1000 means complete.
        float progress = f_97732_.extra(2) / 1000F;
        // Starting (state 1) ramps level with progress, running (2) is full, stopping (3) falls
        // back, and any other state is 0. Example: state 3 with extra(2) = 250 gives level 0.75.
        float level = switch (state) {
            case 1 -> progress; case 2 -> 1F; case 3 -> 1F - progress; default -> 0F;
        };
        int cx = x + 68, cy = y + 44;
        g.m_280588_(x + 29, y + 18, x + 167, y + 70);
        // Ring of 24 orbiting elements.
        for (int i = 0; i < 24; i++) {
            // Spin speed scales from 1x at level 0 to 5x at level 1.
            double a = Math.PI * 2 * i / 24 + t * 0.02 * (1 + level * 4);
            int r = 20;
            int px = cx + (int) (Math.cos(a) * r), py = cy + (int) (Math.sin(a) * r * 0.8);
            // While starting, elements light one by one. Progress 0.5 lights indices 0 to 11. In
            // other states all 24 elements light whenever level is above 0.
            boolean lit = state == 1 ? i < progress * 24 : level > 0F;
            int c = lit ? GuiFx.withAlpha(0x40E0FF, 0.9F) : 0xFF2A303A;
            g.m_280509_(px - 1, py - 1, px + 1, py + 1, c);
        }
        // Nucleus grows with level.
        int core = (int) (3 + 12 * level);
        g.m_280509_(cx - core - 2, cy - core - 2, cx + core + 2, cy + core + 2, GuiFx.withAlpha(0xB070FF, 0.3F * level + 0.05F));
        g.m_280509_(cx - core, cy - core, cx + core, cy + core, 0xFF12061E);
        if (level > 0F) g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF);
        // Link status LEDs (crystal / energy / link).
        int flags = f_97732_.extra(3);
        // Bits 1, 2 and 4 match the crystal, energy and link labels in renderChronalLabels. Each
        // LED sits 12 pixels below the previous one, beside its label row. A set bit shows the
        // first colour and a clear bit the second.
        int[] leds = {1, 2, 4};
        for (int i = 0; i < 3; i++) {
            boolean on = (flags & leds[i]) != 0;
            g.m_280509_(x + 98, y + 24 + i * 12, x + 104, y + 30 + i * 12, on ? 0xFF50E878 : 0xFFFF4030);
        }
        g.m_280618_();
        // Progress bar.
        g.m_280509_(x + 30, y + 66, x + 166, y + 69, 0xFF2A2F38);
        // The bar is full while running (state 2) and otherwise tracks progress. Stopping uses the
        // orange colour.
        g.m_280509_(x + 30, y + 66, x + 30 + (int) (136 * (state == 2 ? 1F : progress)), y + 69, state == 3 ? 0xFFFF9A2A : 0xFF40E0FF);
    }

    private void renderChronalLabels(GuiGraphics g) {
        int flags = f_97732_.extra(3);
        // These label rows at 23, 35 and 47 line up with the LEDs, and each text colour follows
        // the same flag bit.
        g.m_280614_(f_96547_, Component.m_237115_("gui.deltatech.chronal.crystal"), 106, 23, (flags & 1) != 0 ? 0xFF50E878 : 0xFFFF6050, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.deltatech.chronal.energy"), 106, 35, (flags & 2) != 0 ? 0xFF50E878 : 0xFFFF6050, false);
        g.m_280614_(f_96547_, Component.m_237115_("gui.deltatech.chronal.link"), 106, 47, (flags & 4) != 0 ? 0xFF50E878 : 0xFFFF6050, false);
        int state = f_97732_.extra(1);
        Component status;
        // Checks run in order: not formed, starting, running, stopping, and anything else is
        // offline. The starting and stopping percentages are extra(2) / 10, so 735 thousandths
        // prints 73.
        if (!f_97732_.formed()) status = Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED);
        else if (state == 1) status = Component.m_237110_("gui.deltatech.chronal.starting", f_97732_.extra(2) / 10).m_130940_(net.minecraft.ChatFormatting.AQUA);
        else if (state == 2) status = Component.m_237110_("gui.deltatech.producing", format(f_97732_.rate())).m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
        else if (state == 3) status = Component.m_237110_("gui.deltatech.chronal.stopping", f_97732_.extra(2) / 10).m_130940_(net.minecraft.ChatFormatting.GOLD);
        else status = Component.m_237115_("gui.deltatech.chronal.offline").m_130940_(net.minecraft.ChatFormatting.GRAY);
        // Right-aligned so the text ends 8 pixels from the panel's right edge.
        g.m_280614_(f_96547_, status, f_97726_ - 8 - f_96547_.m_92852_(status), f_97731_, 0xFFE0E8F0, false);
    }

    /** Dimensional cage: siphon nodes arcing into a pulsing core; dimmed when extra(3) is off. */
    private void drawCage(GuiGraphics g, int x, int y, float t) {
        GuiFx.frame(g, x + 28, y + 17, 116, 54);
        // Resonance in thousandths drives node colour, arc visibility and opacity, and core pulse
        // size.
        float res = f_97732_.extra(1) / 1000F;
        int cx = x + 86, cy = y + 44;
        g.m_280588_(x + 29, y + 18, x + 143, y + 70);
        // The fixed seed 3 keeps the 30 stars in the same places every frame. Only their
        // brightness twinkles with t.
        java.util.Random stars = new java.util.Random(3);
        for (int i = 0; i < 30; i++) {
            int sx = x + 29 + stars.nextInt(114), sy = y + 18 + stars.nextInt(52);
            g.m_280509_(sx, sy, sx + 1, sy + 1, GuiFx.withAlpha(0xFFFFFF, 0.2F + 0.3F * (float) Math.abs(Math.sin(t * 0.05 + i))));
        }
        // Siphon anchor nodes + crackling arcs back to the cage.
        int[][] siphons = {{cx - 44, cy}, {cx + 44, cy}, {cx, cy - 22}, {cx, cy + 22}, {cx - 30, cy - 18}, {cx + 30, cy + 18}};
        // The seed changes only when floor(t / 2) changes. Arc jitter therefore holds for two time
        // units and then jumps, which gives a crackle without frame-to-frame noise.
        java.util.Random arcs = new java.util.Random((long) (t / 2));
        for (int[] s : siphons) {
            g.m_280509_(s[0] - 3, s[1] - 3, s[0] + 3, s[1] + 3, 0xFF3A2A5A);
            g.m_280509_(s[0] - 2, s[1] - 2, s[0] + 2, s[1] + 2, GuiFx.mix(0xFF5A3A8A, 0xFFE0A0FF, res));
            // No arcs are drawn at 5 percent resonance or less.
            if (res > 0.05F) {
                int px = cx, py = cy;
                for (int k = 1; k <= 8; k++) { // jagged arc polyline
                    float f = k / 8F;
                    // Each arc has eight segments from core to node. Interior points jitter by up
                    // to 2 pixels either way, while the final point has none, so the arc always
                    // lands on the node centre.
                    int nx = (int) (cx + (s[0] - cx) * f) + (k < 8 ? arcs.nextInt(5) - 2 : 0);
                    int ny = (int) (cy + (s[1] - cy) * f) + (k < 8 ? arcs.nextInt(5) - 2 : 0);
                    line(g, px, py, nx, ny, GuiFx.withAlpha(k % 2 == 0 ? 0xE0A0FF : 0x80F0FF, 0.35F + 0.5F * res));
                    px = nx; py = ny;
                }
            }
        }
        // Cage core pulses with resonance.
        float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.2F);
        // The core radius is 6 plus up to 2 pixels, depending on the pulse and resonance.
        int r = 6 + (int) (2 * pulse * res);
        g.m_280509_(cx - r - 3, cy - r - 3, cx + r + 3, cy + r + 3, GuiFx.withAlpha(0xB04AFF, 0.25F));
        g.m_280509_(cx - r, cy - r, cx + r, cy + r, 0xFF6A2AB0);
        g.m_280509_(cx - r + 2, cy - r + 2, cx + r - 2, cy + r - 2, 0xFF12061E);
        g.m_280509_(cx - 1, cy - 1, cx + 1, cy + 1, 0xFFFFFFFF);
        g.m_280618_();
        // Resonance bar.
        g.m_280509_(x + 30, y + 66, x + 142, y + 69, 0xFF2A2F38);
        // Width is 112 * extra(2) / 1000. Example: 500 gives 56 pixels. The bar reads extra(2),
        // while node colour and arcs read extra(1).
        g.m_280509_(x + 30, y + 66, x + 30 + (int) (112 * f_97732_.extra(2) / 1000F), y + 69, 0xFFE0A0FF);
        // The dark overlay covers the scene when extra(3) is 0, the same value that makes the
        // label read needs_end.
        if (f_97732_.extra(3) == 0) g.m_280509_(x + 29, y + 18, x + 143, y + 70, 0x88000000);
    }

    private void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // One pixel is plotted per step along the longer axis, so the line has no gaps.
        // Math.max(1, steps) avoids dividing by zero when both ends coincide, and that case plots
        // a single pixel. Example: (0,0) to (4,2) takes 4 steps with y values 0, 0, 1, 1, 2.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i++)
            g.m_280509_(x0 + (x1 - x0) * i / Math.max(1, steps), y0 + (y1 - y0) * i / Math.max(1, steps),
                    x0 + (x1 - x0) * i / Math.max(1, steps) + 1, y0 + (y1 - y0) * i / Math.max(1, steps) + 1, color);
    }

    /** Beam emitter: barrel, target node and the beam with a photon stream while firing. */
    private void drawEmitter(GuiGraphics g, int x, int y, float t) {
        GuiFx.frame(g, x + 28, y + 17, 140, 30);
        // Target and firing flags come from extra(0) and extra(1), in the same order
        // renderProjectLabels checks them.
        boolean target = f_97732_.extra(0) != 0;
        boolean firing = f_97732_.extra(1) != 0;
        int by = y + 32;
        // Barrel with charging coils.
        g.m_280509_(x + 32, by - 5, x + 44, by + 5, 0xFF3A3448);
        g.m_280509_(x + 34, by - 3, x + 42, by + 3, firing ? 0xFF80F0FF : 0xFF4A4A5A);
        // Target node.
        int rx = x + 150;
        g.m_280509_(rx - 7, by - 7, rx + 7, by + 7, target ? 0xFF6A2AB0 : 0xFF2A2A3A);
        g.m_280509_(rx - 5, by - 5, rx + 5, by + 5, 0xFF12061E);
        if (firing) {
            // The breathing value w swings between 0.5 and 2.5, and the int cast makes the glow
            // extend 0 to 2 extra pixels beyond the core beam.
            float w = 1.5F + (float) Math.sin(t * 0.8F);             // beam width breathes
            g.m_280509_(x + 44, by - 1 - (int) w, rx - 7, by + 1 + (int) w, GuiFx.withAlpha(0xB04AFF, 0.6F));
            g.m_280509_(x + 44, by - 1, rx - 7, by + 1, 0xFFE8FFFF);
            for (int i = 0; i < 6; i++) {                            // photon stream
                // The beam spans rx - 7 - (x + 44) = 99 pixels. Photons move 4 pixels per time
                // unit, start 17 pixels apart and wrap back to the barrel at the end.
                int px = x + 44 + (int) ((t * 4 + i * 17) % (rx - 7 - (x + 44)));
                g.m_280509_(px, by - 2, px + 2, by + 2, 0xFFFFFFFF);
            }
        }
    }

    /** Wellspring extractor: drill piston travels + venting liquid puff. */
    private void drawExtractor(GuiGraphics g, int x, int y, float t) {
        boolean working = f_97732_.rate() > 0;
        int px = x + 84, py = y + 18;
        // Press swings from 0 to 1 only while working, moving the rod end and drill bit down by up
        // to 8 pixels.
        float press = working ? (float) (0.5 + 0.5 * Math.sin(t * 0.6F)) : 0F;
        g.m_280509_(px + 4, py, px + 28, py + 4 + (int) (press * 8), 0xFF5A626C);      // piston rod
        g.m_280509_(px + 6, py + 4 + (int) (press * 8), px + 26, py + 7 + (int) (press * 8), 0xFF8A929C); // drill bit
        if (working) {
            for (int i = 0; i < 5; i++) {
                int dx = px + 8 + i * 4;
                // Five bubbles, 4 pixels apart, cycle through 14 pixels starting at y + 54.
                int dy = y + 54 + (int) ((t * 1.2F + i * 5) % 14);
                g.m_280509_(dx, dy, dx + 1, dy + 2, 0xCC3A8AFF); // bubbles from the well
            }
        }
    }

    /** Helios launch tower: cutaway platform, ascending rocket with exhaust, module feed board. */
    private void drawLaunch(GuiGraphics g, int x, int y, float t) {
        GuiFx.frame(g, x + 80, y + 17, 88, 54);
        // max is floored at 1, and any positive progress counts as launching.
        int progress = f_97732_.progress(), max = Math.max(1, f_97732_.maxProgress());
        boolean launching = progress > 0;
        // Launch gantry base.
        g.m_280509_(x + 81, y + 62, x + 167, y + 70, 0xFF3A3F48);
        // Rocket climbs the tower during the final countdown seconds.
        int rise = 0;
        // The rise starts 100 progress units before max and grows quadratically. c = 60 gives 3600
        // / 120 = 30 pixels, and the 60-pixel cap is reached at c = 85.
        if (launching && progress > max - 100) {
            int c = progress - (max - 100);            // ramps up over last 5s
            rise = Math.min(60, c * c / 120);
        }
        g.m_280588_(x + 81, y + 18, x + 167, y + 70);
        // The rocket's resting position is y + 40, and it moves up by rise.
        int rx = x + 153, ry = y + 40 - rise;
        g.m_280509_(rx, ry, rx + 6, ry + 20, 0xFFE8ECF0);      // body
        g.m_280509_(rx + 1, ry - 4, rx + 5, ry, 0xFFC43A3A);   // nose
        g.m_280509_(rx + 2, ry - 6, rx + 4, ry - 4, 0xFFC43A3A);
        g.m_280509_(rx - 2, ry + 14, rx, ry + 20, 0xFF8A929C); // fins
        g.m_280509_(rx + 6, ry + 14, rx + 8, ry + 20, 0xFF8A929C);
        g.m_280509_(rx + 2, ry + 6, rx + 4, ry + 8, 0xFF3AA0FF); // window
        // The exhaust begins 120 units before max, 20 units before the rocket moves. Its seed
        // changes every two time units to flicker, and the plume's possible length grows by a
        // quarter of the rise.
        if (launching && progress > max - 120) {
            java.util.Random r = new java.util.Random((long) (t / 2));
            for (int i = 0; i < 8; i++) {                 // exhaust plume
                int fx = rx + r.nextInt(6), fy = ry + 20 + r.nextInt(6 + rise / 4);
                g.m_280509_(fx, fy, fx + 1, fy + 2, r.nextBoolean() ? 0xFFFFB040 : 0xFFFFF0A0);
            }
        }
        g.m_280618_();
        // Module feed board.
        for (int i = 0; i < 4; i++) {
            // Uses the first four Module constants in declaration order. Delivered counts come
            // from extra(1) to extra(4), the same indices renderSpecialLabels prints.
            HeliosData.Module module = HeliosData.Module.values()[i];
            int delivered = f_97732_.extra(i + 1);
            int bx = x + 84, by = y + 20 + i * 10;
            g.m_280509_(bx, by, bx + 30, by + 4, 0xFF2A2F38);
            // The width scales to 30 pixels and is capped at the required count. Example: 2
            // delivered of 4 required gives 15. A complete module switches to the green colour.
            int w = 30 * Math.min(delivered, module.required) / module.required;
            g.m_280509_(bx, by, bx + w, by + 4, delivered >= module.required ? 0xFF5AFF8A : accent);
        }
    }

    /** Solar concentrator: mirror sun atop a boiler — beam rays while connected. */
    private void drawConcentrator(GuiGraphics g, int x, int y, float t) {
        int temp = f_97732_.extra(1);
        // The sun is lit only when extra(2) is 1. renderSpecialLabels treats 0 as station offline
        // and 2 as needs_overworld.
        boolean station = f_97732_.extra(2) == 1;
        boolean sky = f_97732_.extra(7) != 0;
        GuiFx.frame(g, x + 50, y + 17, 96, 54);
        // Mirror sun at the top.
        int sunX = x + 98, sunY = y + 22;
        int sunColor = station ? 0xFFFFE070 : 0xFF5A5A5A;
        g.m_280509_(sunX - 4, sunY - 3, sunX + 4, sunY + 3, sunColor);
        g.m_280509_(sunX - 3, sunY - 4, sunX + 3, sunY + 4, sunColor);
        // The beam needs a lit station, open sky (extra(7) non-zero) and a formed structure
        // together.
        if (station && sky && f_97732_.formed()) {
            // Pulsing beam from the sun down to the boiler.
            float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.2);
            g.m_280509_(sunX - 2, sunY + 4, sunX + 2, y + 52, GuiFx.withAlpha(0xFFE070, 0.35F + 0.4F * pulse));
            g.m_280509_(sunX - 1, sunY + 4, sunX + 1, y + 52, 0xFFFFFFE0);
        }
        // Boiler at the bottom.
        float heat = Math.min(1F, temp / 6000F);
        int boiler = GuiFx.mix(0xFF3A4A60, 0xFFFF6A20, heat);
        g.m_280509_(x + 70, y + 52, x + 126, y + 69, boiler);
        g.m_280509_(x + 72, y + 54, x + 124, y + 67, GuiFx.mix(0xFF2A62C8, 0xFFFFB040, heat * 0.6F));
        // Bubbles and vent puffs while producing steam.
        if (f_97732_.rate() > 0) {
            // The fixed seed 7 keeps the ten bubble columns in the same place every frame.
            java.util.Random r = new java.util.Random(7);
            for (int i = 0; i < 10; i++) {
                int bx = x + 74 + r.nextInt(48);
                int by = y + 66 - (int) (((t * 0.8F) + i * 4) % 12);
                g.m_280509_(bx, by, bx + 2, by + 2, 0xCCFFFFFF);
            }
            for (int i = 0; i < 6; i++) {
                // Six vent puffs rise in three columns 5 pixels apart, each cycling through 38
                // pixels.
                int sx = x + 128 + (i % 3) * 5;
                int sy = y + 60 - (int) (((t * 0.5F) + i * 6) % 38);
                g.m_280509_(sx, sy, sx + 3, sy + 3, 0x99FFFFFF);
            }
        }
        // Temperature bar.
        g.m_280509_(x + 54, y + 20, x + 60, y + 68, 0xFF2A2F38);
        int th = (int) (48 * heat);
        g.m_280509_(x + 54, y + 68 - th, x + 60, y + 68, GuiFx.mix(0xFF3A8AFF, 0xFFFF3A1A, heat));
    }

    private void renderFluidStack(GuiGraphics graphics, int x, int y, int w, int h, FluidStack fluid,
            int amount, int capacity) {
        // Returns early, drawing nothing, for an empty stack, a capacity or amount of zero or
        // less, or a fluid without a still texture.
        if (fluid.isEmpty() || capacity <= 0 || amount <= 0) return;
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid.getFluid());
        ResourceLocation still = ext.getStillTexture(fluid);
        if (still == null) return;
        TextureAtlasSprite sprite = Minecraft.m_91087_()
                .m_91258_(InventoryMenu.f_39692_).apply(still);
        int color = ext.getTintColor(fluid);
        // The fill is clamped to 1..h, so any positive amount is visible. Example: h = 52 with 500
        // of 1000 gives 26 pixels, and 1 mB of 1,000,000 still gives 1.
        int fill = Math.max(1, Math.min(h, (int) Math.ceil(h * (double) amount / capacity)));
        // Splits the tint into RGB. Its alpha byte is ignored and shader alpha is forced to 1.
        float r = ((color >> 16) & 0xFF) / 255F;
        float g = ((color >> 8) & 0xFF) / 255F;
        float b = (color & 0xFF) / 255F;
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(r, g, b, 1F);
        // Tiles upward from the bottom in segments of at most 16 pixels. A 26-pixel fill becomes
        // 16 then 10. Each sprite is placed with its bottom at the segment bottom, and the
        // m_280588_ bounds cut it to the segment, so a short top segment shows only the sprite's
        // lower rows.
        for (int drawn = 0; drawn < fill; ) {
            int segment = Math.min(16, fill - drawn);
            int top = y + h - drawn - segment;
            graphics.m_280588_(x, top, x + w, top + segment);
            graphics.m_280159_(x, y + h - drawn - 16, 0, w, 16, sprite);
            graphics.m_280618_();
            drawn += segment;
        }
        // Restores the shader colour and blend state so later drawing is not tinted by this fluid.
        RenderSystem.setShaderColor(1F, 1F, 1F, 1F);
        RenderSystem.disableBlend();
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is centred on row 5. f_169604_ is drawn at x 8 on the f_97731_ row that the
        // right-aligned status lines also use.
        graphics.m_280614_(f_96547_, f_96539_, (f_97726_ - f_96547_.m_92852_(f_96539_)) / 2, 5, 0xFFFFFFFF, true);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0xFFB8C4D0, false);
        // Rebuilt every frame from the current values. It can be empty, so each branch must cope
        // with no lines.
        List<Component> lines = infoLines();
        // Machines and multiblocks use only the first line, placed right-aligned on the inventory
        // label row, and skip the column layout below.
        if (layout.info == Layout.Info.MACHINE || layout.info == Layout.Info.MULTIBLOCK) {
            // Status sits right-aligned on the inventory label row.
            if (!lines.isEmpty()) {
                Component line = lines.get(0);
                graphics.m_280614_(f_96547_, line, f_97726_ - 8 - f_96547_.m_92852_(line), f_97731_, 0xFFCFE8FF, false);
            }
            return;
        }
        // Each special layout hands off to its own routine and returns, so only one label style is
        // drawn per screen.
        if (layout.info == Layout.Info.LAUNCH || layout.info == Layout.Info.CONCENTRATOR) {
            renderSpecialLabels(graphics);
            return;
        }
        if (layout.info == Layout.Info.WIRELESS) {
            boolean transmitter = f_97732_.extra(5) != 0;
            // A frequency of 0 means unlinked and is printed as "-".
            int freq = f_97732_.extra(4);
            g(graphics, Component.m_237110_("gui.deltatech.frequency",
                    freq == 0 ? "-" : String.valueOf(freq)), 30, 20, 0xFFE0E8F0);
            if (transmitter) {
                g(graphics, Component.m_237110_("gui.deltatech.receivers", f_97732_.extra(1)), 30, 31, 0xFFB0C8E0);
                g(graphics, Component.m_237110_("gui.deltatech.sent", format(f_97732_.rate())), 30, 42, 0xFF5AE0FF);
                g(graphics, Component.m_237110_("gui.deltatech.fee", format(f_97732_.extraInt(2))), 30, 53, 0xFFFFB040);
            } else {
                g(graphics, Component.m_237110_("gui.deltatech.received", format(f_97732_.rate())), 30, 31, 0xFFC080FF);
                g(graphics, Component.m_237113_(format(f_97732_.energy()) + " FE"), 30, 42, 0xFFB0C8E0);
            }
            // Priority runs as follows: no frequency gives unlinked. A transmitter with extra(0)
            // at 0 gives no_receiver when extra(1) is 0, else portal_charging. Every other case,
            // including any linked receiver, gives portal_open.
            Component status = freq == 0 ? Component.m_237115_("gui.deltatech.unlinked").m_130940_(net.minecraft.ChatFormatting.GRAY)
                    : transmitter && f_97732_.extra(0) == 0
                    ? Component.m_237115_(f_97732_.extra(1) == 0 ? "gui.deltatech.no_receiver"
                    : "gui.deltatech.portal_charging").m_130940_(net.minecraft.ChatFormatting.GOLD)
                    : Component.m_237115_("gui.deltatech.portal_open").m_130940_(net.minecraft.ChatFormatting.AQUA);
            graphics.m_280614_(f_96547_, status, f_97726_ - 8 - f_96547_.m_92852_(status), f_97731_, 0xFFE0E8F0, false);
            return;
        }
        if (layout.info == Layout.Info.CHRONAL) {
            renderChronalLabels(graphics);
            return;
        }
        if (layout.info == Layout.Info.BOILER || layout.info == Layout.Info.CAGE || layout.info == Layout.Info.EMITTER) {
            renderProjectLabels(graphics);
            return;
        }
        // The fallback column starts at x 84, row 20 for generator and fusion. Otherwise it starts
        // at x 50 when a tank is present or x 30 without, on row 22. Lines are 10 pixels apart.
        int textX = layout.info == Layout.Info.GENERATOR || layout.info == Layout.Info.FUSION ? 84
                : layout.tank != null ? 50 : 30;
        int textY = layout.info == Layout.Info.GENERATOR || layout.info == Layout.Info.FUSION ? 20 : 22;
        for (Component line : lines) {
            graphics.m_280614_(f_96547_, line, textX, textY, 0xFFE0E8F0, false);
            textY += 10;
        }
    }

    /** Launch tower and concentrator labels: module deliveries, temperature and status line. */
    private void renderSpecialLabels(GuiGraphics g) {
        if (layout.info == Layout.Info.LAUNCH) {
            // Module lines print delivered/required, for example "2/4", at x 116, 10 pixels apart,
            // beside the feed bars from drawLaunch.
            String[] names = {"gui.deltatech.module.mirror", "gui.deltatech.module.shield",
                    "gui.deltatech.module.core", "gui.deltatech.module.lens"};
            for (int i = 0; i < 4; i++) {
                HeliosData.Module module = HeliosData.Module.values()[i];
                String text = f_97732_.extra(i + 1) + "/" + module.required;
                g.m_280056_(f_96547_, text, 116, 19 + i * 10, 0xFFE0E0E0, false);
            }
            int progress = f_97732_.progress();
            Component status;
            // Checks run in order: not formed, extra(6) set, extra(5) set, countdown running, and
            // otherwise ready.
            if (!f_97732_.formed()) status = Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED);
            else if (f_97732_.extra(6) != 0) status = Component.m_237115_("gui.deltatech.needs_overworld").m_130940_(net.minecraft.ChatFormatting.RED);
            else if (f_97732_.extra(5) != 0) status = Component.m_237115_("gui.deltatech.station_complete").m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
            else if (progress > 0) status = Component.m_237110_("gui.deltatech.t_minus", Math.max(0, (f_97732_.maxProgress() - progress) / 20)).m_130940_(net.minecraft.ChatFormatting.GOLD);
            else status = Component.m_237115_("gui.deltatech.launch_ready").m_130940_(net.minecraft.ChatFormatting.GREEN);
            g.m_280614_(f_96547_, status, f_97726_ - 8 - f_96547_.m_92852_(status), f_97731_, 0xFFE0E8F0, false);
            return;
        }
        // Concentrator: K readout beside the cutaway, status on the inventory label row.
        Component temp = Component.m_237113_(format(f_97732_.extra(1)) + " K");
        g.m_280614_(f_96547_, temp, 64, 20, 0xFFFFB040, false);
        Component status;
        // extra(2) is tested for 2 before 0, and sky last, so the first failing condition wins.
        // Only a formed station with sky reaches the steam rate.
        if (!f_97732_.formed()) status = Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED);
        else if (f_97732_.extra(2) == 2) status = Component.m_237115_("gui.deltatech.needs_overworld").m_130940_(net.minecraft.ChatFormatting.RED);
        else if (f_97732_.extra(2) == 0) status = Component.m_237115_("gui.deltatech.station_offline").m_130940_(net.minecraft.ChatFormatting.RED);
        else if (f_97732_.extra(7) == 0) status = Component.m_237115_("gui.deltatech.no_sky").m_130940_(net.minecraft.ChatFormatting.RED);
        else status = Component.m_237110_("gui.deltatech.steam_rate", format(f_97732_.rate())).m_130940_(net.minecraft.ChatFormatting.AQUA);
        g.m_280614_(f_96547_, status, f_97726_ - 8 - f_96547_.m_92852_(status), f_97731_, 0xFFE0E8F0, false);
    }

    /**
     * Shorthand for m_280614_ with f_96547_ and false as the last argument. The wireless labels
     * use it.
     */
    private void g(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280614_(f_96547_, text, x, y, color, false);
    }

    /** Boiler, cage and emitter status rows next to their schematics. */
    private void renderProjectLabels(GuiGraphics g) {
        // Each branch sets status and draws its own readout near its scene. The status is then
        // right-aligned on the inventory label row.
        Component status;
        if (layout.info == Layout.Info.BOILER) {
            g.m_280614_(f_96547_, Component.m_237113_(format(f_97732_.extra(1)) + " K"), 64, 20, 0xFFFFB040, false);
            // For boilers, an unformed structure comes first, then extra(2) equal to 2, then a
            // positive rate. Anything else shows needs_water.
            if (!f_97732_.formed()) status = Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED);
            else if (f_97732_.extra(2) == 2) status = Component.m_237115_("gui.deltatech.needs_nether").m_130940_(net.minecraft.ChatFormatting.RED);
            else if (f_97732_.rate() > 0) status = Component.m_237110_("gui.deltatech.steam_rate", format(f_97732_.rate())).m_130940_(net.minecraft.ChatFormatting.AQUA);
            else status = Component.m_237115_("gui.deltatech.needs_water").m_130940_(net.minecraft.ChatFormatting.GOLD);
        } else if (layout.info == Layout.Info.CAGE) {
            // Resonance is printed as extra(1) / 10, turning thousandths into a percentage.
            g.m_280614_(f_96547_, Component.m_237110_("gui.deltatech.resonance", f_97732_.extra(1) / 10), 32, 20, 0xFFE0A0FF, false);
            if (!f_97732_.formed()) status = Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED);
            else if (f_97732_.extra(3) == 0) status = Component.m_237115_("gui.deltatech.needs_end").m_130940_(net.minecraft.ChatFormatting.RED);
            else status = Component.m_237110_("gui.deltatech.producing", format(f_97732_.rate())).m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
        } else {
            // Any layout other than boiler or cage reaching here is treated as an emitter. Firing
            // via extra(1) outranks the extra(0) target check.
            g.m_280614_(f_96547_, Component.m_237113_(format(f_97732_.energy()) + " FE"), 30, 52, 0xFFE0E8F0, false);
            if (f_97732_.extra(1) != 0) status = Component.m_237110_("gui.deltatech.beam", format(f_97732_.rate())).m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE);
            else if (f_97732_.extra(0) != 0) status = Component.m_237115_("gui.deltatech.beam_idle").m_130940_(net.minecraft.ChatFormatting.GOLD);
            else status = Component.m_237115_("gui.deltatech.no_rift").m_130940_(net.minecraft.ChatFormatting.GRAY);
        }
        g.m_280614_(f_96547_, status, f_97726_ - 8 - f_96547_.m_92852_(status), f_97731_, 0xFFE0E8F0, false);
    }

    private List<Component> infoLines() {
        List<Component> lines = new ArrayList<>();
        int rate = f_97732_.rate();
        switch (layout.info) {
            case MACHINE -> {
                if (rate > 0) lines.add(Component.m_237110_("gui.deltatech.consuming", format(rate)));
            }
            case MULTIBLOCK -> {
                if (!f_97732_.formed()) lines.add(Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED));
                else if (rate > 0) lines.add(Component.m_237110_("gui.deltatech.consuming", format(rate)));
                else lines.add(Component.m_237115_("gui.deltatech.formed").m_130940_(net.minecraft.ChatFormatting.GREEN));
            }
            case GENERATOR -> {
                lines.add(Component.m_237110_("gui.deltatech.producing", format(rate)));
                // Remaining burn is progress / 20 in seconds. Example: 100 gives 5, and nothing is
                // added at 0.
                int left = f_97732_.progress();
                if (left > 0) lines.add(Component.m_237110_("gui.deltatech.burn_left", left / 20));
            }
            case FUSION -> {
                lines.add(f_97732_.formed() ? Component.m_237115_("gui.deltatech.formed").m_130940_(net.minecraft.ChatFormatting.GREEN)
                        : Component.m_237115_("gui.deltatech.incomplete").m_130940_(net.minecraft.ChatFormatting.RED));
                lines.add(Component.m_237110_("gui.deltatech.producing", format(rate)));
                int left = f_97732_.progress();
                if (left > 0) lines.add(Component.m_237110_("gui.deltatech.burn_left", left / 20));
            }
            case SOLAR -> {
                if (rate > 0) lines.add(Component.m_237110_("gui.deltatech.producing", format(rate)));
                else lines.add(Component.m_237115_("gui.deltatech.no_sun"));
                lines.add(Component.m_237110_("gui.deltatech.stored", format(f_97732_.energy())));
            }
            case BATTERY -> {
                lines.add(Component.m_237113_(format(f_97732_.energy()) + " FE"));
                lines.add(Component.m_237113_("/ " + format(f_97732_.energyCapacity()) + " FE"));
                // A plus sign is added for zero and positive rates. Negative rates already carry
                // the minus from format. The colour is green for positive, red for negative and
                // gray for zero.
                Component delta = Component.m_237113_((rate >= 0 ? "+" : "") + format(rate) + " FE/t")
                        .m_130940_(rate > 0 ? net.minecraft.ChatFormatting.GREEN
                                : rate < 0 ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GRAY);
                lines.add(delta);
                lines.add(Component.m_237115_("gui.deltatech.battery_output"));
            }
            case PUMP -> {
                // A block entity that is not a PumpBlockEntity adds no lines.
                if (f_97732_.blockEntity instanceof PumpBlockEntity pump) {
                    String name = pump.fluidName();
                    lines.add(name.isEmpty() ? Component.m_237115_("gui.deltatech.tank_empty") : Component.m_237113_(name));
                    lines.add(Component.m_237113_(format(f_97732_.fluidAmount()) + " / " + format(f_97732_.fluidCapacity()) + " mB"));
                    if (pump.isTemporal()) lines.add(Component.m_237115_("gui.deltatech.temporal_pump"));
                    else lines.add(Component.m_237110_("gui.deltatech.range", pump.range()));
                }
            }
            case TURBINE -> {
                lines.add(Component.m_237110_("gui.deltatech.producing", format(rate)));
                lines.add(Component.m_237113_(format(f_97732_.fluidAmount()) + " mB"));
            }
            case EXTRACTOR -> {
                // Flow and rate share one line, and the rate part is blank while rate is not
                // positive.
                lines.add(Component.m_237113_(format(f_97732_.fluidAmount()) + " mB  "
                        + (rate > 0 ? format(rate) + " FE/t" : "")).m_130940_(net.minecraft.ChatFormatting.AQUA));
            }
            case ROUTER -> {
                boolean powered = f_97732_.extra(0) != 0;
                lines.add(Component.m_237115_(powered ? "gui.deltatech.router_on" : "gui.deltatech.router_off")
                        .m_130940_(powered ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED));
                lines.add(Component.m_237110_("gui.deltatech.router_range", f_97732_.extra(2)));
                lines.add(Component.m_237110_("gui.deltatech.router_clients", f_97732_.extra(1)));
                // Router power draw comes from rate() like the machine lines.
                lines.add(Component.m_237110_("gui.deltatech.consuming", format(f_97732_.rate())));
            }
            default -> { }
        }
        return lines;
    }

    /**
     * Each gauge is tested separately through m_6774_ with its layout rectangle. Overlapping gauge
     * rectangles could produce more than one tooltip.
     */
    private void renderGaugeTooltips(GuiGraphics graphics, int mouseX, int mouseY) {
        Layout.Rect energy = layout.energy;
        if (energy != null && m_6774_(energy.x(), energy.y(), energy.w(), energy.h(), mouseX, mouseY))
            graphics.m_280666_(f_96547_, List.of(
                    Component.m_237113_(format(f_97732_.energy()) + " / " + format(f_97732_.energyCapacity()) + " FE")
                            .m_130940_(net.minecraft.ChatFormatting.YELLOW)), mouseX, mouseY);
        Layout.Rect tank = layout.tank;
        if (tank != null && m_6774_(tank.x(), tank.y(), tank.w(), tank.h(), mouseX, mouseY)) {
            FluidStack fluid = primaryFluid();
            // The tooltip says tank_empty when the fluid is empty or the amount is zero or less.
            // For concentrators and boilers the water stack is never empty, so only the amount
            // decides.
            Component name = fluid.isEmpty() || primaryAmount() <= 0
                    ? Component.m_237115_("gui.deltatech.tank_empty") : fluid.getDisplayName();
            graphics.m_280666_(f_96547_, List.of(name, Component.m_237113_(
                    format(primaryAmount()) + " / " + format(primaryCapacity()) + " mB")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA)), mouseX, mouseY);
        }
        Layout.Rect steamTank = layout.tank2;
        if (steamTank != null && m_6774_(steamTank.x(), steamTank.y(), steamTank.w(), steamTank.h(), mouseX, mouseY))
            graphics.m_280666_(f_96547_, List.of(Component.m_237115_("fluid_type.deltatech.steam"),
                    Component.m_237113_(format(f_97732_.extraInt(3)) + " / " + format(steamCapacity()) + " mB")
                            .m_130940_(net.minecraft.ChatFormatting.AQUA)), mouseX, mouseY);
    }

    /**
     * Groups thousands per the default locale, so 1234567 prints as 1,234,567 in an English
     * locale. int arguments widen to long.
     */
    public static String format(long value) {
        return String.format("%,d", value);
    }

    /**
     * True when any slot in the layout has the role, and false for a layout with no slots.
     */
    public boolean hasRole(SlotRole role) {
        return layout.slots.stream().anyMatch(s -> s.role() == role);
    }
}
