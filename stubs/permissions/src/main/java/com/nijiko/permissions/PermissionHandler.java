// Stand-in for the Permissions plugin's handler: a player holds a node when
// plugins/Permissions/permissions.txt has the line "<player name> <node>", read at each question.
package com.nijiko.permissions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.entity.Player;

public class PermissionHandler {
	private final Path grants = Paths.get("plugins", "Permissions", "permissions.txt");

	public boolean has(Player player, String node) {
		try {
			return Files.exists(grants) && Files.readAllLines(grants).stream().anyMatch(line -> line.trim().equals(player.getDisplayName() + " " + node));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}
}
