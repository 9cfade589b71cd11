// Stand-in for the Bukkit API's CommandSender: a player or the console.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	/** The console holds every permission; a player overrides this. */
	default boolean hasPermission(String name) {
		return true;
	}
}
