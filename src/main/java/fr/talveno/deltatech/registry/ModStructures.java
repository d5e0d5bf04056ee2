/*
 * Registers the infernal labyrinth structure type and its structure piece type in two deferred
 * registers. Both use the name infernal_labyrinth, which is allowed because they sit in different
 * registries. register must attach both registers to the mod event bus.
 */
package fr.talveno.deltatech.registry;

import fr.talveno.deltatech.ignis.LabyrinthPiece;
import fr.talveno.deltatech.ignis.LabyrinthStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModStructures {

    public static final DeferredRegister<StructureType<?>> TYPES =
            DeferredRegister.create(Registries.f_256938_, "deltatech");
    public static final DeferredRegister<StructurePieceType> PIECES =
            DeferredRegister.create(Registries.f_256786_, "deltatech");

    /**
     * The outer lambda is the deferred supplier. The inner lambda implements StructureType itself,
     * whose single method returns LabyrinthStructure.CODEC.
     */
    public static final RegistryObject<StructureType<LabyrinthStructure>> LABYRINTH =
            TYPES.register("infernal_labyrinth", () -> () -> LabyrinthStructure.CODEC);
    /**
     * The cast selects ContextlessType, so LabyrinthPiece::new must match that interface's
     * tag-only loading method when saved pieces are read back.
     */
    public static final RegistryObject<StructurePieceType> LABYRINTH_PIECE =
            PIECES.register("infernal_labyrinth",
                    () -> (StructurePieceType.ContextlessType) LabyrinthPiece::new);

    private ModStructures() {
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }
}
