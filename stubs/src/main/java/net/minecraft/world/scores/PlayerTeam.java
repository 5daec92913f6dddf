// Plain stand-in of the host API for cyrator.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    PlayerTeam(String name) { this.name = name; }
    public String m_5758_() { return name; }
    Set<String> members() { return players; }
}
