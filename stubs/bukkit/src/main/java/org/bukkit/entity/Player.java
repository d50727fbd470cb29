// Stand-in for Bukkit's Player: the members the plugin calls; standin.ConsoleServer implements it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getDisplayName();

	Location getLocation();

	World getWorld();

	boolean isOp();

	boolean hasPermission(String node);

	void teleport(Location location);
}
