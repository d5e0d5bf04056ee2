/*
 * Checks that the manual opens its screen only on the client. A use through the server player
 * leaves the client's screen null, while calling the item's own use method with the client's level
 * and player sets a ManualScreen.
 */
package fr.talveno.deltatech.item;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.client.ManualScreen;
import fr.talveno.deltatech.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

class ManualItemTest extends ModTest {

    @Test
    void usingTheManualOpensItsScreenOnTheClientOnly() {
        Minecraft client = Host.client();
        ItemStack manual = new ItemStack(ModItems.DELTA_MANUAL.get());
        client.m_91152_(null);
        useItem(player(level(), area()), manual);
        assertNull(client.f_91080_, "the server side opens nothing");
        client.f_91074_.m_21008_(InteractionHand.MAIN_HAND, manual);
        // The finally block closes the screen and empties the client player's main hand, so later
        // tests start with neither.
        try {
            manual.m_41720_().m_7203_(client.f_91073_, client.f_91074_, InteractionHand.MAIN_HAND);
            assertInstanceOf(ManualScreen.class, client.f_91080_);
        } finally {
            client.m_91152_(null);
            client.f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }
}
