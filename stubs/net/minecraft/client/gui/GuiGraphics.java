// Stand-in for Minecraft's GuiGraphics: 2D drawing that draws nothing; keeps a real PoseStack, the filled rectangles and reports text widths from the Font.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.common.MinecraftForge;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    private final List<int[]> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource m_280091_() {
        return buffers;
    }

    public int m_280182_() {
        return minecraft.m_91268_().m_85445_();
    }

    public int m_280206_() {
        return minecraft.m_91268_().m_85446_();
    }

    /**
     * This and the other empty bodies here draw nothing and change no render state, whereas
     * Minecraft's GuiGraphics does.
     */
    public void m_280262_() {
    }

    public void m_280246_(float r, float g, float b, float a) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        // Keeps the rectangle exactly as passed, with corners not sorted and the pose not applied,
        // instead of drawing it.
        fills.add(new int[]{x1, y1, x2, y2, color});
    }

    /** The rectangles filled so far, each as x1, y1, x2, y2 and colour. */
    public List<int[]> fills() {
        return fills;
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    /**
     * Returns only the text width and ignores x and shadow, whereas Minecraft's GuiGraphics
     * returns the x where the drawn text ends.
     */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return font.m_92895_(text);
    }

    /**
     * Same as above: the width alone, not an end x.
     */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return font.m_92852_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return font.m_92724_(text);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280398_(ResourceLocation texture, int x, int y, int z, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** An item's tooltip: posts RenderTooltipEvent.Pre for the stack (drawing nothing either way). */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, mouseX, mouseY, font));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack, int mouseX, int mouseY) {
        MinecraftForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack, this, mouseX, mouseY, font));
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
    }
}
