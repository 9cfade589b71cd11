// Stand-in for the Bukkit API's Player: an online player with an inventory and granted permissions.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {

	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, UUID id) {
		super(name, id);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().tell(getName(), message);
	}

	@Override
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public void addPermission(String name) {
		permissions.add(name);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** There is no client to resend the inventory to. */
	public void updateInventory() {
	}
}
