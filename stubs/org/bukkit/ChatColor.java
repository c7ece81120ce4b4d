// Stand-in for the Bukkit API's ChatColor: the colours the plug-in uses, as their colour codes.
package org.bukkit;

public enum ChatColor {
    YELLOW('e'), RED('c'), AQUA('b');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
