// Plain stand-in of the host API for cyrator.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** One entity: "@s" (the source), "@p" (nearest player), a player name, or an entity UUID. */
public class EntityArgument implements ArgumentType<String> {
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));

    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String token = ctx.getArgument(name, String.class);
        CommandSourceStack src = ctx.getSource();
        Entity found = null;
        // Selectors work at any permission level in this stub; Minecraft refuses them from sources
        // below level 2.
        if (token.equals("@s")) {
            found = src.m_81373_();
        } else if (token.equals("@p")) {
            double best = Double.MAX_VALUE;
            for (ServerPlayer p : src.m_81372_().m_6907_()) {
                double d = p.m_20182_().m_82557_(src.m_81371_());
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        } else {
            // Names and UUIDs are looked up only in the source's level here; Minecraft searches
            // the whole server and matches player names ignoring case.
            for (ServerPlayer p : src.m_81372_().m_6907_())
                if (p.m_7755_().getString().equals(token)) found = p;
            if (found == null) {
                try {
                    found = src.m_81372_().m_8791_(UUID.fromString(token));
                } catch (IllegalArgumentException notUuid) {
                    found = null;
                }
            }
        }
        if (found == null) throw NO_ENTITIES.create();
        return found;
    }
}
