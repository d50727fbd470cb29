package com.rallero.HelpMeAdvanced;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class HelpMeAdvanced extends JavaPlugin {
    Server server;
    String subcommand;
    Scanner msgs;
    String description;
    
    
    ArrayList<String> messagestoprint = new ArrayList<String>(); //New array list of strings (AKA the messages file)
    Hashtable<String, String> playerdescriptions = new Hashtable<String, String>(); //New hash table for storing descriptions
    Hashtable<String, String> playerlocations = new Hashtable<String, String>(); //New hash table for storing locations
    ArrayList<String> playernames = new ArrayList<String>(); //New array list of strings
    Location gotolocation;
    Player gotoplayer;
    int counter = 1;
    int number; //not the same as counter (Used for command /helpme goto #)
    String numberstring;
    
    
    
    
    int arraylength;
    String worldname;	//Used in the message to Admins or SuperAdmins
	static String mainDirectory = "plugins/HelpMeAdvanced";	//Folder "HelpMeAdvanced"
	static File messages = new File(mainDirectory + File.separator + "messages.txt");



    @Override
    public void onDisable() {
        PluginDescriptionFile pdfFile = this.getDescription();
        System.out.println( pdfFile.getName() + " is disabled!" );
    } 
    
    public void onEnable() {
    	server = getServer();
        PluginDescriptionFile pdfFile = this.getDescription();
        System.out.println( pdfFile.getName() + " version " + pdfFile.getVersion() +  " is enabled!" );
    	new File(mainDirectory).mkdir(); //Create folder if it isn't already created
    	if(!messages.exists()) //If messages.txt doesn't exist
    	{
        	try{
        		messages.createNewFile();
        		FileWriter writer=new FileWriter(messages,true);
        		BufferedWriter out=new BufferedWriter(writer);
        		out.write("An Admin or SuperAdmin will come and help you soon as possible.");
        		out.newLine();
        		out.write("If no one come and helps you within 5 minutes, perform the command again.");
        		out.newLine();
        		out.write("Message sent to Admins");
        		out.close();
        		System.out.println("No messages file detected. Creating...");
        		openFile(); //Load the default messages now, not only on the next start
        		readFile();
        		closeFile();
        	}catch(IOException ex){ex.printStackTrace();}
    	}
    	else
    	{
        	openFile();
        	readFile();
        	closeFile();
    	}
    }
    
    private void openFile() 
    {
    	try 
    	{
    		msgs = new Scanner(messages); //Point to the file that contains the messages (ingame)
    	} 
    	catch (final Exception ex) 
    	{
    		System.out.println("[HelpMeAdvanced] Could not find messages.txt, did you delete it?");
    		msgs = new Scanner(""); //Nothing to read, so the messages already loaded are kept
    	}
    }
    
    private void readFile() //Read the stuff out of the file and store it in an array list
    {
		if(msgs.hasNextLine()) //If messages.txt isn't null or empty
		{
			messagestoprint.clear(); //Incase it's not the first time messages.txt has been read
	    	while (msgs.hasNextLine()) //While there are still messages...
	    	{
	        	final String messagetofile = msgs.nextLine(); //Add line...
	        	messagestoprint.add(messagetofile.replaceAll("(&([a-f0-9]))", "\u00A7$2")); //Allow color support by replacing & with the Minecraft color code symbol
	    	}
		}
		else //If messages.txt is null or empty
		{
			System.out.println("[HelpMeAdvanced] Messages.txt is empty.");
		}
    }
   
    private void closeFile() 
    {
    	msgs.close(); //Stop pointing to the messages file
    }

    public String arrayToString(String[] array)
    {
        StringBuilder sb = new StringBuilder(); //This can store strings, and you can combine without string overhead
        for (int i = 1; i < array.length; i++) //starting at 1 (not 0) because 0 is the word description, location etc.
        {
            sb.append(array[i]); //Append everything at location i
            sb.append(" "); //Append a space after appending each location
        }
        return sb.toString(); //Convert the builder to a string
    }
    private boolean refuseIfNotAdmin(Player player) //Only ops and holders of "helpmeadvanced.admin" may see and change the list
    {
    	if (player.isOp() || player.hasPermission("helpmeadvanced.admin"))
    	{
    		return false;
    	}
    	player.sendMessage(ChatColor.DARK_RED + "Only Admins can use /helpme " + subcommand + ".");
    	return true;
    }
	public boolean onCommand (CommandSender sender, Command command, String commandLabel, final String[] args)
	 {
	    if (sender instanceof Player) //If an actual player, not console
		{
		    final Player player = (Player)sender;
		    if (commandLabel.equalsIgnoreCase("helpme"))
		    {
		    	
		    	//If "/helpme" is followed by exactly one word
		    	if (args.length == 1)
		    	{
		    		subcommand = args[0]; //First word in the command
		    		if (subcommand.equalsIgnoreCase("help"))
		    		{
		    			player.sendMessage("Typing in \"/helpme will alert Admins that you need help!\"");
		    			player.sendMessage("Typing in \"/helpme description \"Description here\" (Without quotes) will alert Admins that you need help and add a description");
		    			player.sendMessage("Typing in \"/helpme reload will reload the messages file\"");
		    			player.sendMessage("Typing in \"/helpme list will list the players that need help if you are the admin\"");
		    			player.sendMessage("Typing in \"/helpme goto \"Number from list here\" (Without quotes) will teleport you to the person in need and remove them from the list\"");
		    			player.sendMessage("Typing in \"/helpme remove \"Number from list here\" (Without quotes) will remove that player from the list\"");
		    		}
		    		
		    		if (subcommand.equalsIgnoreCase("description"))
		    		{
		    			player.sendMessage(ChatColor.DARK_RED + "Missing description. Please add a one word description.");
		    		}
		    		
	    		
		    		if (subcommand.equalsIgnoreCase("reload")) //If someone edits the list while the server is running, this will reload it.
		    		{
		    			openFile();
		    			readFile();
		    			closeFile();
		    		}
		    	
		    		if (subcommand.equalsIgnoreCase("list"))
		    		{
		    			if (refuseIfNotAdmin(player))
		    			{
		    				return true;
		    			}
		    			player.sendMessage(ChatColor.BLUE + "Players that need help:");
		    			for (int i = 0; i < playernames.size(); i++) //if i is less than the size of the playernames array list, add 1 to i
		    			{
		    				player.sendMessage(""+ChatColor.GREEN+counter+'.' + " " + playernames.get(i) + ": " + playerlocations.get(playernames.get(i)) + " - " + playerdescriptions.get(playernames.get(i))); //Send the names in the array list
		    				counter++;
		    			}
		    			counter = 1; //Reset the counter
		    		}
		    		
		    		if ( !(subcommand.equalsIgnoreCase("help")) && !(subcommand.equalsIgnoreCase("description")) && !(subcommand.equalsIgnoreCase("reload")) && !(subcommand.equalsIgnoreCase("list")) )
		    		{
		    			player.sendMessage(ChatColor.DARK_RED + "Unrecognized argument. Typing in /helpme will alert Admins that you need help!");
		    		}
		    	}
		    	
		    	//If "/helpme is followed by more than one word
		    	else if (args.length > 1)
		    	{
		    		subcommand = args[0]; //First word in the command
		    		if (subcommand.equalsIgnoreCase("description"))
	    			{
		    			description = arrayToString(args);
	    				playerlocations.put(player.getDisplayName().toString(), player.getWorld().getName()); //Add player and location to Hashtable
	    				playerdescriptions.put(player.getDisplayName().toString(), description); //Add player and description to Hashtable
	    				if (!playernames.contains(player.getDisplayName().toString())) //A player who asks again keeps one entry
	    				{
	    					playernames.add(player.getDisplayName().toString()); //Add player to array list
	    				}
	    				arraylength = messagestoprint.size(); //Size of the array list
		        		for (int j = 0; j < arraylength; j++) //Loop for size of the array list (messagestoprint)
		        		{
		        			player.sendMessage(messagestoprint.get(j));
		        		}
			    		final Player[] players = server.getOnlinePlayers();
			    		worldname = player.getWorld().getName();
		    			
			    		for (final Player onlinePlayer : players ) //For each player in the array players, equal it to onlinePlayer and loop until done
			    		{
			    			if (onlinePlayer.isOp() || onlinePlayer.hasPermission("helpmeadvanced.admin")) //Send the message to everyone with OP or permission node "helpmeadvanced.admin"
			    			{
			    					onlinePlayer.sendMessage(""+ChatColor.DARK_RED+player.getDisplayName() + ChatColor.DARK_GREEN + " needs some help!" + " (" + worldname + ": " + player.getLocation().getBlockX() + ',' + player.getLocation().getBlockY() + ',' +  player.getLocation().getBlockZ() + ") " + "Desription: " + description);
			    			}
			    		}
	    			}
		    		
		    		if (subcommand.equalsIgnoreCase("goto") || subcommand.equalsIgnoreCase("remove"))
		    		{
		    			if (refuseIfNotAdmin(player))
		    			{
		    				return true;
		    			}
		    			numberstring = arrayToString(args).trim();
		    			if (!numberstring.matches("[0-9]{1,9}") || Integer.parseInt(numberstring) < 1 || Integer.parseInt(numberstring) > playernames.size())
		    			{
		    				player.sendMessage(ChatColor.DARK_RED + "No number " + numberstring + " in the list. Typing in /helpme list will show it.");
		    				return true;
		    			}
		    		}
		    		
		    		if (subcommand.equalsIgnoreCase("goto"))
		    		{
		    			numberstring = arrayToString(args).trim();
		    			number = Integer.parseInt(numberstring);
		    			
		    			gotoplayer = server.getPlayer(playernames.get(number-1));
		    			if (gotoplayer == null) //Logged off since asking; the entry stays for /helpme remove
		    			{
		    				player.sendMessage(ChatColor.DARK_RED + playernames.get(number-1) + " is not online.");
		    				return true;
		    			}
		    			gotolocation = gotoplayer.getLocation();
		    			playerlocations.remove(playernames.get(number-1));
		    			playerdescriptions.remove(playernames.get(number-1));
	    				player.sendMessage(ChatColor.YELLOW +"Now teleporting you to " + gotoplayer.getDisplayName().toString()); //Send message to Admin/SuperAdmin teleporting
	    				player.teleport(gotolocation);
	    				playernames.remove(number-1);
		    			
		    		}
		    		
		        	if (subcommand.equalsIgnoreCase("remove"))
		        	{
		        		numberstring = arrayToString(args).trim();
		    			number = Integer.parseInt(numberstring);
		    			playerlocations.remove(playernames.get(number-1));
		    			playerdescriptions.remove(playernames.get(number-1));
		       			playernames.remove(number-1);
		       			player.sendMessage(ChatColor.YELLOW + "#"+number+" removed from list."); //Send message to Admin/SuperAdmin removing
		        	}
		    	}

		    	//If "/helpme" is not followed by anything
		    	else if (args.length == 0)
		    	{
		        	arraylength = messagestoprint.size(); //Size of the array list
		    		worldname = player.getWorld().getName(); //World name for the message to any Admins or SuperAdmins
		    		playerlocations.put(player.getDisplayName().toString(), player.getLocation().getWorld().getName()); //Add player and location to Hashtable
		    		playerdescriptions.put(player.getDisplayName().toString(), " ");
		    		if (!playernames.contains(player.getDisplayName().toString())) //A player who asks again keeps one entry
		    		{
		    			playernames.add(player.getDisplayName().toString());
		    		}
		    		description = " ";
		    		for (int j = 0; j < arraylength; j++) //Loop for size of the array list (messagestoprint)
		        	{
		        		player.sendMessage(messagestoprint.get(j)); //Send everything in the array list to the player
		        	}
		    		final Player[] players = server.getOnlinePlayers();
		    		for (final Player onlinePlayer : players ) //For each player in the array players, equal it to onlinePlayer and loop until done
		    		{
		    			if (onlinePlayer.isOp() || onlinePlayer.hasPermission("helpmeadvanced.admin"))
		    			{
		    					onlinePlayer.sendMessage(""+ChatColor.DARK_RED+player.getDisplayName() + ChatColor.DARK_GREEN + " needs some help!" + " (" + worldname + ": " + player.getLocation().getBlockX() + ',' + player.getLocation().getBlockY() + ',' +  player.getLocation().getBlockZ() + ") " + "Desription: " + description);
		    			}
		    		}
		    		return true;
		        	
		    	}
		    }
	    }
	    return true;
	}
    
}
