// Plain stand-in of the host API for cyrator.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
