/*
 * Switches the client to a new TraderScreen titled with the literal text "Trader".
 */
package cyrator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class TraderClient {
    private TraderClient() {}
    public static void openScreen() {
        Minecraft.m_91087_()
                .m_91152_(new TraderScreen(Component.m_237113_("Trader")));
    }
}
