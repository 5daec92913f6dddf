/*
 * Opens InvocationScreen for the given block position, with the literal, untranslated title
 * "Invocation".
 */
package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class InvocationClient {
    private InvocationClient() {}

    public static void openScreen(BlockPos invocationPos) {
        Minecraft.m_91087_().m_91152_(new InvocationScreen(Component.m_237113_("Invocation"), invocationPos));
    }
}
