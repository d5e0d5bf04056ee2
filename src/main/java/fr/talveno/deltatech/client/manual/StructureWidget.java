/*
 * Shows a multiblock's pattern as a 3D block view, with layer-stepping buttons, a size readout and
 * a materials list. ensure() builds the block list and resolves the kind once; every public method
 * calls it first and gives up when no kind matches. Click, drag and scroll change the shared view
 * state (layer, yaw, pitch, zoom and last touch time), which render, height and materials read.
 * The chosen layer therefore changes both the drawn blocks and the counted materials.
 * Auto-rotation resumes 60 time units after the last click or drag in the view.
 */
package fr.talveno.deltatech.client.manual;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.talveno.deltatech.common.DeltaEntityBlock;
import fr.talveno.deltatech.multiblock.MultiblockKind;
import fr.talveno.deltatech.multiblock.StructurePattern;
import fr.talveno.deltatech.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders a multiblock structure from its {@link StructurePattern} as a
 * slowly-rotating block view on a grid frame, with a layer selector and a
 * materials list.
 */
public class StructureWidget {
    /**
     * VIEW_H is the height of the 3D view in pixels; click, drag and scroll react only inside it.
     * BTN is the square button size.
     */
    private static final int VIEW_H = 170;
    private static final int BTN = 14;

    private final String id;
    private MultiblockKind kind;
    private List<Placed> blocks;
    private int sizeX, sizeY, sizeZ;
    /**
     * Otherwise it holds a y level from 0 to sizeY-1, kept in range by the wrap in click.
     */
    private int layer = -1; // -1 = all
    private float yaw = 35f, pitch = 28f, zoom = 1f;
    /**
     * lastTouch starts far in the past so the view rotates from the first frame. touchYaw is the
     * yaw that rotation resumes from.
     */
    private float lastTouch = -1000f, touchYaw;

    /**
     * layer keeps the pattern y, so layer filtering reads it directly rather than the view
     * position.
     */
    private record Placed(BlockPos pos, BlockState state, int layer) {}

    public StructureWidget(String id) {
        String s = id.trim();
        int colon = s.indexOf(':');
        // The namespace is dropped, so "deltatech:foo" and "foo" both match the kind id foo.
        this.id = colon >= 0 ? s.substring(colon + 1) : s;
    }

    private boolean ensure() {
        // A non-null block list marks the lookup as done. An unknown id is therefore searched once
        // and then keeps returning false.
        if (blocks != null) return kind != null;
        blocks = new ArrayList<>();
        for (MultiblockKind k : MultiblockKind.values()) {
            // If more than one kind matches the id, the last one wins.
            if (k.id.equals(id)) kind = k;
        }
        if (kind == null) return false;
        StructurePattern pattern = kind.pattern();
        sizeX = pattern.width;
        sizeY = pattern.height;
        sizeZ = pattern.depth;
        for (StructurePattern.Entry e : pattern.entries()) {
            StructurePattern.Key key = pattern.key(e.key());
            // Keys with no display block are skipped, so they neither render nor count as
            // materials.
            if (key == null || key.display() == null) continue;
            // Z is mirrored as sizeZ-1-z: with depth 5, pattern z 0 lands at 4. The controller
            // below is mirrored the same way.
            blocks.add(new Placed(new BlockPos(e.x(), e.y(), sizeZ - 1 - e.z()), key.display().get().m_49966_(), e.y()));
        }
        // Controller sits at its anchor, facing south.
        Block controller = controllerBlock();
        // If no registered block has this kind, the controller position stays empty.
        if (controller != null) {
            BlockState state = controller.m_49966_();
            if (state.m_61138_(DeltaEntityBlock.FACING)) {
                state = state.m_61124_(DeltaEntityBlock.FACING, Direction.SOUTH);
            }
            blocks.add(new Placed(new BlockPos(pattern.controllerX(), pattern.controllerY(), sizeZ - 1 - pattern.controllerZ()), state, pattern.controllerY()));
        }
        return true;
    }

    private Block controllerBlock() {
        // Casts every multiblock block to DeltaEntityBlock and takes the first whose kind matches.
        return ModBlocks.MULTIBLOCK_BLOCKS.stream()
                .filter(r -> ((DeltaEntityBlock) r.get()).multiblockKind == kind)
                .findFirst()
                .map(r -> (Block) r.get())
                .orElse(null);
    }

