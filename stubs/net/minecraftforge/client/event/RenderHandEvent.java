// Stand-in for Forge's RenderHandEvent: fired before a first-person hand is drawn; cancelling skips it.
package net.minecraftforge.client.event;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class RenderHandEvent extends Event {
    public RenderHandEvent(InteractionHand hand, ItemStack itemStack) {
    }
}
