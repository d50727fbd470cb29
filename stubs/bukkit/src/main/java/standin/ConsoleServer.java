// Stand-in for a Bukkit server: a console server, not a game server. It loads plugin jars, routes
// the commands typed on its console to them and prints what each player receives.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server, PluginManager {
	static final String LINES = "Console lines: join <name> <world> <x> <y> <z> | op <name> | perm <name> <node> | quit <name> | <name> /<command> [args] | /<command> [args] | stop";

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	private final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final Map<String, ConsolePlayer> players = new LinkedHashMap<String, ConsolePlayer>();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final CommandSender console = message -> System.out.println(message);

	public static void main(String[] args) throws Exception {
		run(System.in, System.out, args);
	}

	/**
	 * Loads the plugins at paths (jars or class folders), enables them, follows the console lines
	 * read from in until "stop" or their end, then disables them. All that is printed goes to out.
	 */
	public static void run(InputStream in, OutputStream out, String... paths) throws Exception {
		PrintStream previous = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			new File("plugins").mkdirs();
			ConsoleServer server = new ConsoleServer();
			server.load(paths);
			for (JavaPlugin plugin : server.plugins.values()) {
				plugin.onEnable();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null && !line.trim().equals("stop")) {
				if (!line.trim().isEmpty()) {
					server.console(line.trim().split("\\s+"));
				}
			}
			for (JavaPlugin plugin : server.plugins.values()) {
				plugin.onDisable();
			}
		} finally {
			System.setOut(previous);
		}
	}

	private void load(String[] paths) throws Exception {
		URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) {
			urls[i] = new File(paths[i]).toURI().toURL();
		}
		URLClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
		Enumeration<URL> files = loader.findResources("plugin.yml");
		while (files.hasMoreElements()) {
			PluginDescriptionFile description;
			try (InputStream in = files.nextElement().openStream()) {
				description = new PluginDescriptionFile(in);
			}
			JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.initialize(this, description);
			plugins.put(description.getName(), plugin);
			for (String command : description.getCommands()) {
				commands.put(command.toLowerCase(), plugin);
			}
		}
	}

	private void console(String[] words) {
		if (words[0].startsWith("/")) {
			dispatch(console, words, 0);
		} else if (words[0].equals("join") && words.length == 6) {
			World world = worlds.computeIfAbsent(words[2], World::new);
			Location location = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
			players.put(words[1], new ConsolePlayer(words[1], location));
		} else if (words[0].equals("op") && words.length == 2 && players.containsKey(words[1])) {
			players.get(words[1]).op = true;
		} else if (words[0].equals("perm") && words.length == 3 && players.containsKey(words[1])) {
			players.get(words[1]).nodes.add(words[2]);
		} else if (words[0].equals("quit") && words.length == 2 && players.containsKey(words[1])) {
			players.remove(words[1]);
		} else if (words.length > 1 && words[1].startsWith("/") && players.containsKey(words[0])) {
			dispatch(players.get(words[0]), words, 1);
		} else {
			System.out.println("Not understood (is the player online?): " + String.join(" ", words));
			System.out.println(LINES);
		}
	}

	private void dispatch(CommandSender sender, String[] words, int at) {
		String label = words[at].substring(1);
		JavaPlugin plugin = commands.get(label.toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command: /" + label);
			return;
		}
		try {
			// The boolean onCommand returns is ignored here; Bukkit sends the usage text from
			// plugin.yml, if one is given, when it is false.
			plugin.onCommand(sender, new Command(), label, Arrays.copyOfRange(words, at + 1, words.length));
		} catch (Exception ex) {
			ex.printStackTrace();
			sender.sendMessage("An error occurred while performing /" + label + ": " + ex);
		}
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
		console.sendMessage(message);
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	/**
	 * Only an exact name is found here; Bukkit's getPlayer also matches an online player whose
	 * name starts with the given text, ignoring case.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}

	static class ConsolePlayer implements Player {
		private final String name;
		private Location location;
		private boolean op;
		private final Set<String> nodes = new HashSet<String>();

		ConsolePlayer(String name, Location location) {
			this.name = name;
			this.location = location;
		}

		public void sendMessage(String message) {
			System.out.println("[" + name + "] " + message);
		}

		public String getDisplayName() {
			return name;
		}

		public Location getLocation() {
			return location;
		}

		public World getWorld() {
			return location.getWorld();
		}

		public boolean isOp() {
			return op;
		}

		public boolean hasPermission(String node) {
			// Only nodes added by a perm line count here; in Bukkit an op also holds any node no
			// plugin defines, as undefined nodes default to op.
			return nodes.contains(node);
		}

		public void teleport(Location to) {
			location = to;
		}
	}
}
