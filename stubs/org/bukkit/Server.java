// Stand-in for a Bukkit server: it loads the plug-in that plugin.yml names, enables it, and reads
// console lines until "stop" or the end of input, then disables it. Run it with the argument
// PermissionsEx for a server where the PermissionsEx plug-in is enabled. Console lines:
// "join NAME [op]", "perm NAME NODE", "NAME: TEXT", "/COMMAND ARGS" and "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Server {
    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean isOp() {
            return true;
        }
    };
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    public Server(File folder, PrintStream out, boolean permissionsEx) {
        this.folder = folder;
        this.out = out;
        new PermissionsEx();
        if (permissionsEx) {
            pluginManager.enablePlugin("PermissionsEx");
        }
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), System.out, Arrays.asList(args).contains("PermissionsEx"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (server.console(line == null ? "stop" : line));
    }

    public void start() throws IOException {
        Bukkit.setServer(this);
        description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Could not load " + description.getMain(), e);
        }
        plugin.onEnable();
    }

    /** Runs one console line; false once "stop" has disabled the plug-in. */
    public boolean console(String line) {
        String[] words = line.trim().split(" +");
        int colon = line.indexOf(": ");
        if (line.equals("stop")) {
            plugin.onDisable();
            return false;
        } else if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (words[0].equals("join") && words.length > 1) {
            players.put(words[1], new Player(this, words[1], words.length > 2 && words[2].equals("op")));
        } else if (words[0].equals("perm") && words.length > 2) {
            PermissionsEx.getPermissionManager().grant(words[1], words[2]);
        } else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
            players.get(line.substring(0, colon)).chat(line.substring(colon + 2));
        } else if (!line.isBlank()) {
            out.println("Not a console line, or that player is not online.");
        }
        return true;
    }

    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatch(player, text.substring(1));
            return;
        }
        PlayerChatEvent event = new PlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            out.println("<" + player.getDisplayName() + "> " + event.getMessage());
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        // Only command names from plugin.yml are matched here, with no aliases and no permission
        // check as Bukkit has.
        if (!description.getCommands().containsKey(words[0].toLowerCase())) {
            out.println("Unknown command.");
            return;
        }
        // The return value of onCommand is ignored here, whereas Bukkit sends the command's usage
        // text when it is false.
        plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * This only removes the player and prints the reason. Bukkit's kick also fires a
     * PlayerKickEvent and disconnects the client.
     */
    public void kick(Player player, String reason) {
        players.remove(player.getDisplayName());
        out.println(player.getDisplayName() + " kicked: " + reason);
    }

    public void print(String text) {
        out.println(text);
    }

    public File getWorldContainer() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
