// Stand-in for the Bukkit API's Bukkit class: hands out the one stand-in server that runs.
package org.bukkit;

public class Bukkit {
    private static Server server;

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server s) {
        server = s;
    }
}
