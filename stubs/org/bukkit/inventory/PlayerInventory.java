// Stand-in for the Bukkit API's PlayerInventory: the stacks a player holds.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerInventory implements Iterable<ItemStack> {

	private final List<ItemStack> items = new ArrayList<>();

	public void addItem(ItemStack... stacks) {
		items.addAll(List.of(stacks));
	}

	/** A stack set to 0 is gone. */
	@Override
	public Iterator<ItemStack> iterator() {
		items.removeIf(item -> item.getAmount() <= 0);
		return items.iterator();
	}
}
