// Stand-in for Bukkit's PluginManager: finds a loaded plugin by its name; standin.ConsoleServer implements it.
package org.bukkit.plugin;

public interface PluginManager {
	Plugin getPlugin(String name);
}
