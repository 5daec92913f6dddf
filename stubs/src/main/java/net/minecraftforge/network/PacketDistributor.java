// Plain stand-in of the host API for cyrator.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Who receives a server-to-client message. An entity is tracked by the players of its level within TRACKING_RANGE blocks. */
public class PacketDistributor<T> {
    static final double TRACKING_RANGE = 160.0;

    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> trackers(e.get(), false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(e -> trackers(e.get(), true));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_());

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    /**
     * Trackers here are the level's players within 160 blocks of the entity by straight distance,
     * unlike Forge, which asks the server's chunk-based entity tracker.
     */
    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (self && entity instanceof ServerPlayer sp) out.add(sp);
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (ServerPlayer p : level.m_6907_())
                if (p != entity && p.m_20182_().m_82557_(entity.m_20182_()) <= TRACKING_RANGE * TRACKING_RANGE) out.add(p);
        }
        return out;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(() -> null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
