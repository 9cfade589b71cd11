/*
 * Handles the goldeconomy command for players. It turns gold ingots and blocks in a player's
 * inventory into a stored balance and back, and lets permitted players set, reset, give or take
 * balances of other players by name. The first argument picks the subcommand, and no argument
 * prints a help list whose admin lines depend on permissions. Balance reads and writes go through
 * GoldEconomy.getCurrentBalance and SetUserGold, so the same code works whether balances live in
 * MySQL or in the plugin config. The top list queries the shared MySQL connection directly.
 * Replies come from GoldEconomy.Language keys after the configured Prefix, except the help list
 * and the top-list notice, which are fixed text.
 */
package me.PELVEVEX.GoldEconomy;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no state of its own, so the single instance registered in onEnable serves every player;
 * each call reads config and balances afresh.
 */
public class BankCommand implements CommandExecutor {
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		// Only the goldeconomy command is handled; any other name falls through to return true
		// with no reply.
		if(cmd.getName().equalsIgnoreCase("goldeconomy")) {
			// Balances are keyed by the sender's UUID, so every subcommand, the admin ones
			// included, needs a player sender; anything else gets ConsoleDeny at the bottom.
			if(sender instanceof Player) {
				Player p = (Player) sender;
			
				if(args.length > 0) {
					
					if(args[0].equalsIgnoreCase("info")) {
						// A player with no account reads as 0 here, because getCurrentBalance
						// returns 0 when it finds nothing.
						p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.BankInfo")
								.replaceAll("%gold%", GoldEconomy.getCurrentBalance(p.getUniqueId()) + ""));
						
					} else if(args[0].equalsIgnoreCase("withdraw")) {
						
						// An amount that is not a whole number of up to nine digits, which always
						// fits an int, gets the usage text.
						if(args.length > 1 && args[1].matches("-?\\d{1,9}")) {
							
							int amount = Integer.parseInt(args[1]);
							int currentAmount = GoldEconomy.getCurrentBalance(p.getUniqueId());
							
							// The digit check allows a leading minus, so zero and negative amounts
							// get this far and are rejected here.
							if(amount <= 0) {
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.AmountToLow"));
								
							} else if(amount <= currentAmount) {
								
								// The balance is lowered before the ingots are handed out, and ingots
								// that do not fit in the inventory go back to it. With 30 in the
								// bank, withdrawing 12 stores 18 and gives 12 ingots.
								GoldEconomy.SetUserGold(p.getUniqueId(), currentAmount - amount);
								// addItem returns the stacks it could not place. Each leftover
								// shrinks the amount actually withdrawn, and the balance is
								// rewritten from the original currentAmount. With 30 in the bank,
								// withdrawing 12 into room for only 5 leaves 7 over, so amount
								// becomes 5, the stored balance 25, and the message reports 5.
								for(ItemStack left : p.getInventory().addItem(new ItemStack(Material.GOLD_INGOT, amount)).values()) {
									amount = amount - left.getAmount();
									GoldEconomy.SetUserGold(p.getUniqueId(), currentAmount - amount);
								}
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Withdraw")
										.replaceAll("%gold%", amount + ""));
								// Sends the changed inventory to the client so the new ingots show
								// at once.
								p.updateInventory();
								
							} else {
								
								// Asking for more than the balance moves nothing and changes no
								// balance.
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.NotEnough"));
								
							}
							
						} else {
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.WithdrawUsage"));
						}
						
					} else if(args[0].equalsIgnoreCase("top")) {
						// The list needs the table's ordering, so with config storage only a fixed
						// notice is sent.
						if(GoldEconomy.usingMySQL()) {
							try {
								
								Statement stat = GoldEconomy.connection.createStatement();
								// Rows come back ordered by the Gold column, descending, at most
								// ten, and i numbers them from 1 in that order.
								ResultSet res = stat.executeQuery("SELECT * FROM `goldeconomy` ORDER BY Gold DESC LIMIT 10");
								
								int i = 1;
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.TopListTitle"));
								while(res.next()) {

									// Each row's UUID text is parsed and resolved to a player name
									// through Bukkit's offline-player lookup.
									String userName = Bukkit.getOfflinePlayer(UUID.fromString(res.getString("UUID"))).getName();
									int userGold = res.getInt("Gold");
									
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.TopListParams")
											.replaceAll("%i%", i + "").replaceAll("%name%", userName).replaceAll("%gold%", userGold + ""));
									
									i++;
								}
								stat.close();
								
							} catch(Exception ex) {
								// A database error is only printed to the server log, so the
								// player may see the title with no entries below it.
								ex.printStackTrace();
							}
							
						} else {
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + "§cThis feature is not avialable at the moment.");
						}
						
					} else if(args[0].equalsIgnoreCase("set")) {
						
						// Each admin subcommand checks its own permission node before it looks at
						// any argument.
						if(p.hasPermission("goldeconomy.set")) {
							
							// args[1] names the target and args[2] is the amount, which passes the
							// same nine-digit check as withdraw, so parseInt cannot throw.
							if(args.length > 2 && args[2].matches("-?\\d{1,9}")) {
								
								// The target is found by the name typed, and its UUID is what keys
								// the balance.
								OfflinePlayer tg = Bukkit.getOfflinePlayer(args[1]);
								int amount = Integer.parseInt(args[2]);
								
								// Set also rejects 0, so it cannot empty an account; reset does
								// that when StartingMoney is 0.
								if(amount > 0) {
									
									GoldEconomy.SetUserGold(tg.getUniqueId(), amount);
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") 
												+ GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.SetGoldSuccess")
													.replaceAll("%amount%", amount + "").replaceAll("%target%", tg.getName()));
									
								} else {
									
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.AmountToLow"));
									
								}
								
								
							} else {
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.SetUsage"));
								
							}
							
						} else {
							
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.NoPerm"));	
							
						}
						
					} else if(args[0].equalsIgnoreCase("reset")) {
						
						if(p.hasPermission("goldeconomy.reset")) {
							
							// Only the target name is needed; any further arguments are ignored.
							if(args.length > 1) {
								
								OfflinePlayer tg = Bukkit.getOfflinePlayer(args[1]);
								// Reset stores StartingMoney, the same amount JoinEvent gives a
								// new account.
								int amount = GoldEconomy.getInstance().getConfig().getInt("GoldEconomy.Settings.StartingMoney");
							
								GoldEconomy.SetUserGold(tg.getUniqueId(), amount);
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") 
										+ GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.ResetGoldSuccess")
		    									.replaceAll("%amount%", amount + "").replaceAll("%target%", tg.getName()));
								
							} else {
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.ResetUsage"));
								
							}
							
							
						} else {
							
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.NoPerm"));	
							
						}
						
					} else if(args[0].equalsIgnoreCase("give")) {
						
						if(p.hasPermission("goldeconomy.give")) {
							
							if(args.length > 2 && args[2].matches("-?\\d{1,9}")) {
								
								OfflinePlayer tg = Bukkit.getOfflinePlayer(args[1]);
								int amount = Integer.parseInt(args[2]);
								
								if(amount > 0) {
									
									// Give adds to the target's balance instead of replacing it:
									// 40 plus 15 stores 55.
									int currentAmount = GoldEconomy.getCurrentBalance(tg.getUniqueId());	
									GoldEconomy.SetUserGold(tg.getUniqueId(), currentAmount + amount);
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") 
											+ GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.GiveGoldSuccess")
												.replaceAll("%amount%", amount + "").replaceAll("%target%", tg.getName()));	
									
								} else {
									
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.AmountToLow"));
									
								}
								
								
							} else {
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.GiveUsage"));	
								
							}
							
						} else {
							
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.NoPerm"));	
							
						}
						
					} else if(args[0].equalsIgnoreCase("take")) {
						
						if(p.hasPermission("goldeconomy.take")) {
							
							if(args.length > 2 && args[2].matches("-?\\d{1,9}")) {
								
								OfflinePlayer tg = Bukkit.getOfflinePlayer(args[1]);
								int amount = Integer.parseInt(args[2]);
								
								if(amount > 0) {
								
									// Take subtracts from the target's balance: 50 minus 20 stores
									// 30.
									int currentAmount = GoldEconomy.getCurrentBalance(tg.getUniqueId());
									GoldEconomy.SetUserGold(tg.getUniqueId(), currentAmount - amount);
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") 
											+ GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.TakeGoldSuccess")
											.replaceAll("%amount%", amount + "").replaceAll("%target%", tg.getName()));	
									
								} else {
									
									p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.AmountToLow"));
									
								}
								
							} else {
								
								p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.TakeUsage"));	
								
							}
							
						} else {
							
							p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.NoPerm"));	
							
						}
						
					} else if(args[0].equalsIgnoreCase("deposit")) {
						
						// Deposit ignores further arguments and counts the whole inventory, each
						// gold ingot as 1 and each gold block as 9. Two blocks and five ingots
						// give 23.
						int amount = 0;	
						int currentAmount = GoldEconomy.getCurrentBalance(p.getUniqueId());
						List<ItemStack> counted = new ArrayList<>();
						
						for(ItemStack item : p.getInventory()) {
							
							// Empty slots come back as null or AIR and are skipped.
							if(item != null && !(item.getType() == Material.AIR)) {
								
								if(item.getType() == Material.GOLD_INGOT) {
									amount = amount + item.getAmount();
									
									// Each counted stack is zeroed once the balance is stored, so
									// the gold leaves the inventory as it enters the balance.
									counted.add(item);
								}
								
								if(item.getType() == Material.GOLD_BLOCK) {
									amount = amount + (item.getAmount() * 9);
									
									counted.add(item);
								}
							}
							
						}
						
						// Stacks are cleared only after the balance is written. With no gold in
						// the inventory, the same balance is stored again and 0 is reported.
						GoldEconomy.SetUserGold(p.getUniqueId(), currentAmount + amount);
						for(ItemStack item : counted) {
							item.setAmount(0);
						}
						p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") 
								+ GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Deposit").replaceAll("%gold%", amount + ""));
						
						
					} else {
						
						// Any first argument not matched above lands here.
						p.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.UnknownArgument"));
			
					}
					
					
				} else {
					// With no arguments a fixed help list is sent. Each admin line shows only to
					// holders of its permission, and the admin header only with goldeconomy.set.
					p.sendMessage("§6--------- §eGoldEconomy §6---------");
					p.sendMessage("§a/bank info §7- show how much gold in your bank account");
					p.sendMessage("§a/bank deposit <amount> §7- deposit gold from your inventory");
					p.sendMessage("§a/bank withdraw <amount> §7- withdraw gold from your bank");
					
					
					if(p.hasPermission("goldeconomy.set")) {
						p.sendMessage("§4--------- §cAdmin Commands §4---------");	
						p.sendMessage("§c/bank set §7- Set player account to amount");
					}
					
					if(p.hasPermission("goldeconomy.reset")) {
						p.sendMessage("§c/bank reset §7- Reset player account back to start");
					}
					
					if(p.hasPermission("goldeconomy.give")) {
						p.sendMessage("§c/bank give §7- Give money to players account");
					}
					
					if(p.hasPermission("goldeconomy.take")) {
						p.sendMessage("§c/bank take §7- Take money from players account");
					}
				
					p.sendMessage("§6--------- §eGoldEconomy §6---------");
				}
			} else {
				// Non-player senders get only this reply, whatever the arguments.
				sender.sendMessage(GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.Prefix") + GoldEconomy.getInstance().getConfig().getString("GoldEconomy.Language.ConsoleDeny"));
			}
		}
		
		
		// Every use is answered above, so Bukkit is told it was handled and sends no usage text.
		return true;
	}
	
	
	

}
