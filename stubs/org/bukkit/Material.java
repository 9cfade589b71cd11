// Stand-in for the Bukkit API's Material, with the kinds the plug-in names.
package org.bukkit;

public enum Material {
	AIR, GOLD_INGOT, GOLD_BLOCK
}
