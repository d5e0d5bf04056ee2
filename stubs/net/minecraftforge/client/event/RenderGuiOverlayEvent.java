// Stand-in for Forge's RenderGuiOverlayEvent: fired around drawing one HUD overlay; cancelling Pre skips it.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderGuiOverlayEvent extends Event {
    protected RenderGuiOverlayEvent(Window window, GuiGraphics guiGraphics, float partialTick) {
    }

    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(Window window, GuiGraphics guiGraphics, float partialTick) {
            super(window, guiGraphics, partialTick);
        }
    }
}