    /**
     * Counts blocks by type in first-seen order. With a layer chosen, only that layer is counted,
     * while the view draws every layer up to it.
     */
    private List<ItemStack> materials() {
        Map<Block, Integer> counts = new LinkedHashMap<>();
        for (Placed p : blocks) {
            if (layer >= 0 && p.layer() != layer) continue;
            counts.merge(p.state().m_60734_(), 1, Integer::sum);
        }
        List<ItemStack> list = new ArrayList<>();
        counts.forEach((b, n) -> list.add(new ItemStack(b.m_5456_(), n)));
        return list;
    }

    private int perRow(int width) {
        // Slots are 20 px wide after an 8 px margin, with at least one per row: width 108 gives 5.
        return Math.max(1, (width - 8) / 20);
    }

    public int height(Markdown.Context ctx, int width) {
        if (!ensure()) return 14;
        // This is ceiling division of materials by slots per row. With 7 materials at 5 per row
        // there are 2 rows, for a height of 170+4+12+40+8 = 234.
        int rows = (materials().size() + perRow(width) - 1) / perRow(width);
        return VIEW_H + 4 + 12 + rows * 20 + 8;
    }

    public void render(Markdown.Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
        if (!ensure()) {
            g.m_280614_(ctx.font(), Component.m_237113_("Unknown structure: " + id).m_130940_(ChatFormatting.RED), x, y + 2, 0xFFFF5555, false);
            return;
        }
        float t = ctx.time();
        // After 60 idle units, yaw advances 0.6 per unit from where the user left it: 10 units
        // past the pause, yaw is touchYaw + 6.
        if (t - lastTouch > 60f) yaw = touchYaw + (t - lastTouch - 60f) * 0.6f;

        // Frame with graph-paper grid.
        g.m_280509_(x, y, x + width, y + VIEW_H, 0xFF070B12);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + VIEW_H - 1, 0xFF0D1522);
        for (int gx = x + 8; gx < x + width - 1; gx += 12) g.m_280509_(gx, y + 1, gx + 1, y + VIEW_H - 1, 0x1438A0D0);
        for (int gy = y + 8; gy < y + VIEW_H - 1; gy += 12) g.m_280509_(x + 1, gy, x + width - 1, gy + 1, 0x1438A0D0);

        renderBlocks(g, x + 1, y + 1, width - 2, VIEW_H - 2);
        drawButtons(ctx, g, x, y, width, mouseX, mouseY);

        // Layer readout.
        String label = layer < 0 ? Component.m_237115_("manual.deltatech.all_layers").getString()
                : Component.m_237110_("manual.deltatech.layer", layer + 1, sizeY).getString();
        // The layer label starts after the three buttons plus a 10 px gap.
        g.m_280056_(ctx.font(), label, x + 4 + 3 * BTN + 10, y + 7, 0xFFFFD84A, true);
        String size = sizeX + "×" + sizeY + "×" + sizeZ;
        g.m_280056_(ctx.font(), size, x + width - 4 - ctx.font().m_92895_(size), y + 7, 0xFF8FA8C0, true);
        Component hint = Component.m_237115_("manual.deltatech.view_hint");
        g.m_280614_(ctx.font(), hint, x + 4, y + VIEW_H - 11, 0xFF5F7890, false);

