/*
 * Keeps a process-wide table of assembly techniques keyed by id, filled with the built-in set when
 * the class loads and open to more entries through registerTechnique. Lookups by id never return
 * null, because unknown ids get a generic-looking technique built on the spot. The table keeps
 * insertion order, so techniques() lists the built-ins in the order declared here, ahead of any
 * later additions.
 */
package fr.talveno.deltatech.api.assembly;

import fr.talveno.deltatech.DeltaTech;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Common side of the assembly-technique system. Register and read techniques; unknown ids
 *  resolve to a generic technique. */
public final class AssemblyApi {

    public static final ResourceLocation WELD = new ResourceLocation(DeltaTech.MODID, "weld");
    public static final ResourceLocation FIT = new ResourceLocation(DeltaTech.MODID, "fit");
    public static final ResourceLocation SCREW = new ResourceLocation(DeltaTech.MODID, "screw");
    public static final ResourceLocation HAMMER = new ResourceLocation(DeltaTech.MODID, "hammer");
    public static final ResourceLocation WIRE = new ResourceLocation(DeltaTech.MODID, "wire");
    public static final ResourceLocation SOLDER = new ResourceLocation(DeltaTech.MODID, "solder");
    public static final ResourceLocation POLISH = new ResourceLocation(DeltaTech.MODID, "polish");
    public static final ResourceLocation CALIBRATE = new ResourceLocation(DeltaTech.MODID, "calibrate");
    public static final ResourceLocation CUT = new ResourceLocation(DeltaTech.MODID, "cut");
    public static final ResourceLocation POUR = new ResourceLocation(DeltaTech.MODID, "pour");
    public static final ResourceLocation RIVET = new ResourceLocation(DeltaTech.MODID, "rivet");
    public static final ResourceLocation GENERIC = new ResourceLocation(DeltaTech.MODID, "generic");

    /**
     * LinkedHashMap keeps first-insertion order, so re-registering an existing id replaces the
     * technique but keeps its original position.
     */
    private static final Map<ResourceLocation, AssemblyTechnique> TECHNIQUES = new LinkedHashMap<>();

    private AssemblyApi() {}

    static {
        // Each built-in gets its own colour and a builtin icon index from 0 to 11. GENERIC,
        // registered last, takes index 5, and RIVET reuses SCREW's icon item.
        registerTechnique(new AssemblyTechnique(WELD, 0xFFFF8A2A, () -> new ItemStack(Items.f_42593_), 0));
        registerTechnique(new AssemblyTechnique(FIT, 0xFF40C8FF, () -> new ItemStack(Items.f_41869_), 1));
        registerTechnique(new AssemblyTechnique(SCREW, 0xFFFFD040, () -> new ItemStack(Items.f_42749_), 2));
        registerTechnique(new AssemblyTechnique(HAMMER, 0xFFFF5040, () -> new ItemStack(Items.f_42146_), 3));
        registerTechnique(new AssemblyTechnique(WIRE, 0xFF50E878, () -> new ItemStack(Items.f_42451_), 4));
        registerTechnique(new AssemblyTechnique(SOLDER, 0xFF9AB8FF, () -> new ItemStack(Items.f_42416_), 6));
        registerTechnique(new AssemblyTechnique(POLISH, 0xFFE8F4FF, () -> new ItemStack(Items.f_42692_), 7));
        registerTechnique(new AssemblyTechnique(CALIBRATE, 0xFF40E8D8, () -> new ItemStack(Items.f_42522_), 8));
        registerTechnique(new AssemblyTechnique(CUT, 0xFFFF3060, () -> new ItemStack(Items.f_42574_), 9));
        registerTechnique(new AssemblyTechnique(POUR, 0xFFFF7A20, () -> new ItemStack(Items.f_42448_), 10));
        registerTechnique(new AssemblyTechnique(RIVET, 0xFFD0A860, () -> new ItemStack(Items.f_42749_), 11));
        registerTechnique(new AssemblyTechnique(GENERIC, 0xFFB0B8C4, () -> new ItemStack(Items.f_41960_), 5));
    }

    /**
     * A later call with the same id overwrites the earlier one, so registering under a built-in id
     * replaces that built-in.
     */
    public static synchronized void registerTechnique(AssemblyTechnique technique) {
        TECHNIQUES.put(technique.id(), technique);
    }

    public static AssemblyTechnique technique(ResourceLocation id) {
        AssemblyTechnique t = TECHNIQUES.get(id);
        // The fallback is never stored and is rebuilt on each call. It keeps the requested id, so
        // its name and description keys still use that id, while its colour, icon and index copy
        // GENERIC's. An unregistered id therefore yields a usable technique, yet exists() still
        // reports it as absent.
        return t != null ? t : new AssemblyTechnique(id, 0xFFB0B8C4, () -> new ItemStack(Items.f_41960_), 5);
    }

    public static boolean exists(ResourceLocation id) {
        return TECHNIQUES.containsKey(id);
    }

    public static Collection<AssemblyTechnique> techniques() {
        // Read-only view over the live table, so techniques registered later show up in it.
        return Collections.unmodifiableCollection(TECHNIQUES.values());
    }
}
