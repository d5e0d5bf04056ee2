/*
 * Checks machine recipes as the mod's recipe serializers build them: from JSON, through a network
 * buffer and back, and through the level's recipe loader. The read helper parses a JSON string and
 * hands it to the serializer for one machine kind under a fixed id. The tests then compare every
 * recipe field, the defaults for missing fields and the rejection of unknown items. They also
 * check how matches and consume treat an inventory split into input slots and matter slots.
 */
package fr.talveno.deltatech.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import fr.talveno.deltatech.machine.CoreTest;
import fr.talveno.deltatech.machine.MachineKind;
import fr.talveno.deltatech.registry.ModRecipes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class MachineRecipeTest extends CoreTest {
    /**
     * Fixed id handed to every read; no assertion compares against it.
     */
    private static final ResourceLocation ID = new ResourceLocation("t1a", "test");

    private static MachineRecipe read(MachineKind kind, String json) {
        return ModRecipes.serializer(kind).m_6729_(ID, json(json));
    }

    private static JsonObject json(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    void aRecipeReadFromJsonCrossesTheNetworkUnchanged() {
        // Every field is set, but the second input and second output are left to their defaults,
        // so one set of assertions covers explicit values and defaults alike.
        MachineRecipe r = read(MachineKind.CENTRIFUGE, "{inputs:[{ingredient:{item:'deltatech:uranium'},count:3,consume:false},"
                + "{ingredient:{item:'deltatech:carbon'}}],outputs:[{item:'deltatech:silicon',count:2,chance:0.5},"
                + "{item:'deltatech:teflon'}],energy:9000,time:300,water:250,success_chance:0.75,"
                + "failure:{item:'deltatech:coal_dust',count:4},matter:7}");
        // The recipe is written into a fresh buffer and read back by the same serializer; the loop
        // then checks the original and the copy identically.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        ModRecipes.serializer(MachineKind.CENTRIFUGE).m_6178_(buf, r);
        MachineRecipe back = ModRecipes.serializer(MachineKind.CENTRIFUGE).m_8005_(ID, buf);
        for (MachineRecipe x : new MachineRecipe[]{r, back}) {
            assertEquals(MachineKind.CENTRIFUGE, x.kind());
            assertEquals(2, x.inputs().size());
            assertTrue(x.inputs().get(0).ingredient().test(stack("uranium", 1)));
            assertEquals(3, x.inputs().get(0).count());
            assertFalse(x.inputs().get(0).consume());
            // A line with no count or consume flag defaults to one item, consumed; an output with
            // no chance defaults to 1.
            assertEquals(1, x.inputs().get(1).count());
            assertTrue(x.inputs().get(1).consume());
            assertTrue(x.outputs().get(0).stack().m_150930_(stack("silicon", 1).m_41720_()));
            assertEquals(2, x.outputs().get(0).stack().m_41613_());
            assertEquals(0.5f, x.outputs().get(0).chance());
            assertEquals(1f, x.outputs().get(1).chance());
            assertEquals(9000, x.energy());
            assertEquals(300, x.time());
            // energyPerTick is derived, not read: 9000 energy over 300 ticks gives 30.
            assertEquals(30, x.energyPerTick());
            assertEquals(250, x.water());
            assertEquals(0.75f, x.successChance());
            assertEquals(4, x.failure().m_41613_());
            assertEquals(7, x.matter());
        }
        // An empty buffer afterwards shows the reader took exactly the bytes the writer put in.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void missingFieldsTakeTheirDefaultsAndUnknownItemsRejectTheRecipe() {
        // A time of 0 is raised to 1, so energyPerTick is 7 / 1 = 7.
        MachineRecipe r = read(MachineKind.CRUSHER, "{outputs:[{item:'deltatech:carbon'}],time:0,energy:7}");
        assertTrue(r.inputs().isEmpty());
        assertEquals(1, r.time());
        assertEquals(7, r.energyPerTick());
        assertEquals(0, r.water());
        assertEquals(1f, r.successChance());
        assertTrue(r.failure().m_41619_());
        assertEquals(0, r.matter());
        // Without energy or time the recipe falls back to 2000 and 100.
        assertEquals(2000, read(MachineKind.CRUSHER, "{outputs:[]}").energy());
        assertEquals(100, read(MachineKind.CRUSHER, "{outputs:[]}").time());
        // 2000 over 300 ticks is about 6.67 and the test expects 7, so the per-tick figure rounds
        // up.
        assertEquals(7, read(MachineKind.CRUSHER, "{outputs:[],energy:2000,time:300}").energyPerTick());
        // An unknown item, whether in outputs or in failure, makes the serializer throw
        // JsonSyntaxException instead of building a recipe.
        assertThrows(JsonSyntaxException.class, () -> read(MachineKind.CRUSHER, "{outputs:[{item:'deltatech:no_such_item'}]}"));
        assertThrows(JsonSyntaxException.class, () -> read(MachineKind.CRUSHER, "{outputs:[],failure:{item:'minecraft:nope'}}"));
        // Through the level's loader the same bad JSON yields false, and afterwards no recipe is
        // found under that id.
        assertFalse(level().m_7465_().load(new ResourceLocation("t1a", "bad"),
                json("{type:'deltatech:crusher',outputs:[{item:'deltatech:no_such_item'}]}")));
        assertTrue(level().m_7465_().m_44043_(new ResourceLocation("t1a", "bad")).isEmpty());
    }

    @Test
    void matchingClaimsEachStackOnceScalesOnlyConsumedLinesAndPoolsMatter() {
        // Needs two carbon consumed, one silicon kept, and two matter items of any kind.
        MachineRecipe r = read(MachineKind.ATOMIC_SUPERCOMPRESSOR, "{inputs:[{ingredient:{item:'deltatech:carbon'},count:2},"
                + "{ingredient:{item:'deltatech:silicon'},consume:false}],outputs:[],matter:2}");
        ItemStackHandler inv = new ItemStackHandler(4);
        // Slots 0 and 1 are the input slots and slots 2 and 3 the matter slots; matter is counted
        // over both.
        int[] inputs = {0, 1};
        int[] matter = {2, 3};
        inv.setStackInSlot(0, stack("carbon", 3));
        inv.setStackInSlot(1, stack("silicon", 1));
        inv.setStackInSlot(3, stack("strange_matter", 1));
        assertFalse(r.matches(inv, inputs, matter), "1 matter item is fewer than 2");
        inv.setStackInSlot(2, stack("void_shard", 3));
        // Adding 3 in slot 2 gives 4 matter pooled from two different items; the trailing argument
        // is the number of runs.
        assertTrue(r.matches(inv, inputs, matter, 1), "matter of any kind counts, pooled over the slots");
        // Runs scale only consumed lines: carbon needs 2 x 2 = 4 while slot 0 holds 3, but the
        // kept silicon line still asks for one.
        assertFalse(r.matches(inv, inputs, matter, 2), "two runs need 4 carbon, but one silicon still does");
        // One run takes carbon from 3 to 1, leaves silicon alone, and takes the 2 matter as the
        // single item in slot 3 and then 1 from slot 2.
        r.consume(inv, inputs, matter);
        assertEquals(1, inv.getStackInSlot(0).m_41613_());
        assertEquals(1, inv.getStackInSlot(1).m_41613_(), "a kept line is not used up");
        assertTrue(inv.getStackInSlot(3).m_41619_(), "matter drains from the last slot first");
        assertEquals(2, inv.getStackInSlot(2).m_41613_());

        // Two separate lines that each want one carbon.
        MachineRecipe twice = read(MachineKind.LASER, "{inputs:[{ingredient:{item:'deltatech:carbon'}},"
                + "{ingredient:{item:'deltatech:carbon'}}],outputs:[]}");
        ItemStackHandler one = new ItemStackHandler(2);
        one.setStackInSlot(0, stack("carbon", 1));
        assertFalse(twice.matches(one, inputs, new int[0]), "one stack cannot serve two lines");
        one.setStackInSlot(1, stack("carbon", 1));
        assertTrue(twice.matches(one, inputs, new int[0]));
        // usesItem checks an item against the ingredients alone, with no inventory involved.
        assertTrue(twice.usesItem(stack("carbon", 1)));
        assertFalse(twice.usesItem(stack("silicon", 1)));
    }
}
