package fr.talveno.deltatech.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.talveno.deltatech.multiblock.CasingBlock;
import fr.talveno.deltatech.multiblock.MultiblockControllerBlockEntity;
import fr.talveno.deltatech.multiblock.StructurePattern;
import fr.talveno.deltatech.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Skins des multiblocs : pour chaque face du hull qui n'a pas son voisin
 * exterieur dans la structure (= bord ouvert), on dessine UNE image (skin_*.png)
 * coupee en 3x3 selon les bords ouverts : coins = quart de l'image, bordures =
 * bandes centrales, centre = centre. Un bord adjacent a un autre bloc du MEME
 * type (collage horizontal ou vertical) garde son milieu et est coupe a mi-face
 * (jonction optique). Ainsi la structure ne montre que 1 image ; les blocs
 * isoles la montrent entiere. Cache court (recalcule au plus toutes les 100 ticks).
 */
public final class MultiblockSkins {

    /** Une face du hull : position relative/monde, direction exterieure, bords ouverts. */
    private record Face(BlockPos rel, BlockPos world, Direction dir,
                        boolean left, boolean right, boolean bottom, boolean top,
                        String skin) {}

    /**
     * Snapshot of the hull faces with the game time it was built and the formed state it was built
     * for. An unformed controller stores an empty list.
     */
    private record Cache(long time, boolean formed, List<Face> faces) {}

    /**
     * Weak keys let an entry go once nothing else holds its block entity, so unloaded controllers
     * do not pin their face lists.
     */
    private static final Map<MultiblockControllerBlockEntity, Cache> CACHE = new WeakHashMap<>();

    private MultiblockSkins() {}

    public static void render(MultiblockControllerBlockEntity be, PoseStack pose,
                              MultiBufferSource buffers) {
        Level level = be.m_58904_();
        if (level == null) return;
        long now = level.m_46467_();
        Cache cache = CACHE.get(be);
        // Rebuild when there is no entry, when formed flipped, when the snapshot is over 100 ticks
        // old, or when the clock moved backwards.
        if (cache == null || cache.formed() != be.isFormed()
                || now - cache.time() > 100 || now < cache.time()) {
            // While unformed, compute is never run, and the empty list makes the next line return.
            cache = new Cache(now, be.isFormed(), be.isFormed() ? compute(be) : List.of());
            CACHE.put(be, cache);
        }
        if (cache.faces().isEmpty()) return;

        // One render type per skin texture, created on first use. The buffer is fetched for each
        // face, since asking for another render type may end the batch of the previous one.
        Map<String, RenderType> renderTypes = new HashMap<>();
        Matrix4f m = pose.m_85850_().m_252922_();
        Matrix3f n = pose.m_85850_().m_252943_();
        // One cell of the 3x3 grid in texture space.
        final float T = 1f / 3f;
        for (Face f : cache.faces()) {
            // Ignore les blocs dont l'etat n'a pas la propriete FORMED.
            BlockState state = level.m_8055_(f.world());
            // The snapshot can be up to 100 ticks old, so the block at this position may since
            // have been replaced.
            if (!state.m_61138_(CasingBlock.FORMED)) continue;
            // Luminosite de la case adjacente a la face.
            int block = LevelRenderer.m_109541_(level, f.world().m_121945_(f.dir()));
            VertexConsumer vc = buffers.m_6299_(renderTypes.computeIfAbsent(f.skin(), s ->
                    RenderType.m_110458_(new ResourceLocation("deltatech",
                            "textures/block/skin_" + s + ".png"))));
            // 4 sous-quadrants (boite 2x2) : connecte -> coupe a mi-face, sinon quart.
            for (int su = 0; su < 2; su++) {
                // Column 0 or 2 is a corner, used only when that edge is open. A connected edge
                // takes the middle column 1.
                int cu = su == 0 ? (f.left() ? 0 : 1) : (f.right() ? 2 : 1);
                float a0 = su * 0.5f;
                // The left half of the quad reads the left half of its column, and the right half
                // reads the right half. Open left gives u 0..1/6, open right gives u 5/6..1.
                float u0 = cu * T + su * T * 0.5f;
                for (int sv = 0; sv < 2; sv++) {
                    // Texture v runs downward, so an open bottom reads row 2 and an open top reads
                    // row 0.
                    int rv = sv == 0 ? (f.bottom() ? 2 : 1) : (f.top() ? 0 : 1);
                    float b0 = sv * 0.5f;
                    // The lower half reads the lower half of its row, and the upper half reads the
                    // upper half. Both edges connected give v 1/3..2/3, the middle of the image.
                    float v1 = rv * T + (sv == 0 ? T : T * 0.5f);
                    float v0 = v1 - T * 0.5f;
                    // The 0.004 push lifts the quad off the block surface so it does not z-fight
                    // with it.
                    quad(vc, m, n, f, a0, b0, a0 + 0.5f, b0 + 0.5f,
                            u0, v0, u0 + T * 0.5f, v1, 0.004f, block);
                }
            }
        }
    }

