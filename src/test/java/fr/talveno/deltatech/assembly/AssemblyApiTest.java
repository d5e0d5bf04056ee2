/*
 * Checks the public assembly API the way another mod would use it: looking up, registering and
 * ordering techniques on the common side, and creating games on the client side. An unregistered
 * id still yields a technique with generic values. Registering an existing id replaces it in
 * place. The game factory falls back to HoldGame for unknown techniques, and separate create calls
 * give separate games.
 */
package fr.talveno.deltatech.assembly;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.api.assembly.AssemblyApi;
import fr.talveno.deltatech.api.assembly.AssemblyTechnique;
import fr.talveno.deltatech.api.assembly.client.AssemblyClientApi;
import fr.talveno.deltatech.assembly.client.games.HoldGame;
import fr.talveno.deltatech.assembly.client.games.WeldGame;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class AssemblyApiTest extends ModTest {

    @Test
    void anotherModRegistersATechniqueAndUnknownOnesAreGeneric() {
        ResourceLocation glue = new ResourceLocation("othermod", "glue_t5");
        AssemblyTechnique unknown = AssemblyApi.technique(glue);
        assertFalse(AssemblyApi.exists(glue));
        // An unknown id reads as a technique with colour 0xFFB0B8C4, builtinIcon 5 and a key built
        // from its own namespace and path, yet exists stays false.
        assertEquals(0xFFB0B8C4, unknown.color());
        assertEquals(5, unknown.builtinIcon());
        assertEquals("technique.othermod.glue_t5", unknown.displayName().getKey());

        AssemblyApi.registerTechnique(new AssemblyTechnique(glue, 0xFF123456, () -> new ItemStack(Items.f_42415_)));
        assertTrue(AssemblyApi.exists(glue));
        assertEquals(0xFF123456, AssemblyApi.technique(glue).color());
        // Once registered with an item supplier, the technique reports builtinIcon -1 instead of
        // the generic 5.
        assertEquals(-1, AssemblyApi.technique(glue).builtinIcon());
        List<AssemblyTechnique> all = List.copyOf(AssemblyApi.techniques());
        // A newly registered technique comes after GENERIC in the iteration order of techniques().
        assertTrue(all.indexOf(AssemblyApi.technique(glue)) > all.indexOf(AssemblyApi.technique(AssemblyApi.GENERIC)));

        AssemblyTechnique weld = AssemblyApi.technique(AssemblyApi.WELD);
        try {
            // Re-registering WELD with colour 1 must keep WELD first and change only its colour.
            // The finally block puts the saved technique back so later tests see the original.
            AssemblyApi.registerTechnique(new AssemblyTechnique(AssemblyApi.WELD, 1, () -> ItemStack.f_41583_));
            assertEquals(AssemblyApi.WELD, AssemblyApi.techniques().iterator().next().id(), "a replaced technique keeps its place");
            assertEquals(1, AssemblyApi.technique(AssemblyApi.WELD).color());
        } finally {
            AssemblyApi.registerTechnique(weld);
        }
    }

    /**
     * An empty subclass, so getClass can tell it apart from HoldGame.
     */
    static final class GlueGame extends HoldGame {
    }

    @Test
    void anotherModRegistersAGameAndUnknownTechniquesPlayTheHoldGame() {
        // This id is separate from the one the other test registers as a technique.
        ResourceLocation glue = new ResourceLocation("othermod", "glue_game_t5");
        assertInstanceOf(WeldGame.class, AssemblyClientApi.create(AssemblyApi.WELD));
        // This compares the class exactly rather than using assertInstanceOf, since a subclass
        // such as GlueGame would also pass an instanceof check.
        assertEquals(HoldGame.class, AssemblyClientApi.create(glue).getClass());
        AssemblyClientApi.registerGame(glue, GlueGame::new);
        assertInstanceOf(GlueGame.class, AssemblyClientApi.create(glue));
        // Two create calls must return different objects, so games are not shared between callers.
        assertNotSame(AssemblyClientApi.create(glue), AssemblyClientApi.create(glue));
    }
}
