// Plain stand-in of the host API for cyrator.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Who runs a command: an entity (or the console when null), where, and with which permission level (0..4). */
public class CommandSourceStack {
    private static final Logger CONSOLE = LoggerFactory.getLogger("Console");
    private final Entity entity;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(Entity entity, ServerLevel level, Vec3 position, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity */
    public Entity m_81373_() {
        return entity;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here")).create();
    }

    private void send(Component message) {
        if (entity instanceof Player p) p.m_213846_(message);
        else CONSOLE.info(message.getString());
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored here; Minecraft also tells operators when it is true, and sends
        // nothing to a silent source.
        send(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Sent unstyled here; Minecraft shows failures in red.
        send(message);
    }
}
