/*
 * Reads PNGs straight from the test classpath, without the game's resource manager. It checks that
 * the textures screens and renderers draw from have exactly the listed pixel sizes, and that the
 * block skin and rocket part textures exist. Any failed check names the resource in its message.
 */
package fr.talveno.deltatech.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import fr.talveno.deltatech.assembly.client.GameDraw;
import fr.talveno.deltatech.client.os.Ui;
import fr.talveno.deltatech.weapon.client.BreachingChargeRenderer;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class TexturesTest {

    /**
     * Maps namespace and path to "assets/<namespace>/<path>"; assertNotNull fails with that path
     * when the file is absent, and try-with-resources closes the stream.
     */
    private static BufferedImage read(ResourceLocation id) throws Exception {
        String path = "assets/" + id.m_135827_() + "/" + id.m_135815_();
        try (InputStream in = TexturesTest.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return ImageIO.read(in);
        }
    }

    @Test
    void everyTextureTheScreensAndRenderersDrawFromShipsAtTheSizeTheyDrawFrom() throws Exception {
        Map<ResourceLocation, int[]> sizes = Map.of(
                DeltaScreen.WIDGETS, new int[]{256, 256},
                Ui.ICONS, new int[]{256, 96},
                GameDraw.GLOW, new int[]{256, 256},
                BreachingChargeRenderer.TEXTURE, new int[]{64, 64},
                new ResourceLocation("deltatech", "textures/gui/tab_banners.png"), new int[]{324, 108},
                new ResourceLocation("deltatech", "textures/gui/assembly_table.png"), new int[]{256, 256});
        // Map.of gives no iteration order; each entry is checked on its own.
        for (Map.Entry<ResourceLocation, int[]> e : sizes.entrySet()) {
            BufferedImage image = read(e.getKey());
            assertEquals(e.getValue()[0], image.getWidth(), e.getKey().toString());
            assertEquals(e.getValue()[1], image.getHeight(), e.getKey().toString());
        }
        // Existence only: read fails for a missing file, but these sizes are not checked.
        for (String skin : new String[]{"heatproof", "fusion", "launch_pad", "thermal", "quantum", "hellforged", "chronal"}) {
            read(new ResourceLocation("deltatech", "textures/block/skin_" + skin + ".png"));
        }
        for (String part : new String[]{"body", "nose", "fin"}) {
            read(new ResourceLocation("deltatech", "textures/entity/rocket_" + part + ".png"));
        }
    }
}
