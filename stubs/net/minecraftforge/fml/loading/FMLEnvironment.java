// Stand-in for FML's FMLEnvironment: the physical side this JVM runs as; the stand-in host is a single-player client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
