/*
 * Chat listener that filters each player message in two stages using settings read from the
 * plugin's config on every event. onPlayerChat first cancels messages that are exactly ".", "*",
 * "/" or "!". Then, when caps-action is 1 or 2, a message longer than 10 characters with more than
 * half uppercase letters is replaced or its sender kicked, unless the sender is protected.
 * Messages that pass, or come from protected senders, go through check, which scores symbols and
 * long alphanumeric runs against char-count and returns the text to publish. Protection comes from
 * operator status with ops-protection, or the clearchat.protect node when PermissionsEx is in use.
 */
package cz.BelriVex.ClearChat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChatEvent;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class kontrola implements Listener {
	private final ClearChat plugin;
	
	/**
	 * Keeps the plugin instance to read its shared configuration and to log through loguj.
	 */
	public kontrola(ClearChat instance) {
		plugin = instance;
    }

   //Function to count Caps Lock
   public int caps_on (String s){
        int i, caps = 0;
        for(i=0;i<s.length();i++)
        {
            if(Character.isUpperCase(s.charAt(i)))
            {
                   caps++;
            }
        }
        return caps;
   }
   //Function to check for weird chars, length and if to kick.
   public String check (Player hrac, String text){
        
        int znaku, i, maximum, pocet = 0;
        pocet = text.length();
        String ch;
        char c;
        boolean debugallow;
        boolean permsuse;
        boolean opsProtection;
 
        znaku = 0;

        if (pocet > 0){
        //Checking for something like ggggggggggggg
			if ( text.matches("[0-9a-zA-Z]{16,}") ) {znaku = znaku+50;}
			//Checking for weird chars
			for (i=0;i<pocet;i++)
			{
				c = text.charAt(i);
				//Counted chars:
				//?|.!)(-=+_#°%;*,
				ch = Character.toString(c); 
				// Each character is tested alone against the bracket class; "hi!!!?" adds 4, which
				// stays under the default char-count of 7.
				if (ch.matches("[?|.|!|)|(|\\-|=|+|_|#|\u00b0|%|;|*|+|,]")){ znaku++; }
			}
			//Loading configurations from config.yml
			maximum = plugin.getConfig().getInt("char-count");
			opsProtection = plugin.getConfig().getBoolean("ops-protection");
			permsuse = plugin.getConfig().getBoolean("perms-use");
			debugallow = plugin.getConfig().getBoolean("debug");
			String typ = plugin.getConfig().getString("action");
			// Strictly greater: with char-count 7, a score of 7 passes and 8 triggers the action.
			if (znaku > maximum){
				//If server uses PEX
				if( permsuse && Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx") ) {
					PermissionManager PermEx = PermissionsEx.getPermissionManager();
					if (debugallow) {plugin.loguj("PermissionsEx OK! (debug)");}
					//If action is set to Kick
					if (typ.equalsIgnoreCase("kick")){ 
						// In this branch exemption depends only on clearchat.protect;
						// ops-protection and isOp only choose which log line is written.
						if (!PermEx.has(hrac, "clearchat.protect")){
							hrac.kickPlayer(plugin.getConfig().getString("kick-message-user")); 
							plugin.loguj("Player " + hrac.getDisplayName() + " was kicked (" + text + ")");
							// The returned line replaces the event's message, so others see this
							// broadcast in red instead of the offending text.
							return ChatColor.RED + plugin.getConfig().getString("kick-message-broadcast"); 
						}
						else{
							if(opsProtection && hrac.isOp())
							{
								plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (OP protection)");
								plugin.loguj("Message: " + text);
							}
							else{
								plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (User has ClearChat.protect permission.)");
								plugin.loguj("Message: " + text);
							}
						}
					}
					//If action is set to Replace
					if (typ.equalsIgnoreCase("replace")){ 
						if (!PermEx.has(hrac, "clearchat.protect")){
							plugin.loguj("Player " + hrac.getDisplayName() + " message was replaced: " + text);
							return plugin.getConfig().getString("replace-message"); 
						}
						else{
							if(opsProtection && hrac.isOp())
							{
								plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (OP protection)");
								plugin.loguj("Message: " + text);
								return text; 
							}
							else{
								plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (User has ClearChat.protect permission.) : ");
								plugin.loguj("Message: " + text);
								return text;
							}
						}
					}
					// Reached when a protected player is not kicked, or when action is neither
					// kick nor replace; the original text is kept.
					return text;
				}
				//If server doesnt use PEX (or is turned off)
				else{
						if(debugallow) {plugin.loguj("Not using PermissionsEX. (debug)");}
						if (typ.equalsIgnoreCase("kick")){ 
							// Without PermissionsEx, operators are exempt only while
							// ops-protection is true.
							if(!(opsProtection && hrac.isOp())){
								hrac.kickPlayer(plugin.getConfig().getString("kick-message-user")); 
								plugin.loguj("Player " + hrac.getDisplayName() + " was kicked (" + text + ")");
								return ChatColor.RED + plugin.getConfig().getString("kick-message-broadcast"); 
							}
							else {
								plugin.loguj("Player " + hrac.getDisplayName() + " wasn't kicked (OP protection)");
								plugin.loguj("Message: " + text);
							}
						}
						if (typ.equalsIgnoreCase("replace")){ 
							if (opsProtection && hrac.isOp())
							{
								plugin.loguj("Player " + hrac.getDisplayName() + " message wasn't replaced (OP protection)");
								plugin.loguj("Message: " + text);
								return text; 
							}
							else
							{
								plugin.loguj("Player " + hrac.getDisplayName() + " message was replaced: " + text);
								return plugin.getConfig().getString("replace-message"); 
							}
						}
				}
			}
			// Reached when the score is within the limit, or when a protected operator escapes a
			// kick; the message goes out unchanged.
			return text;
		}
		else{
			return text;
		}
   }  

    //On chat event
    @EventHandler
    public void onPlayerChat (PlayerChatEvent event){
        boolean debug;
        Player p; 
        int celkem, caps, max;
        String zprava;
        String caps_text;
        Boolean permsu, permsp;
        PermissionManager PermEx;
        p = event.getPlayer();
        zprava = event.getMessage();
        // permsu records whether PermissionsEx is consulted and permsp whether the player holds
        // clearchat.protect; both stay false when it is not.
        if(plugin.getConfig().getBoolean("perms-use") && Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx")) {
                     PermEx = PermissionsEx.getPermissionManager();
                     permsu = true;
                     if(plugin.getConfig().getBoolean("perms-use") && PermEx.has(p, "clearchat.protect")) {permsp = true;}
                     else{permsp = false;}          
         }
         else {permsu = false; permsp = false;}
        // A message already cancelled by an earlier listener is left untouched.
        if (event.isCancelled()) {
            return;
        }
		if (!".".equals(zprava) && !"*".equals(zprava) && !"/".equals(zprava) && !"!".equals(zprava))
		{
			// The int setting is compared as a string; any value other than 1 or 2 skips the
			// capitals check and goes straight to check.
			String pouzivat_caps = Integer.toString(plugin.getConfig().getInt("caps-action"));
			//If Caps action is on (1=replace, 2=kick)
			if (pouzivat_caps.equalsIgnoreCase("1") || pouzivat_caps.equalsIgnoreCase("2"))
			{
				debug = plugin.getConfig().getBoolean("debug");
				if (debug) {plugin.loguj("Checking for caps text...");}
				celkem = zprava.length();
				caps = caps_on(zprava);
				// Integer division: a 21-character message gets max 10, so 11 capitals count as
				// shouting, and messages of 10 characters or fewer are never flagged.
				max = celkem / 2;
				if (caps > max && celkem > 10)
				{
					// Protected senders still get the symbol check, which may itself replace the
					// message or kick them.
					if( (plugin.getConfig().getBoolean("ops-protection") && p.isOp()) || (permsp && permsu)) 
					{
						if (debug) {plugin.loguj("OP or perms, no checking for caps text!");}
						event.setMessage(check(p, zprava));
					}
					//If action is ON for caps and text is from not OP or has no pluginPermission "clearchat.protect"
					else
					{
						if ( pouzivat_caps.equalsIgnoreCase("1") ) 
						{
							caps_text = plugin.getConfig().getString("caps-text");
							//Chat
							p.chat(ChatColor.RED + caps_text); 
							plugin.loguj("Caps text, player: " + p.getDisplayName() + ", replaced.");
							// Cancelling drops the original shouted message, so only the warning
							// appears.
							event.setCancelled(true); 
						}
						else 
						{
							caps_text = plugin.getConfig().getString("caps-text");
							// Here caps-text serves as the kick reason shown to the player.
							p.kickPlayer(caps_text);
							plugin.loguj("Caps text, player: " + p.getDisplayName() + ", kicked.");
							event.setCancelled(true); 
						}
					}
				}
				else{
					if (debug) {plugin.loguj("caps ok...");}
					event.setMessage(check(p, zprava));
				}
			}
			else{
				event.setMessage(check(p, zprava));
			}
		}
		else{
			// The message is cancelled and the drop is logged, so nothing reaches chat.
			plugin.loguj("Message from player " + p.getDisplayName() + " wasn't sent (too short message).");
			event.setCancelled(true);
		}
	}
}
