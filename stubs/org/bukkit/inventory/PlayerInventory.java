// Stand-in for the Bukkit API's PlayerInventory: the stacks a player holds, in 36 slots of up to 64 each.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PlayerInventory implements Iterable<ItemStack> {

	private static final int SLOTS = 36, STACK = 64;

	private final List<ItemStack> items = new ArrayList<>();

	/** Tops up stacks of the same kind, then fills empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for(int i = 0; i < stacks.length; i++) {
			int amount = stacks[i].getAmount();
			for(ItemStack item : this) {
				int moved = item.getType() == stacks[i].getType() ? Math.min(amount, STACK - item.getAmount()) : 0;
				item.setAmount(item.getAmount() + moved);
				amount -= moved;
			}
			for(; amount > 0 && items.size() < SLOTS; amount -= STACK) {
				items.add(new ItemStack(stacks[i].getType(), Math.min(amount, STACK)));
			}
			if(amount > 0) {
				left.put(i, new ItemStack(stacks[i].getType(), amount));
			}
		}
		return left;
	}

	/** A stack set to 0 is gone. */
	@Override
	public Iterator<ItemStack> iterator() {
		items.removeIf(item -> item.getAmount() <= 0);
		return items.iterator();
	}
}