        // Materials list.
        int my = y + VIEW_H + 4;
        g.m_280614_(ctx.font(), Component.m_237115_("manual.deltatech.materials").m_130940_(ChatFormatting.UNDERLINE), x + 2, my, 0xFFFFD84A, false);
        my += 12;
        List<ItemStack> mats = materials();
        int per = perRow(width);
        for (int i = 0; i < mats.size(); i++) {
            int sx = x + 4 + (i % per) * 20, sy = my + (i / per) * 20;
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0x66203048);
            g.m_280480_(mats.get(i), sx, sy);
            g.m_280370_(ctx.font(), mats.get(i), sx, sy);
            if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) ctx.hoverItem(mats.get(i));
        }
    }

    private void drawButtons(Markdown.Context ctx, GuiGraphics g, int x, int y, int width, int mouseX, int mouseY) {
        String[] labels = {"◀", "▶", "✦"};
        for (int i = 0; i < 3; i++) {
            int bx = x + 4 + i * (BTN + 2), by = y + 4;
            boolean hover = mouseX >= bx && mouseX < bx + BTN && mouseY >= by && mouseY < by + BTN;
            boolean on = i == 2 && layer < 0;
            g.m_280509_(bx, by, bx + BTN, by + BTN, hover ? 0xFF3FB6C8 : 0xFF24324A);
            g.m_280509_(bx + 1, by + 1, bx + BTN - 1, by + BTN - 1, on ? 0xFF2A5A6A : (hover ? 0xFF2E4660 : 0xFF182232));
            g.m_280137_(ctx.font(), labels[i], bx + BTN / 2, by + 3, 0xFFE8F8FF);
        }
    }

    private void renderBlocks(GuiGraphics g, int x, int y, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        float extent = (float) Math.sqrt(sizeX * sizeX + sizeY * sizeY + sizeZ * sizeZ);
        // Scale fits the pattern's diagonal into the smaller view side with a 5% margin, then
        // multiplies by zoom. A 3×3×3 pattern has extent ≈5.2, so a 168 px side gives about 30.7
        // px per block at zoom 1.
        float scale = Math.min(w, h) / Math.max(1f, extent) * 0.95f * zoom;
        g.m_280262_();
        g.m_280588_(x, y, x + w, y + h);
        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        ps.m_252880_(x + w / 2f, y + h / 2f + 6f, 400f);
        // Y is negated because screen y grows downward while block y grows upward. Pitch and then
        // yaw rotate the view, and the last translate centres the pattern on the origin.
        ps.m_85841_(scale, -scale, scale);
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch));
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_252880_(-sizeX / 2f, -sizeY / 2f, -sizeZ / 2f);
        Lighting.m_84931_();
        MultiBufferSource.BufferSource buffers = g.m_280091_();
        for (Placed p : blocks) {
            // With a layer chosen, that layer and every layer below it are drawn; only the layers
            // above are hidden.
            if (layer >= 0 && p.layer() > layer) continue;
            ps.m_85836_();
            ps.m_252880_(p.pos().m_123341_(), p.pos().m_123342_(), p.pos().m_123343_());
            // A block that throws while rendering is skipped, so the rest still draws.
            try {
                mc.m_91289_().m_110912_(p.state(), ps, buffers, 15728880, OverlayTexture.f_118083_);
            } catch (Exception ignored) {
            }
            ps.m_85849_();
        }
        buffers.m_109911_();
        ps.m_85849_();
        // After the view, the depth buffer is cleared so the GUI drawn next is not hidden behind
        // the blocks' depth.
        g.m_280618_();
        // 256 = GL_DEPTH_BUFFER_BIT
        RenderSystem.clear(256, Minecraft.f_91002_);
    }

    public boolean click(Markdown.Context ctx, double mouseX, double mouseY, int x, int y, int width) {
        if (!ensure()) return false;
        for (int i = 0; i < 3; i++) {
            int bx = x + 4 + i * (BTN + 2), by = y + 4;
            if (mouseX >= bx && mouseX < bx + BTN && mouseY >= by && mouseY < by + BTN) {
                // The third button returns to all layers. Leaving all layers, the first button
                // starts at the top and the second at 0. After that they step down or up with
                // floorMod, so layer 0 stepping down wraps to sizeY-1.
                if (i == 2) layer = -1;
                else if (layer < 0) layer = i == 0 ? sizeY - 1 : 0;
                else layer = Math.floorMod(layer + (i == 0 ? -1 : 1), sizeY);
                Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                return true;
            }
        }
        // A click elsewhere in the view pauses auto-rotation by recording the time and current
        // yaw, and the click is consumed.
        if (mouseY >= y && mouseY < y + VIEW_H) {
            lastTouch = ctx.time();
            touchYaw = yaw;
            return true;
        }
        return false;
    }

    public boolean drag(Markdown.Context ctx, double mouseX, double mouseY, double dx, double dy, int x, int y, int width) {
        if (!ensure() || mouseY < y || mouseY >= y + VIEW_H) return false;
        yaw += (float) dx * 1.6f;
        // Yaw is unbounded, while pitch is clamped to -10..89 degrees so the view never tips past
        // vertical.
        pitch = Math.max(-10f, Math.min(89f, pitch + (float) dy * 1.2f));
        lastTouch = ctx.time();
        touchYaw = yaw;
        return true;
    }

    public boolean scroll(Markdown.Context ctx, double mouseX, double mouseY, double delta, int x, int y, int width) {
        if (!ensure() || mouseY < y || mouseY >= y + VIEW_H) return false;
        // The view zooms only while Screen's static key check passes; otherwise the method returns
        // false, so the widget does not consume the scroll.
        if (!Screen.m_96638_()) return false;
        // Each step multiplies zoom by 1.12 or by its inverse, 0.89285713, so one step in and one
        // out return to the same zoom. The result is clamped to 0.4..4.
        zoom = Math.max(0.4f, Math.min(4f, zoom * (delta > 0 ? 1.12f : 0.89285713f)));
        return true;
    }
}
