// Stand-in for PermissionsEx's PermissionManager: the nodes granted to each player.
package ru.tehkode.permissions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;

public class PermissionManager {
    private final Map<String, Set<String>> nodes = new HashMap<>();

    public void grant(String player, String node) {
        nodes.computeIfAbsent(player, k -> new HashSet<>()).add(node);
    }

    public boolean has(Player player, String node) {
        // Exact nodes only; PermissionsEx also honours wildcards and groups.
        return nodes.getOrDefault(player.getDisplayName(), Set.of()).contains(node);
    }
}
