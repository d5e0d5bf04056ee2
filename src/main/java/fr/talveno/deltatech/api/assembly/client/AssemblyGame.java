/*
 * Contract for one interactive assembly minigame. It is started with a context, then updated with
 * the elapsed time dt and the mouse position, and rendered until finished() returns true.
 */
package fr.talveno.deltatech.api.assembly.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public interface AssemblyGame {
    void start(AssemblyGameContext ctx);

    void update(AssemblyGameContext ctx, float dt, float mouseX, float mouseY);

    void render(GuiGraphics g, AssemblyGameContext ctx, float mouseX, float mouseY);

    boolean finished();

    /**
     * Optional hooks: these do nothing by default, the mouse handlers return false, the hint shows
     * the technique's description, and progress only jumps from 0 to 1 when the game is finished.
     */
    default void renderUnder(GuiGraphics g, AssemblyGameContext ctx, float mouseX, float mouseY) {
    }

    default boolean mouseClicked(AssemblyGameContext ctx, float mouseX, float mouseY,
                                 int button) {
        return false;
    }

    default boolean mouseReleased(AssemblyGameContext ctx, float mouseX, float mouseY,
                                  int button) {
        return false;
    }

    default boolean mouseDragged(AssemblyGameContext ctx, float mouseX, float mouseY,
                                 int button) {
        return false;
    }

    default Component hint(AssemblyGameContext ctx) {
        return ctx.technique().description();
    }

    default float progress() {
        return finished() ? 1f : 0f;
    }
}
