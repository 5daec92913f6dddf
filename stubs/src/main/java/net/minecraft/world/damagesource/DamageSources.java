// Plain stand-in of the host API for cyrator.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final Map<ResourceKey<DamageType>, Holder<DamageType>> holders = new HashMap<>();

    private synchronized Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Message ids come from the key path here, so player_attack gives playerAttack and
        // mob_attack gives mobAttack, where Minecraft's data says player and mob.
        return holders.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(msgId(k.m_135782_().m_135815_()))));
    }
    private static String msgId(String path) { // snake_case -> camelCase as in the vanilla message ids
        StringBuilder b = new StringBuilder();
        boolean up = false;
        for (char c : path.toCharArray()) { if (c == '_') up = true; else { b.append(up ? Character.toUpperCase(c) : c); up = false; } }
        return b.toString();
    }
    public DamageSource m_269079_(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }

    public DamageSource m_269425_() { return m_269079_(DamageTypes.f_268515_); } // magic
    public DamageSource m_269075_(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); } // playerAttack
    public DamageSource m_269333_(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); } // mobAttack
    public DamageSource m_269418_(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); } // arrow
    public DamageSource m_287172_() { return m_269079_(DamageTypes.GENERIC_KILL); } // genericKill
}
