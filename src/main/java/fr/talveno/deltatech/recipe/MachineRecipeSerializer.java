/*
 * Builds machine recipes for one MachineKind from data-pack JSON, and moves them between server
 * and client through a packet buffer. The kind is fixed when the serializer is built and stamped
 * on every recipe it makes. It is never written to JSON or to the buffer. m_8005_ reads the fields
 * in the exact order m_6178_ writes them: input count and inputs, output count and outputs,
 * energy, time, water, success chance, failure stack, matter.
 */
package fr.talveno.deltatech.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.talveno.deltatech.machine.MachineKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class MachineRecipeSerializer implements RecipeSerializer<MachineRecipe> {

    private final MachineKind kind;

    public MachineRecipeSerializer(MachineKind kind) {
        this.kind = kind;
    }

    @Override
    public MachineRecipe m_6729_(ResourceLocation id, JsonObject json) {
        List<CountedIngredient> inputs = new ArrayList<>();
        // "inputs" may be left out, which gives an empty list, but the "outputs" array read below
        // is required.
        JsonArray inArr = GsonHelper.m_13832_(json, "inputs", new JsonArray());
        for (JsonElement e : inArr) {
            inputs.add(CountedIngredient.fromJson(e.getAsJsonObject()));
        }
        List<ChanceOutput> outputs = new ArrayList<>();
        for (JsonElement e : GsonHelper.m_13933_(json, "outputs")) {
            outputs.add(ChanceOutput.fromJson(e.getAsJsonObject()));
        }
        // With the defaults, energy 2000 over time 100 gives energyPerTick() = ceil(2000 / 100) =
        // 20. The constructor raises a time below 1 to 1.
        int energy = GsonHelper.m_13824_(json, "energy", 2000);
        int time = GsonHelper.m_13824_(json, "time", 100);
        int water = GsonHelper.m_13824_(json, "water", 0);
        float chance = GsonHelper.m_13820_(json, "success_chance", 1f);
        // The failure entry is parsed like an output, so it needs an "item" and may set "count".
        // Any "chance" in it is dropped, and only the stack is kept.
        ItemStack failure = json.has("failure")
                ? ChanceOutput.fromJson(GsonHelper.m_13930_(json, "failure")).stack()
                : ItemStack.f_41583_;
        int matter = GsonHelper.m_13824_(json, "matter", 0);
        return new MachineRecipe(id, kind, inputs, outputs, energy, time, water, chance, failure, matter);
    }

    @Override
    public MachineRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        // The element counts are varints written ahead of each list, and each entry decodes itself
        // in that order.
        int n = buf.m_130242_();
        List<CountedIngredient> inputs = new ArrayList<>();
        for (int i = 0; i < n; i++) inputs.add(CountedIngredient.fromNetwork(buf));
        int m = buf.m_130242_();
        List<ChanceOutput> outputs = new ArrayList<>();
        for (int i = 0; i < m; i++) outputs.add(ChanceOutput.fromNetwork(buf));
        int energy = buf.m_130242_();
        int time = buf.m_130242_();
        int water = buf.m_130242_();
        float chance = buf.readFloat();
        ItemStack failure = buf.m_130267_();
        int matter = buf.m_130242_();
        return new MachineRecipe(id, kind, inputs, outputs, energy, time, water, chance, failure, matter);
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, MachineRecipe r) {
        // Time is written after the constructor's clamp, so a decoded recipe gets the same value.
        buf.m_130130_(r.inputs().size());
        for (CountedIngredient ci : r.inputs()) ci.toNetwork(buf);
        buf.m_130130_(r.outputs().size());
        for (ChanceOutput o : r.outputs()) o.toNetwork(buf);
        buf.m_130130_(r.energy());
        buf.m_130130_(r.time());
        buf.m_130130_(r.water());
        buf.writeFloat(r.successChance());
        buf.m_130055_(r.failure());
        buf.m_130130_(r.matter());
    }
}
