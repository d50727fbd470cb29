// Stand-in for Bukkit's Command: handed to onCommand; the plugin reads only the label beside it.
package org.bukkit.command;

public class Command {
}
