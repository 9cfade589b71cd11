// Stand-in for a Minecraft server running the Bukkit API, written from the plug-in's calls. It loads the
// plug-in that plugin.yml names, enables it and reads console lines:
//   join <name> | <name> /<command> [args...] | /<command> [args...] | item <name> <MATERIAL> <amount>
//   perm <name> <node> | inv <name> | reload | stop
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Map<UUID, OfflinePlayer> known = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final CommandSender console = message -> tell("CONSOLE", message);
	private Map<String, Object> description;

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.start();
		server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
	}

	/** Loads plugin.yml and its main class, then enables it. */
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		try(InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(in);
		}
		commands.clear();
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		declared.forEach((name, options) -> {
			Command command = new Command(name);
			commands.put(name, command);
			for(Object alias : (List<Object>) options.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString(), command);
			}
		});
		out.println("Enabling " + description.get("name") + " v" + description.get("version"));
		// The plug-in class is looked up again through the same class loader, so its static fields
		// keep their values across a reload; Bukkit instead loads plug-ins through a fresh class
		// loader.
		pluginManager.enablePlugin((JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance());
	}

	/** Handles console lines until stop or the end of input, then disables the plug-in. */
	public void run(BufferedReader in) throws IOException {
		for(String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			try {
				handle(line.trim().split(" +"));
			} catch(Exception ex) {
				ex.printStackTrace(out);
			}
		}
		disable();
	}

	private void disable() {
		out.println("Disabling " + description.get("name"));
		pluginManager.disablePlugin();
	}

	private void handle(String[] words) throws Exception {
		switch(words[0]) {
			case "" -> {
			}
			case "join" -> {
				Player player = new Player(words[1], offlineId(words[1]));
				online.put(player.getName(), player);
				known.put(player.getUniqueId(), player);
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
			case "item" -> player(words[1]).getInventory().addItem(new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3])));
			case "perm" -> player(words[1]).addPermission(words[2]);
			case "inv" -> {
				for(ItemStack item : player(words[1]).getInventory()) {
					out.println(words[1] + " holds " + item.getAmount() + " " + item.getType());
				}
			}
			case "reload" -> {
				disable();
				start();
			}
			default -> {
				if(words[0].startsWith("/")) {
					dispatch(console, words);
				} else {
					dispatch(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
				}
			}
		}
	}

	private Player player(String name) {
		Player player = online.get(name);
		if(player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void dispatch(CommandSender sender, String[] words) {
		String label = words[0].substring(1);
		Command command = commands.get(label.toLowerCase());
		if(command == null) {
			sender.sendMessage("Unknown command.");
		} else {
			try {
				// The boolean from onCommand is ignored here, whereas Bukkit sends the command's
				// usage message when it is false.
				command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
			} catch(RuntimeException ex) {
				sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
				throw ex;
			}
		}
	}

	/** Prints a message one line to whoever got it, without the colour codes. */
	public void tell(String name, String message) {
		out.println("[" + name + "] " + message.replaceAll("§.", ""));
	}

	public File getPluginFolder() {
		return new File(folder, "plugins/" + description.get("name"));
	}

	public Command getPluginCommand(String name) {
		return commands.get(name);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	/** A player that joined, else an offline player under the offline-mode UUID of the name. */
	public OfflinePlayer getOfflinePlayer(String name) {
		// This always uses the offline-mode UUID of the name, while Bukkit may look the name up
		// online when the server runs in online mode.
		return known.computeIfAbsent(offlineId(name), id -> new OfflinePlayer(name, id));
	}

	private static UUID offlineId(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		return known.getOrDefault(id, new OfflinePlayer(null, id));
	}
}
