// Stand-in for Forge's FMLEnvironment: the side that runs, set by the host.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist;

    private FMLEnvironment() {
    }
}
