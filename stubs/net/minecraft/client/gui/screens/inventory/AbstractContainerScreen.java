// Stand-in for Minecraft's AbstractContainerScreen: a screen over a menu with an image area centred in the window, labels and slot hover.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97728_ = 8;
    protected int f_97729_ = 6;
    protected int f_97730_ = 8;
    protected int f_97731_;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;
    protected final Component f_169604_;
    private double mouseX = -1;
    private double mouseY = -1;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_169604_ = Component.m_237115_("container.inventory");
        this.f_97731_ = f_97727_ - 94;
    }

    public T m_6262_() {
        return f_97732_;
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Background, widgets, then labels and the foreground event in image-relative coordinates. */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // After the background, Minecraft also posts a Forge background event and draws slots, the
        // hover highlight and the carried item. This stub does none of these.
        m_94757_(mouseX, mouseY);
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        m_280003_(graphics, mouseX, mouseY);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
        graphics.m_280168_().m_85849_();
    }

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
    }

    /** The hovered slot's item tooltip. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Minecraft shows this tooltip only while no item is carried on the cursor, but this stub
        // does not check that.
        Slot slot = getSlotUnderMouse();
        if (slot != null && !slot.m_7993_().m_41619_()) graphics.m_280153_(f_96547_, slot.m_7993_(), mouseX, mouseY);
    }

    /** Whether the mouse is inside the rectangle given relative to the image's top-left corner. */
    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) {
        // Minecraft widens the rectangle by one pixel on every side, but this test has no margin.
        double mx = mouseX - f_97735_;
        double my = mouseY - f_97736_;
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    /** The 16x16 slot under the last known mouse position, or null. */
    public Slot getSlotUnderMouse() {
        for (Slot slot : f_97732_.f_38839_) {
            if (m_6774_(slot.f_40220_, slot.f_40221_, 16, 16, mouseX, mouseY)) return slot;
        }
        return null;
    }
}
