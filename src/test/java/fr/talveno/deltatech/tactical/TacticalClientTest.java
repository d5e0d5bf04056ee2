/*
 * Checks the client-side feedback of tactical weapons through the Host client's last frame. It
 * covers the field of view while aiming the sniper rifle, the camera kick of a railgun shot, and
 * the white flash a flashbang bursting nearby draws over the HUD. The holding helper gives a
 * player the item in hand with its cooldown cleared. Presses on the use key mapping then drive the
 * weapon as a player would.
 */
package fr.talveno.deltatech.tactical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.weapon.Arena;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class TacticalClientTest extends ModTest {

    private static KeyMapping use() {
        return Arena.keys().f_92095_;
    }

    /** The player at a fresh spot, looking by yaw and pitch, holding the item (its cooldown run out). */
    private static ServerPlayer holding(BlockPos at, Item item, float yaw, float pitch) {
        ServerPlayer player = player(level(), at);
        player.m_20256_(Vec3.f_82478_);
        Arena.look(player, yaw, pitch);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        Arena.coolDown(player, item);
        return player;
    }

    /** Whether the last frame's GUI was covered in white. */
    private static boolean flashed() {
        GuiGraphics gui = Host.client().frame().gui();
        // True if any fill runs from the origin to the GUI's full width and height in a colour
        // whose red, green and blue bytes are all 0xFF; the alpha byte is masked off, so a
        // translucent flash still counts.
        return gui.fills().stream().anyMatch(f -> f[0] == 0 && f[1] == 0 && f[2] == gui.m_280182_()
                && f[3] == gui.m_280206_() && (f[4] & 0xFFFFFF) == 0xFFFFFF);
    }

    @Test
    void holdingUseWithTheSniperRifleZoomsTheView() {
        holding(area(), TacticalWeapons.SNIPER_RIFLE.get(), 0, 0);
        // Holding use sets the fov factor to 0.18 on the next tick, and releasing it brings back
        // 1.
        use().m_7249_(true);
        tick(1);
        assertEquals(0.18F, Host.client().frame().fov());
        use().m_7249_(false);
        tick(1);
        assertEquals(1F, Host.client().frame().fov());
    }

    @Test
    void aRailgunShotKicksTheCameraUp() {
        ServerPlayer player = holding(area(), TacticalWeapons.RAILGUN.get(), -90, 0);
        // The ammo goes in inventory slot 5; that slot emptying shows the shot was fired.
        player.m_150109_().m_6836_(5, new ItemStack(TacticalWeapons.RAIL_SLUG.get()));
        Arena.press(use(), RailgunItem.CHARGE);
        tick(1);
        assertTrue(player.m_150109_().m_8020_(5).m_41619_(), "the shot is fired");
        // -11 degrees of pitch, with 0.5 of tolerance for the shake.
        assertEquals(-11F, Host.client().frame().camera().m_90589_(), 0.5F, "a kick of 11 degrees, give or take the shake");
    }

    @Test
    void aFlashbangBurstingInFrontOfThePlayerFlashesTheHud() {
        BlockPos base = area();
        Arena.fill(level(), base.m_7918_(-3, -1, -3), base.m_7918_(3, -1, 3), Blocks.f_50543_);
        ServerPlayer player = holding(base, TacticalWeapons.FLASHBANG.get(), 0, 90);
        // Ticks, at most 200, until no earlier flash is left on screen, so the check after the
        // throw sees only this grenade's flash.
        Arena.tickUntil(200, () -> !flashed());
        assertFalse(flashed());
        Arena.press(use(), 1);
        GrenadeEntity flash = Arena.near(level(), GrenadeEntity.class, player.m_146892_(), 2).get(0);
        // The grenade must burst within 40 ticks, and the frame after that shows the flash.
        assertTrue(Arena.tickUntil(40, flash::m_213877_) > 0);
        assertTrue(flashed());
    }
}
