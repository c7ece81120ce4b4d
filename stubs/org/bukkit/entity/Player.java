// Stand-in for the Bukkit API's Player: an online player of the stand-in server.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final boolean op;

    public Player(Server server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
    }

    public void sendMessage(String message) {
        server.print("to " + name + ": " + message);
    }

    public boolean isOp() {
        return op;
    }

    /**
     * Always the join name here; Bukkit lets plug-ins change display names.
     */
    public String getDisplayName() {
        return name;
    }

    public void kickPlayer(String reason) {
        server.kick(this, reason);
    }

    public void chat(String text) {
        server.chat(this, text);
    }
}
