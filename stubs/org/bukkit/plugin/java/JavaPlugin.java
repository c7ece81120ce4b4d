// Stand-in for the Bukkit API's JavaPlugin: the base of the plug-in class, with its description,
// its server and its config.yml under plugins/NAME/ in the server's folder.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private final Server server = Bukkit.getServer();
    private final PluginDescriptionFile description =
            new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
    private FileConfiguration config;

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Unlike Bukkit, no config.yml packed in the jar is read as defaults here.
     */
    public void reloadConfig() {
        config = new FileConfiguration();
        config.load(configFile());
    }

    public void saveConfig() {
        // A failed write throws here; Bukkit's saveConfig logs it.
        getConfig().save(configFile());
    }

    private File configFile() {
        return new File(server.getWorldContainer(), "plugins/" + description.getName() + "/config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        return false;
    }
}
