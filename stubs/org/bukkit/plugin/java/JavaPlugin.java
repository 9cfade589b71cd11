// Stand-in for the Bukkit API's JavaPlugin: the plug-in's config.yml in its data folder, and its way to the server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

	private final Server server = Bukkit.getServer();
	private final File configFile = new File(server.getPluginFolder(), "config.yml");
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return server;
	}

	public Command getCommand(String name) {
		return server.getPluginCommand(name);
	}

	/** Loaded from the data folder on the first call; the same object after that. */
	public FileConfiguration getConfig() {
		if(config == null) {
			config = new FileConfiguration();
			try {
				config.load(configFile);
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	public static <T extends JavaPlugin> T getPlugin(Class<T> type) {
		return type.cast(Bukkit.getServer().getPluginManager().getPlugin());
	}
}
