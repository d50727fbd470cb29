// Stand-in for Bukkit's Server: the members the plugin calls; standin.ConsoleServer implements it.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {
	PluginManager getPluginManager();

	void broadcastMessage(String message);

	Player[] getOnlinePlayers();

	Player getPlayer(String name);
}
