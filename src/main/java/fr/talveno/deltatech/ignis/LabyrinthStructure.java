/*
 * Places one labyrinth piece per generation context, at a fixed floor height. The origin is offset
 * from the chunk coordinates, the seed comes from the context's random, and the single piece is
 * added through the generation stub's builder.
 */
package fr.talveno.deltatech.ignis;

import com.mojang.serialization.Codec;

import fr.talveno.deltatech.registry.ModStructures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public class LabyrinthStructure extends Structure {
    public static final Codec<LabyrinthStructure> CODEC = m_226607_(LabyrinthStructure::new);
    /**
     * Origin height: the piece fills y 35 (subfloor) through 42 (roof).
     */
    public static final int FLOOR_Y = 36;

    public LabyrinthStructure(Structure.StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
        ChunkPos chunk = context.f_226628_();
        // SIZE/2 - 8 = 20, so the origin sits 20 blocks before the chunk value on each axis.
        int x = chunk.m_45604_() - LabyrinthPiece.SIZE / 2 + 8;
        int z = chunk.m_45605_() - LabyrinthPiece.SIZE / 2 + 8;
        BlockPos origin = new BlockPos(x, FLOOR_Y, z);
        // This one value drives the whole maze layout and the per-chunk decoration of the piece.
        long seed = context.f_226626_().m_188505_();

        // The stub sits two blocks above the floor and contributes exactly one piece.
        return Optional.of(new Structure.GenerationStub(
                new BlockPos(chunk.m_151390_(), FLOOR_Y + 2, chunk.m_151393_()),
                builder -> builder.m_142679_(new LabyrinthPiece(origin, seed))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.LABYRINTH.get();
    }
}
