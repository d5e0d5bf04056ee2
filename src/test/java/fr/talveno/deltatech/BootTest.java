/*
 * Checks that booting the mod through Host, which ModTest does before the tests, leaves the mod's
 * content registered and its event listeners working. The tests look up registry entries by id in
 * the mod's namespace and count the mod's loaded recipes. They also check that the menu screens
 * are registered. Two tests drive world events through ticks: lightning striking dropped crystals
 * in the overworld, and a dragon's death in the end.
 */
package fr.talveno.deltatech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talveno.deltatech.assembly.AssemblyRegistry;
import fr.talveno.deltatech.assembly.client.AssemblyScreen;
import fr.talveno.deltatech.client.DeltaScreen;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.registry.ModMenus;
import fr.talveno.deltatech.voidrift.VoidFragmentEntity;

import java.util.List;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class BootTest extends ModTest {

    private static ResourceLocation id(String path) {
        return new ResourceLocation(DeltaTech.MODID, path);
    }

    @Test
    void registriesAreFilledAfterTheRegistryEvents() {
        assertNotNull(ForgeRegistries.BLOCKS.getValue(id("crusher")));
        assertNotNull(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("machine")));
        assertNotNull(ForgeRegistries.MENU_TYPES.getValue(id("delta")));
        // Each MachineKind id must name both a recipe type and a serializer. The id is passed as
        // the failure message, so a failure names the missing kind.
        for (MachineKind kind : MachineKind.values()) {
            assertNotNull(ForgeRegistries.RECIPE_TYPES.getValue(id(kind.id)), kind.id);
            assertNotNull(ForgeRegistries.RECIPE_SERIALIZERS.getValue(id(kind.id)), kind.id);
        }
        assertNotNull(ForgeRegistries.RECIPE_TYPES.getValue(id("assembly")));
        // Every shipped recipe went through its serializer: one per machine kind plus the assembly ones.
        long machineRecipes = Host.overworld().m_7465_().m_44051_().stream()
                .filter(r -> r.m_6423_().m_135827_().equals(DeltaTech.MODID)
                        && !r.m_6423_().m_135815_().startsWith("assembly")).count();
        // The filter keeps ids in the mod's namespace whose path does not start with "assembly".
        // Adding or removing a machine recipe, or naming an assembly recipe some other way,
        // therefore changes the count and fails this assertion.
        assertEquals(MachineKind.values().length, machineRecipes);
    }

    @Test
    void clientSetupSubscribersRegisteredTheMenuScreens() {
        // Both menu types need a registered screen, which the test expects the client setup
        // subscribers to have done during boot.
        assertTrue(MenuScreens.registeredTypes().contains(ModMenus.DELTA.get()));
        assertTrue(MenuScreens.registeredTypes().contains(AssemblyRegistry.MENU.get()));
        assertNotNull(DeltaScreen.class);
        assertNotNull(AssemblyScreen.class);
    }

    @Test
    void lightningListenerTurnsStruckCrystalsIntoResonantOnes() {
        ServerLevel level = level();
        BlockPos pos = area();
        // Two crystals are dropped at the centre of a fresh area, so the count can be checked
        // after they change.
        ItemEntity crystals = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                new ItemStack(ModItems.STABLE_OSCILLATING_CRYSTAL.get(), 2));
        level.m_7967_(crystals);
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // The bolt is moved to the item's position before it is added, and the test expects one
        // tick to be enough for the strike to reach it.
        bolt.m_146884_(crystals.m_20182_());
        level.m_7967_(bolt);
        tick(1);
        // The same item entity must still pass m_6084_ and keep its count of 2, with only its item
        // changed.
        assertTrue(crystals.m_6084_());
        assertEquals(ModItems.RESONANT_CRYSTAL.get(), crystals.m_32055_().m_41720_());
        assertEquals(2, crystals.m_32055_().m_41613_());
    }

    @Test
    void dragonDeathInTheEndStartsTheFragmentShower() {
        ServerLevel end = Host.end();
        EnderDragon dragon = EntityType.f_20565_.m_20615_(end);
        dragon.m_6034_(0, 100, 0);
        end.m_7967_(dragon);
        // The test expects this Float.MAX_VALUE hit from the level's damage sources, followed by
        // 40 ticks, to be enough for the first fragment to appear.
        dragon.m_6469_(end.m_269111_().m_269425_(), Float.MAX_VALUE);
        tick(40);
        // The search box reaches 400 blocks each way horizontally from the origin and spans y from
        // -100 to 400, around the dragon's spot at height 100.
        List<VoidFragmentEntity> fragments = end.m_45976_(VoidFragmentEntity.class, new AABB(-400, -100, -400, 400, 400, 400));
        assertTrue(!fragments.isEmpty(), "a fragment falls once the shower has started");
        assertInstanceOf(VoidFragmentEntity.class, fragments.get(0));
        // The shower runs on for a few hundred ticks; its chat lines must reach no later test.
        tick(300);
    }
}
