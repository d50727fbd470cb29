// Stand-in for Bukkit's Plugin: what the plugin manager hands out by name.
package org.bukkit.plugin;

public interface Plugin {
}
