/*
 * Exercises the ignis content in a running test level: a hydro extractor fed through its item
 * capability, a labyrinth piece generated chunk by chunk, the labyrinth's data-pack JSON, and the
 * magma orb block. Each extractor test calls extractor() first, because it places the block and
 * runs the debug tool on it, and hopper() then reaches the block's item handler. start() and
 * generate() work as a pair: start() builds a piece from a seed, and generate() places that piece
 * over 25 chunks, reads the blocks back and clears what it placed.
 */
package fr.talveno.deltatech.ignis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.talveno.deltatech.ModTest;
import fr.talveno.deltatech.registry.ModBlocks;
import fr.talveno.deltatech.registry.ModItems;
import fr.talveno.deltatech.registry.ModStructures;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class IgnisTest extends ModTest {

    /**
     * Places the extractor, then has a player at permission level 2 use the debug tool, with its
     * Mode tag at 3, on the top face. The energy figures below start from 200_000, so the
     * extractor leaves this step holding that much.
     */
    private static HydroExtractorBlockEntity extractor(BlockPos pos) {
        place(level(), pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("deltatech", "hydro_extractor")));
        ServerPlayer player = player(level(), pos.m_7494_());
        ItemStack tool = new ItemStack(ModItems.DEBUG_TOOL.get());
        tool.m_41784_().m_128405_("Mode", 3);
        player.setPermissionLevel(2);
        use(player, pos, Direction.UP, tool);
        return blockEntity(level(), pos);
    }

    /**
     * Returns the item handler seen from the top face, where the tests insert. Because of
     * orElse(null), a missing capability makes the caller fail with a NullPointerException.
     */
    private static IItemHandler hopper(HydroExtractorBlockEntity be) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).orElse(null);
    }

    @Test
    void theHydroExtractorTurnsABucketIntoWaterAndPushesIt() {
        BlockPos pos = area();
        HydroExtractorBlockEntity extractor = extractor(pos);
        // An empty remainder means the whole stack was taken.
        assertTrue(hopper(extractor).insertItem(0, new ItemStack(Items.f_42447_), false).m_41619_());
        tick(10);
        // Ten ticks finish one cycle: the input leaves slot 0, the result sits in slot 1, the tank
        // holds 1000, and 200_000 − 199_600 = 400 energy was spent.
        assertEquals(Items.f_42446_, extractor.getItems().getStackInSlot(1).m_41720_());
        assertTrue(extractor.getItems().getStackInSlot(0).m_41619_());
        assertEquals(1000, extractor.getTank().getFluidAmount());
        assertEquals(199_600, extractor.getEnergy().getEnergyStored());

        // Places a block with a tank one block along x; a single tick later all 1000 units have
        // moved out of the extractor into it.
        place(level(), pos.m_7918_(1, 0, 0), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("deltatech", "hydraulic_cleaner")));
        tick(1);
        assertEquals(0, extractor.getTank().getFluidAmount());
        assertEquals(1000, ((fr.talveno.deltatech.common.DeltaBlockEntity) blockEntity(level(), pos.m_7918_(1, 0, 0))).getTank().getFluidAmount());
    }

    @Test
    void theExtractorTakesOnlySourcesAndOnlyWhatItsTankHolds() {
        HydroExtractorBlockEntity extractor = extractor(area());
        ItemStack dirt = new ItemStack(Items.f_42102_);
        // A remainder of 1 means the single item was refused whole.
        assertEquals(1, hopper(extractor).insertItem(0, dirt, false).m_41613_(), "not a water source");
        assertEquals(1, hopper(extractor).insertItem(0, new ItemStack(Items.f_42363_), false).m_41613_(),
                "blue ice holds more water than the tank");
        // Inserts ten of one source; the first cycle brings the tank to 36_000, which is four
        // items of 9000 each.
        hopper(extractor).insertItem(0, new ItemStack(Items.f_42201_, 10), false);
        tick(10);
        assertEquals(36_000, extractor.getTank().getFluidAmount(), "four packed ice a cycle");
        tick(10);
        // The second cycle adds 27_000, which is three items, so the tank cannot take another 9000
        // beyond 63_000.
        assertEquals(63_000, extractor.getTank().getFluidAmount(), "only three fit the tank");
        // Energy scales with the item count: 1440 a tick for four items and 1080 for three, 360
        // each, over ten ticks per cycle, so 200_000 − 14_400 − 10_800 = 174_800.
        assertEquals(200_000 - 10 * 1440 - 10 * 1080, extractor.getEnergy().getEnergyStored());
        tick(10);
        // Three of the ten items remain after 4 + 3 were used. Energy stays at 174_800 because a
        // cycle with no room for even one item neither runs nor charges.
        assertEquals(3, extractor.getItems().getStackInSlot(0).m_41613_());
        assertEquals(174_800, extractor.getEnergy().getEnergyStored(), "no work and no cost without room for one item");
    }

    /** The piece the labyrinth's structure start lays out for a chunk, its seed drawn from the start's random. */
    private static LabyrinthPiece start(ChunkPos chunk, long seed) {
        // A one-element array lets the anonymous builder hand the piece back. If the generator
        // adds several pieces the last one is kept, and if it adds none this returns null.
        LabyrinthPiece[] piece = new LabyrinthPiece[1];
        // orElseThrow fails the test when the structure finds no generation point for this chunk
        // and seed.
        new LabyrinthStructure(new Structure.StructureSettings())
                .m_214086_(new Structure.GenerationContext(RandomSource.m_216335_(seed), chunk)).orElseThrow()
                .generator().accept(new StructurePiecesBuilder() {
                    @Override
                    public void m_142679_(StructurePiece p) {
                        piece[0] = (LabyrinthPiece) p;
                    }
                });
        return piece[0];
    }

    /** Places the piece chunk by chunk, as world generation does, and reads back its blocks. */
    private static List<BlockState> generate(LabyrinthPiece piece, BlockPos origin, boolean reverse) {
        List<ChunkPos> chunks = new ArrayList<>();
        // x and z start at origin − 5 and step by 16 while below origin + 66, giving −5, 11, 27,
        // 43 and 59. Each value falls in a different chunk, so this covers 5 × 5 = 25 chunks.
        for (int x = origin.m_123341_() - 5; x < origin.m_123341_() + 66; x += 16) {
            for (int z = origin.m_123343_() - 5; z < origin.m_123343_() + 66; z += 16) chunks.add(new ChunkPos(x >> 4, z >> 4));
        }
        // Reversing the list checks that the result does not depend on which chunk is placed
        // first.
        if (reverse) Collections.reverse(chunks);
        for (ChunkPos c : chunks) {
            // Each chunk gets a random seeded from its own packed position and a box covering its
            // 16 × 16 columns from y −64 to 320. This keeps each chunk's randomness the same
            // whatever the order.
            piece.m_213694_(level(), null, null, RandomSource.m_216335_(c.m_45588_()),
                    new BoundingBox(c.m_45604_(), -64, c.m_45605_(), c.m_45604_() + 15, 320, c.m_45605_() + 15), c, origin);
        }
        List<BlockState> blocks = new ArrayList<>();
        // Reads a 66 × 8 × 66 box, 34,848 states, in the box's fixed order so that two lists
        // compare position by position. Each position is then reset to one default state, so the
        // next call starts from the same ground.
        for (BlockPos p : BlockPos.m_121940_(origin.m_7918_(-5, -1, -5), origin.m_7918_(60, 6, 60))) {
            blocks.add(level().m_8055_(p));
            level().m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
        }
        return blocks;
    }

    @Test
    void theInfernalLabyrinthPlacesTheSameMazeForTheSameSeed() throws Exception {
        ChunkPos chunk = new ChunkPos(area());
        // The origin lies 20 blocks below the chunk's corner in both x and z. The chunk therefore
        // covers offsets 20 to 35, and the checked offsets 27 and 24 fall inside it.
        BlockPos origin = new BlockPos(chunk.m_45604_() - 20, LabyrinthStructure.FLOOR_Y, chunk.m_45605_() - 20);
        LabyrinthPiece piece = start(chunk, 1L);
        // Places only this one chunk with seed 1, so the chamber's contents can be checked before
        // the full generate runs.
        piece.m_213694_(level(), null, null, RandomSource.m_216335_(1L), new BoundingBox(chunk.m_45604_(), -64,
                chunk.m_45605_(), chunk.m_45604_() + 15, 320, chunk.m_45605_() + 15), chunk, origin);
        assertEquals(ModBlocks.MAGMA_ORB.get(), level().m_8055_(origin.m_7918_(27, 2, 27)).m_60734_(), "the orb on the chamber's altar");
        assertEquals(Blocks.f_50085_, level().m_8055_(origin.m_7918_(24, 1, 24)).m_60734_(), "a blaze spawner in the chamber");
        // generate overwrites and then clears these blocks, so every list it returns is read from
        // the same starting ground.
        List<BlockState> first = generate(piece, origin, false);
        // A fresh piece from the same seed, placed in reverse chunk order, must match exactly,
        // while seed 2 must differ somewhere.
        assertEquals(first, generate(start(chunk, 1L), origin, true), "same seed, same blocks, in any chunk order");
        assertNotEquals(first, generate(start(chunk, 2L), origin, false));

        // Both readers close at the end of the block. The structure file must name the registered
        // type, and the set must list the labyrinth first.
        try (Reader structure = resource("worldgen/structure/infernal_labyrinth.json");
             Reader set = resource("worldgen/structure_set/infernal_labyrinth.json")) {
            JsonObject json = JsonParser.parseReader(structure).getAsJsonObject();
            assertEquals(ModStructures.LABYRINTH.getId().toString(), json.get("type").getAsString());
            assertEquals("deltatech:infernal_labyrinth", JsonParser.parseReader(set).getAsJsonObject()
                    .getAsJsonArray("structures").get(0).getAsJsonObject().get("structure").getAsString());
        }
    }

    /**
     * Loads a file from the classpath under /data/deltatech/. A missing file gives a null stream,
     * which InputStreamReader rejects with a NullPointerException; bytes are decoded with the
     * platform default charset.
     */
    private static Reader resource(String path) {
        return new InputStreamReader(IgnisTest.class.getResourceAsStream("/data/deltatech/" + path));
    }

    @Test
    void theMagmaOrbSetsWhatRestsOnItOnFireUnlessItIsFireproof() {
        BlockPos pos = area();
        // Places two orbs two blocks apart along x, one under the item and one under the mob, so
        // each is tested on its own.
        place(level(), pos, ModBlocks.MAGMA_ORB.get());
        place(level(), pos.m_7918_(2, 0, 0), ModBlocks.MAGMA_ORB.get());
        ItemEntity item = new ItemEntity(level(), pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5,
                new ItemStack(Items.f_42102_), 0, 0, 0);
        level().m_7967_(item);
        Mob blaze = EntityType.f_20551_.m_20615_(level());
        blaze.m_6034_(pos.m_123341_() + 2.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        level().m_7967_(blaze);
        // Ticks one at a time, at most 20 times, stopping once the item's m_20096_ flag is set, so
        // the fire time is read right after landing.
        for (int t = 0; t < 20 && !item.m_20096_(); t++) tick(1);
        assertTrue(item.m_20096_(), "the item lands on the orb");
        // 80 ticks is four seconds at 20 ticks per second.
        assertEquals(80, item.m_20094_(), "four seconds of fire");
        assertTrue(blaze.m_20096_());
        // The mob on the second orb rests on it too, but it gets no fire time.
        assertEquals(0, blaze.m_20094_());
        // Removes both entities so they do not stay behind in the level that later tests share.
        item.m_146870_();
        blaze.m_146870_();
    }
}
