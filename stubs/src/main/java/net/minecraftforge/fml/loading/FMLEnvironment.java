// Plain stand-in of the host API for cyrator.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side of this JVM; the launcher sets it (client with an integrated server by default). */
    public static Dist dist = Dist.CLIENT;
}