    /**
     * Faces are built only for blocks with a known skin, and only on sides whose neighbour is not
     * part of the structure.
     */
    private static List<Face> compute(MultiblockControllerBlockEntity be) {
        Level level = be.m_58904_();
        List<Face> faces = new ArrayList<>();
        if (level == null) return faces;
        StructurePattern pattern = be.pattern();
        Set<BlockPos> structure = new HashSet<>();
        Map<BlockPos, String> skins = new HashMap<>();
        for (StructurePattern.Entry e : pattern.entries()) {
            StructurePattern.Key k = pattern.key(e.key());
            // Entries with no key or no display are not counted as structure, so sides facing them
            // stay open.
            if (k == null || k.display() == null) continue;
            BlockPos wp = be.worldOf(e);
            structure.add(wp);
            // The skin comes from the block actually placed, not from the pattern.
            String sk = skinOf(level.m_8055_(wp).m_60734_());
            if (sk != null) skins.put(wp, sk);
        }
        // Sides against the controller count as interior. The controller gets no faces, since it
        // is never added to skins.
        structure.add(be.m_58899_());
        BlockPos origin = be.m_58899_();
        for (Map.Entry<BlockPos, String> fEntry : skins.entrySet()) {
            BlockPos wp = fEntry.getKey();
            for (Direction dir : Direction.values()) {
                if (structure.contains(wp.m_121945_(dir))) continue;
                Direction[] ax = axes(dir);
                Direction U = ax[0], V = ax[1];
                // rel is relative to the controller because the pose passed to render is centred
                // on it.
                faces.add(new Face(wp.m_121996_(origin), wp, dir,
                        !connected(wp, U.m_122424_(), dir, skins, structure, fEntry.getValue()),
                        !connected(wp, U, dir, skins, structure, fEntry.getValue()),
                        !connected(wp, V.m_122424_(), dir, skins, structure, fEntry.getValue()),
                        !connected(wp, V, dir, skins, structure, fEntry.getValue()),
                        fEntry.getValue()));
            }
        }
        return faces;
    }

    /** Voisin dans la direction step : meme skin + meme orientation => collage opt. */
    private static boolean connected(BlockPos wp, Direction step, Direction dir,
                                     Map<BlockPos, String> skins, Set<BlockPos> structure, String skin) {
        BlockPos neighbor = wp.m_121945_(step);
        // Joined only when the neighbour has the same skin and its own side in dir is also
        // exposed, i.e. it lies in the same plane.
        return skin.equals(skins.get(neighbor)) && !structure.contains(neighbor.m_121945_(dir));
    }

    /**
     * Null means no skin. Such blocks still count as structure but draw nothing.
     */
    private static String skinOf(Block b) {
        if (b == ModBlocks.HEATPROOF_CASING.get()) return "heatproof";
        if (b == ModBlocks.FUSION_CASING.get()) return "fusion";
        if (b == ModBlocks.LAUNCH_PAD.get()) return "launch_pad";
        if (b == ModBlocks.THERMAL_CASING.get()) return "thermal";
        if (b == ModBlocks.QUANTUM_FRAME.get()) return "quantum";
        if (b == ModBlocks.HELLFORGED_CASING.get()) return "hellforged";
        if (b == ModBlocks.CHRONAL_CASING.get()) return "chronal";
        return null;
    }

    /** Axes U/V dans le plan de la face, sens de l'image INCHANGEES (face N/S/E/W = image normale). */
    private static Direction[] axes(Direction dir) {
        // U is the image's right and V its up in world terms. Side faces use UP as V, so the image
        // stays upright.
        return switch (dir) {
            case NORTH -> new Direction[]{Direction.WEST, Direction.UP};
            case SOUTH -> new Direction[]{Direction.EAST, Direction.UP};
            case EAST -> new Direction[]{Direction.NORTH, Direction.UP};
            case WEST -> new Direction[]{Direction.SOUTH, Direction.UP};
            case UP -> new Direction[]{Direction.EAST, Direction.NORTH};
            case DOWN -> new Direction[]{Direction.EAST, Direction.SOUTH};
        };
    }

    /** Point monde d'un coin : a,b in [0..1] sur les axes de la face, decale du mur. */
    private static float[] point(Face f, float a, float b, float push) {
        Direction[] ax = axes(f.dir());
        Direction u = ax[0], v = ax[1], n = f.dir();
        // Moves from the cell centre to the face plane plus push along the normal, then a,b 0..1
        // map to -0.5..0.5 on U and V. For NORTH with a=0 and b=0 this gives (1, 0, -0.004).
        float x = 0.5f + n.m_122429_() * (0.5f + push) + u.m_122429_() * (a - 0.5f) + v.m_122429_() * (b - 0.5f);
        float y = 0.5f + n.m_122430_() * (0.5f + push) + u.m_122430_() * (a - 0.5f) + v.m_122430_() * (b - 0.5f);
        float z = 0.5f + n.m_122431_() * (0.5f + push) + u.m_122431_() * (a - 0.5f) + v.m_122431_() * (b - 0.5f);
        return new float[]{f.rel().m_123341_() + x, f.rel().m_123342_() + y, f.rel().m_123343_() + z};
    }

    /**
     * Corners run BL, BR, TR, TL, which is counter-clockwise as seen from outside the face.
     */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f n, Face f,
                             float a0, float b0, float a1, float b1,
                             float tu0, float tv0, float tu1, float tv1, float push, int light) {
        Direction nrm = f.dir();
        // 4 coins dans l'ordre BL, BR, TR, TL (a, b)
        float[][] pts = {point(f, a0, b0, push), point(f, a1, b0, push),
                point(f, a1, b1, push), point(f, a0, b1, push)};
        // UV : b=0 correspond au bas de la texture, b=1 au haut
        float[][] uvs = {{tu0, tv1}, {tu1, tv1}, {tu1, tv0}, {tu0, tv0}};
        for (int i = 0; i < 4; i++) {
            // White opaque vertex colour leaves the texture colours unchanged.
            vc.m_252986_(m, pts[i][0], pts[i][1], pts[i][2])
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(uvs[i][0], uvs[i][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light)
                    .m_252939_(n, nrm.m_122429_(), nrm.m_122430_(), nrm.m_122431_())
                    .m_5752_();
        }
    }
}
