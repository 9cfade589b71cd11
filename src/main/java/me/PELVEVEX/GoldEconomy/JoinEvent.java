/*
 * Makes sure each joining player has an account holding StartingMoney. It creates a MySQL row or a
 * PlayerSaving config entry only when none exists, so existing balances are left unchanged. That
 * row is what later lets GoldEconomy.SetUserGold update the balance in MySQL mode.
 */
package me.PELVEVEX.GoldEconomy;

import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		
		Player p = e.getPlayer();	
		int amount = GoldEconomy.getInstance().getConfig().getInt("GoldEconomy.Settings.StartingMoney");
		
		FileConfiguration config = GoldEconomy.getInstance().getConfig();
		if(GoldEconomy.usingMySQL()) {
			try {
				Statement statement = GoldEconomy.connection.createStatement();
				ResultSet results = statement.executeQuery("SELECT * FROM `goldeconomy` WHERE UUID='"+ p.getUniqueId()+ "'"); 
				
				// A row is inserted only when the lookup finds none, so rejoining does not
				// duplicate or reset the account.
				if(!results.next()) {
					statement.executeUpdate("INSERT INTO `goldeconomy` (UUID, Gold) VALUES ('" + p.getUniqueId() + "', '" + amount + "')");	
				}
				statement.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// contains is used instead of reading the value, so a stored balance of 0 still counts
			// as an existing account.
			if(!config.contains("PlayerSaving." + p.getUniqueId()))  {
				GoldEconomy.SetUserGold(p.getUniqueId(), amount);
			}
			
		}
		
	}
	
	
	
}
