/*
 * Bukkit plugin entry point that registers the chat listener, keeps config.yml filled with default
 * settings, and answers the cc, ccversion and ccreload commands. On enable it registers a kontrola
 * listener bound to this plugin, then loads the configuration. The listener reads its settings
 * from the same shared config object on every chat message, so a reload takes effect at once.
 * Commands are handled only for players. When perms-use is true and PermissionsEx is enabled,
 * operators or holders of the matching permission node pass; otherwise only operators do.
 */
package cz.BelriVex.ClearChat;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class ClearChat extends JavaPlugin {

    /**
     * Shared server logger; loguj and the console warning in onCommand both write through it.
     */
    public static Logger log = Logger.getLogger("Minecraft");
    PluginDescriptionFile pdfile = this.getDescription();

    @Override
    public void onEnable() { 
        PluginManager pm = this.getServer().getPluginManager();
        // The listener gets this instance so it can read getConfig() and log through loguj.
        pm.registerEvents(new kontrola(this), this);
        loguj("enabling...");
        // Writes any missing keys back to config.yml, so later getConfig() reads in both classes
        // find every setting.
        loadConfig();
    }
    
    /**
     * Prefixes each line with the name and version from the plugin description; a name N and
     * version V give "[N V] enabling...".
     */
    public void loguj (String x){
        log.info("["+this.getDescription().getName()+" "+this.getDescription().getVersion()+"] "+x);
    }
 
    /**
     * Returns true only when a recognized command succeeded. A denied permission, an unknown
     * command name or a console sender falls through to false, which Bukkit treats as a usage
     * failure.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if(sender instanceof Player){
            // Both flags are re-read for every command, so values changed by ccreload apply
            // without a restart.
            boolean debuglog = this.getConfig().getBoolean("debug");
            boolean permsuse = this.getConfig().getBoolean("perms-use");
            //If Server uses PEX
            if(permsuse && Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")) {
                PermissionManager PermEx = PermissionsEx.getPermissionManager();
                if(debuglog) {loguj("PermissionsEx OK! (debug)");}
                    if(cmd.getName().equalsIgnoreCase("cc")) {
                        // Operators always pass; any other player needs clearchat.basic through
                        // PermissionsEx.
                        if (sender.isOp() || permsuse && PermEx.has((Player)sender, "clearchat.basic")) {
                            sender.sendMessage(ChatColor.YELLOW + "ClearChat:");
                            sender.sendMessage(ChatColor.YELLOW + "Available commands:");
                            sender.sendMessage(ChatColor.YELLOW + "/ccreload");
                            sender.sendMessage(ChatColor.YELLOW + "/ccversion");
                            return true;}
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                    if(cmd.getName().equalsIgnoreCase("ccversion")) {
                        if (sender.isOp() || permsuse && PermEx.has((Player)sender, "clearchat.basic")) {                    
                            sender.sendMessage(ChatColor.YELLOW + "Clearchat");
                            sender.sendMessage(ChatColor.YELLOW + "Version 1.2");
                            sender.sendMessage(ChatColor.YELLOW + "By ExampleDev & SampleDev.");
                            return true;}
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                    if (cmd.getName().equalsIgnoreCase("ccreload")) {
                        // Reload uses the separate clearchat.reload node, so a player with only
                        // clearchat.basic can list commands but not reload.
                        if (sender.isOp() || permsuse && PermEx.has((Player)sender, "clearchat.reload")) {
                            // Re-reads config.yml and saves it again with defaults for any keys
                            // removed since the last load.
                            loadConfig();
                            sender.sendMessage(ChatColor.AQUA + "Reloaded OK.");
                            return true;
                        }
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                }
                else{//Not using PEX :(
                    // Without PermissionsEx, only server operators may use any command.
                    if(debuglog) {loguj("Not using PermissionsEX (Debug)");}
                    if(cmd.getName().equalsIgnoreCase("cc")) {
                        if (sender.isOp()) {
                            sender.sendMessage(ChatColor.YELLOW + "ClearChat:");
                            sender.sendMessage(ChatColor.YELLOW + "Available commands:");
                            sender.sendMessage(ChatColor.YELLOW + "/ccreload");
                            sender.sendMessage(ChatColor.YELLOW + "/ccversion");
                            return true;}
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                    if(cmd.getName().equalsIgnoreCase("ccversion")) {
                        if (sender.isOp()) {                        
                            sender.sendMessage(ChatColor.YELLOW + "Clearchat");
                            sender.sendMessage(ChatColor.YELLOW + "Version 1.2");
                            sender.sendMessage(ChatColor.YELLOW + "By ExampleDev & SampleDev.");
                            return true;}
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                    if (cmd.getName().equalsIgnoreCase("ccreload")) {
                        if (sender.isOp()) {
                            loadConfig();
                            sender.sendMessage(ChatColor.AQUA + "Reloaded OK.");
                            return true;
                        }
                        else{sender.sendMessage(ChatColor.RED + "You don't have permission");}
                    }
                }
        }
        else{
            // Console senders get no reply; the warning goes to the server log only.
            log.warning("This is not a console command.");
        }
        return false;
    }
 
    @Override
    public void onDisable() {
        loguj("disabling...");
    }
 
    /**
     * Reloads config.yml from disk, registers a default for each of the ten keys, then writes the
     * file back so every key is present.
     */
    public void loadConfig(){
        //Re-read config.yml from disk
        reloadConfig();
        //Position of variables in config
        String pathCapsAction = "caps-action";
        String pathCapsText = "caps-text";
        String pathOpsProt = "ops-protection";
        String pathCharCount = "char-count";
        String pathAction = "action";
        String pathReplaceMessage = "replace-message";
        String pathKickMessageUser = "kick-message-user";
        String pathDebug = "debug";
        String pathPermsUse = "perms-use";
        String pathKickMessageBroadcast = "kick-message-broadcast";
        //Default key-variables for config
        String capsText = "Dont write with CAPS LOCK switched ON!";
        String action = "kick";
        // caps-action 1 replaces shouted messages, 2 kicks the sender, and any other value turns
        // the capitals check off in kontrola.onPlayerChat.
        int capsAction = 1;
        boolean opsProtection = true;
        // Highest symbol score a message may have before the action applies; a message that is
        // only a run of 16 or more letters or digits scores 50 on its own.
        int charCount = 7;
        String replaceMessage = "I can't write here.. Because I sux..";
        String kickMessageUser = "Can you write? Heh you sux...";
        boolean debug = false;
        boolean permsuse = true;
        String kickMessageBroadcast = "I was kicked because I sux...";
        getConfig().addDefault(pathAction, action);
        getConfig().addDefault(pathCapsAction, capsAction);
        getConfig().addDefault(pathCapsText, capsText);
        getConfig().addDefault(pathOpsProt, opsProtection);
        getConfig().addDefault(pathCharCount, charCount);
        getConfig().addDefault(pathReplaceMessage, replaceMessage);
        getConfig().addDefault(pathKickMessageUser, kickMessageUser);
        getConfig().addDefault(pathDebug, debug);
        getConfig().addDefault(pathPermsUse, permsuse);
        getConfig().addDefault(pathKickMessageBroadcast, kickMessageBroadcast);
                
        //Reading values from config.yml (or defaults if not set)
        getConfig().getInt("char-count");
        getConfig().getInt("caps-action");
        getConfig().getString("caps-text");
        getConfig().getString("action");
        getConfig().getBoolean("ops-protection");
        getConfig().getString("replace-message");
        getConfig().getString("kick-message-user");
        getConfig().getString("kick-message-broadcast");
        getConfig().getBoolean("debug");
        getConfig().getBoolean("perms-use");
        
        //Installing config
        getConfig().options().copyDefaults(true);
        // On first run this creates config.yml in the plugin data folder.
        saveConfig();
    }
}
