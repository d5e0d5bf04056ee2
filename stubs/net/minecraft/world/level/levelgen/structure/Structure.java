// Stand-in for Minecraft's Structure: a kind of generated structure that decides where it starts and which pieces it has.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    private final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The codec of a structure built from its common settings only; world generation does nothing here, so it decodes nothing. */
    public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
        return new Codec<S>() {
        };
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    public abstract StructureType<?> m_213658_();

    /** The settings every structure shares (biomes, spawns, step); none are used by the stand-in world. */
    public static class StructureSettings {
    }

    /** Where a structure starts and how it fills its pieces. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
    }

    /** The chunk being considered and the random source for its start. */
    public record GenerationContext(RandomSource f_226626_, ChunkPos f_226628_) {
    }
}
