/*
 * A Bukkit plugin that loads reply lines from plugins/HelpMeAdvanced/messages.txt at enable time
 * and, on /helpme, sends those lines to the asking player and alerts every online player who
 * counts as an admin. onEnable must run before onCommand, because it sets the server,
 * permissionHandler and messagestoprint fields that command handling reads. Reading the file is a
 * fixed openFile, readFile, closeFile sequence that shares the msgs Scanner field.
 */
package com.rallero.HelpMeAdvanced;

import com.nijiko.permissions.PermissionHandler;
import com.nijikokun.bukkit.Permissions.Permissions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class HelpMeAdvanced extends JavaPlugin {
	
	Server server;
	String subcommand;
	Scanner msgs;
	String description;
	/**
	 * Colour-converted reply lines in file order; if the file was empty at enable time this stays
	 * empty, so the player gets no reply but admins are still alerted.
	 */
	ArrayList<String> messagestoprint = new ArrayList<String>();
	int arraylength;
	/**
	 * Null when the Permissions plugin is absent; admin checks then rely on OP status and Bukkit
	 * permissions alone.
	 */
	public static PermissionHandler permissionHandler;
	static String mainDirectory = "plugins/HelpMeAdvanced";
	/**
	 * A relative path, resolved against the server's working directory.
	 */
	static File messages = new File(mainDirectory + File.separator + "messages.txt");
	
	
	@Override
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		System.out.println(pdfFile.getName() + " is disabled!");
	}


	@Override
	public void onEnable() {
		server = this.getServer();
		PluginDescriptionFile pdfFile = this.getDescription();
		System.out.println(pdfFile.getName() + " version " + pdfFile.getVersion() + " is enabled!");
		setupPermissions();
		// mkdir creates only the last directory and its boolean result is ignored, so a failure
		// surfaces later as the file-creation IOException.
		new File(mainDirectory).mkdir();
		// A new file gets the default lines, which are then read like an existing file's.
		if(!messages.exists()) {
			try {
				messages.createNewFile();
				// Append mode writes from the start because the file was just created empty; the
				// last default line has no trailing newline, yet Scanner still returns it, giving
				// three entries.
				FileWriter writer = new FileWriter(messages, true);
				BufferedWriter out = new BufferedWriter(writer);
				out.write("An Admin or SuperAdmin will come and help you soon as possible.");
				out.newLine();
				out.write("If no one come and helps you within 5 minutes, perform the command again.");
				out.newLine();
				out.write("Message sent to Admins");
				out.close();
				openFile();
				readFile();
				closeFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			openFile();
			readFile();
			closeFile();
		}
	
	}
	
	private void openFile() {
		try {
			msgs = new Scanner(messages);
		} catch (Exception ex) {
			System.out.println("[HelpMeAdvanced] Could not find messages.txt, did you delete it?");
			// Nothing to read, so readFile keeps the messages already loaded.
			msgs = new Scanner("");
		}
	}
	
	private void readFile() {
		// The list is cleared only once a line is known to exist, so an empty file leaves earlier
		// entries intact; the broadcast reaches whoever is online at enable time, possibly nobody.
		if (msgs.hasNextLine()) {
			messagestoprint.clear();
			while (msgs.hasNextLine()) {
				String messagetofile = msgs.nextLine();
				// Turn "&x" colour codes into Minecraft section-sign colour codes
				messagetofile = messagetofile.replaceAll("(&([a-f0-9]))", "\u00a7$2");
				messagestoprint.add(messagetofile);
			}
		} else {
			server.broadcastMessage("[HelpMeAdvanced] Messages.txt is empty.");
		}
	}
	
	private void closeFile() {
		msgs.close();
	}

	/**
	 * Index 0 is skipped because it holds the subcommand; words are joined with a trailing space,
	 * so ["description","lost","pick"] gives "lost pick ", and an array of length 0 or 1 gives "".
	 */
	public String arrayToString(String [] array) {
		StringBuilder sb = new StringBuilder();
		for (int index = 1; index < array.length; index++) {
		sb.append(array[index]);
		sb.append(" ");
		}
		return sb.toString();
	}

	private void setupPermissions() {
		Plugin permissionsPlugin = this.getServer().getPluginManager().getPlugin("Permissions");
		// Being static, a handler found on the first enable is kept across later enables without a
		// fresh lookup.
		if (HelpMeAdvanced.permissionHandler == null) {
			if (permissionsPlugin != null) {
				HelpMeAdvanced.permissionHandler = ((Permissions) permissionsPlugin).getHandler();
			} else {
				System.out.println("Permission system not detected, defaulting to OP");
			}
		}
	}
	
	/**
	 * Always returns true, so Bukkit never prints usage text; non-player senders and other labels
	 * fall through silently.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
        if (sender instanceof Player) {
                Player player = (Player) sender;
                if (commandLabel.equalsIgnoreCase("helpme")) {
                        // subcommand is null only when there are no arguments, and that case never
                        // reaches the equalsIgnoreCase calls.
                        subcommand = args.length > 0 ? args[0] : null;
                        // A single argument never alerts admins; it only prints help or an error
                        // message.
                        if (args.length == 1) {
                        if (subcommand.equalsIgnoreCase("help")) {
                        	player.sendMessage("Typing in \"/helpme will alert Admins that you need help!\"");
                        	player.sendMessage("Typing in \"/helpme description \"Description here\" (Without quotes) will alert Admins that you need help and add a description");
                        }
                        if (subcommand.equalsIgnoreCase("description")) {
                        	player.sendMessage(ChatColor.DARK_RED + "Missing description. Please add a one word description.");
                        } 
                        if (!subcommand.equalsIgnoreCase("help") && !subcommand.equalsIgnoreCase("description")) {
                        	player.sendMessage(ChatColor.DARK_RED + "Unrecognized argument. Typing in /helpme will alert Admins that you need help!");
                        }
                        } else if (args.length > 1) {
                        	// description is a field shared by all players, so it is cleared first and
                        	// other multi-word forms alert with an empty description.
                        	description = "";
                        	if (subcommand.equalsIgnoreCase("description")) {
                        		description = arrayToString(args);
                        	}
                        	arraylength=messagestoprint.size();
                        	// Reply lines go to the requesting player before any admin is alerted.
                        	for (int j=0;j<arraylength;j++){
                        		player.sendMessage(messagestoprint.get(j));
                        	}
                        	for(Player p : server.getOnlinePlayers()){
                           		// The null test comes first so the handler is only consulted when
                           		// it exists; any one of the three checks is enough to receive the
                           		// alert.
                           		if ((permissionHandler != null && permissionHandler.has(p, "helpmeadvanced.admin")) || p.isOp() || p.hasPermission("helpmeadvanced.admin")) {
                    					// The world's string form is appended straight before the
                    					// X coordinate with no separator.
                    					p.sendMessage("" + ChatColor.DARK_RED + player.getDisplayName() + ChatColor.DARK_GREEN + " needs some help!" + " (" + player.getLocation().getWorld() + player.getLocation().getBlockX() + ',' + player.getLocation().getBlockY() + ',' + player.getLocation().getBlockZ() + ")" + " Description: " + description);
                           		}
                           	}
                       	return true;
                        } else if (args.length == 0){
                        		// A bare /helpme sends the same replies and alerts, but the admin
                        		// message has no Description part.
                        		arraylength=messagestoprint.size();
                        		for (int j=0;j<arraylength;j++){
                        			player.sendMessage(messagestoprint.get(j));
                        		}
                        		for(Player p : server.getOnlinePlayers()){
                        			if ((permissionHandler != null && permissionHandler.has(p, "helpmeadvanced.admin")) || p.isOp() || p.hasPermission("helpmeadvanced.admin")) {
                        				p.sendMessage("" + ChatColor.DARK_RED + player.getDisplayName() + ChatColor.DARK_GREEN + " needs some help!" + " (" + player.getLocation().getWorld() + player.getLocation().getBlockX() + ',' + player.getLocation().getBlockY() + ',' + player.getLocation().getBlockZ() + ")");
                        			}
                        		}
                            return true;
                       }
                } 
        }
        return true;
	}		  
}
