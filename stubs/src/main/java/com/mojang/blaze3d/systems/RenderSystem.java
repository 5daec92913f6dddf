// Plain stand-in of the host API for cyrator.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** No GPU here: render state calls are accepted; only the bound shader texture is kept (Tesselator records it). */
public final class RenderSystem {
    private static ResourceLocation shaderTexture;

    private RenderSystem() {}

    public static ResourceLocation shaderTexture() {
        return shaderTexture;
    }

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void defaultBlendFunc() {}

    public static void setShader(Supplier<ShaderInstance> shader) {}

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        // Textures on other units are dropped here; the game keeps one per unit.
        if (unit == 0) shaderTexture = texture;
    }
}
