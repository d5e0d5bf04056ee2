package fr.talveno.deltatech.tactical;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.talveno.deltatech.ModTest;

import net.minecraft.client.Camera;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

import standin.Host;

class TacticalClientTest extends ModTest {

    private static float fov(LocalPlayer player) {
        ComputeFovModifierEvent event = new ComputeFovModifierEvent(player, 1.0F);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getNewFovModifier();
    }

    @Test
    void aimingTheSniperZoomsTheViewAndLauncherRecoilKicksItUpToACap() {
        LocalPlayer player = Host.client().f_91074_;
        ItemStack rifle = new ItemStack(TacticalWeapons.SNIPER_RIFLE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, rifle);
        rifle.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertEquals(0.18F, fov(player));
        player.m_5184_();
        assertEquals(1.0F, fov(player));

        ItemStack launcher = new ItemStack(TacticalWeapons.GRENADE_LAUNCHER.get());
        player.m_21008_(InteractionHand.MAIN_HAND, launcher);
        player.m_150109_().m_6836_(5, new ItemStack(TacticalWeapons.FRAG_GRENADE.get()));
        for (int i = 0; i < 3; i++) launcher.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        player.m_150109_().m_6836_(5, ItemStack.f_41583_);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(
                new Camera(player.m_146892_(), 0, 0), 1.0, 0, 0, 0);
        MinecraftForge.EVENT_BUS.post(angles);
        assertEquals(-14F, angles.getPitch(), 1e-4, "three kicks of 5 stop at 14 degrees");
    }
}
