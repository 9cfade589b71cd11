/*
 * Plugin entry point that keeps per-player gold balances either in a MySQL table or under
 * PlayerSaving.<uuid> in the plugin config. GoldEconomy.MySQL.UseMySQL picks between them each
 * time a balance is read or written. On enable it writes missing config defaults and registers the
 * join listener and the command executor. In MySQL mode it then opens the static connection and
 * creates the table. BankCommand and JoinEvent share that connection and the static helpers. In
 * MySQL mode SetUserGold only updates existing rows, so JoinEvent must insert an account before
 * any balance can be stored.
 */
package me.PELVEVEX.GoldEconomy;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GoldEconomy extends JavaPlugin {
	
	/**
	 * Connection settings read from config in onEnable, which openConnection joins into the JDBC
	 * URL and login.
	 */
	public String host, database, username, password;
	public int port;
	/**
	 * Static so BankCommand and JoinEvent can query through it; the shown code touches it only
	 * after usingMySQL returns true.
	 */
	public static Connection connection;

	@Override
	public void onEnable() {
		
		host = getConfig().getString("GoldEconomy.MySQL.Host");
		database = getConfig().getString("GoldEconomy.MySQL.Database");
		username = getConfig().getString("GoldEconomy.MySQL.Username");
		password = getConfig().getString("GoldEconomy.MySQL.Password");
		port = getConfig().getInt("GoldEconomy.MySQL.Port");
		
		
		
		// Initialize configuration
		initializeConfigurationFile();
		
		for(Player p : Bukkit.getOnlinePlayers()) {
			p.sendMessage("§f[§eGold§6Economy§f] §aInitialized configuration and savings file.");
		}
		
		// Events
		getServer().getPluginManager().registerEvents(new JoinEvent(), this);
		
		// Commands
		getCommand("goldeconomy").setExecutor(new BankCommand());
		
		
		// Table setup runs after the command is registered, and a failure here is only logged, so
		// the plugin stays enabled.
		try {
			if(usingMySQL()) {
				openConnection();
				Statement statement = connection.createStatement();
				// Creates the table when it does not exist. Each account is one row holding an
				// auto-numbered id, the player's UUID as text and the balance as text, which
				// readers convert with getInt.
				statement.executeUpdate("CREATE TABLE IF NOT EXISTS goldeconomy ( id MEDIUMINT NOT NULL AUTO_INCREMENT, UUID CHAR(70) NOT NULL, Gold CHAR(70) NOT NULL, PRIMARY KEY (id));");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		
	}
	
	/**
	 * Registers a fallback for each Language, MySQL and Settings key that the command and listener
	 * read.
	 */
	private void initializeConfigurationFile() {
		FileConfiguration config = getConfig();
		
		// Chat prefix
		config.addDefault("GoldEconomy.Language.Prefix", "§f[§6GoldEconomy§f] ");
		
		// MySQL | SQL Setup
		config.addDefault("GoldEconomy.MySQL.UseMySQL", false);
		config.addDefault("GoldEconomy.MySQL.Host", "localhost");
		config.addDefault("GoldEconomy.MySQL.Username", "root");
		config.addDefault("GoldEconomy.MySQL.Password", "password123");
		config.addDefault("GoldEconomy.MySQL.Database", "database");
		config.addDefault("GoldEconomy.MySQL.Port", 3306);
	
		// Language
		config.addDefault("GoldEconomy.Language.BankInfo", "§aYou have §6%gold% §agold in your account.");	
			config.addDefault("GoldEconomy.Language.UnknownArgument", "§cUnknown command argument.");
			config.addDefault("GoldEconomy.Language.ConsoleDeny", "§cThis command can only be used by players.");
			config.addDefault("GoldEconomy.Language.NotEnough", "§cYou dont have enough gold to withdraw.");
			config.addDefault("GoldEconomy.Language.WithdrawUsage", "§fUsage: /bank withdraw <amount>");
			config.addDefault("GoldEconomy.Language.NoPerm", "§cYou dont have permission for this.");
			config.addDefault("GoldEconomy.Language.SetUsage", "§fUsage: /Bank set <player> <amount>");
			config.addDefault("GoldEconomy.Language.GiveUsage", "§fUsage: /Bank give <player> <amount>");
			config.addDefault("GoldEconomy.Language.TakeUsage", "§fUsage: /Bank take <player> <amount>");
			config.addDefault("GoldEconomy.Language.ResetUsage", "§fUsage: /Bank reset <player>");
			config.addDefault("GoldEconomy.Language.PlayerNotFound", "§cRequested player was not found registered with a gold-bank account.");
			config.addDefault("GoldEconomy.Language.AmountToLow", "§cAmount have to be above §40§c.");
			config.addDefault("GoldEconomy.Language.SetGoldSuccess", "§aSet the amount of §2%amount% §ain §2%target%§a's account.");
			config.addDefault("GoldEconomy.Language.GiveGoldSuccess", "§aGave the amount of §2%amount% §ato §2%target%§a.");
			config.addDefault("GoldEconomy.Language.TakeGoldSuccess", "§aRemoved the amount of §2%amount% §afrom §2%target%§a.");	
			config.addDefault("GoldEconomy.Language.ResetGoldSuccess", "§aReset the account of §2%target% §ato §2%amount%§a.");	
			config.addDefault("GoldEconomy.Language.Deposit", "§aDeposited §6%gold% §ato your account.");
			config.addDefault("GoldEconomy.Language.Withdraw", "§aWithdraw §6%gold% §afrom your account.");
			config.addDefault("GoldEconomy.Language.TopListTitle", "§aTop §210 §arichest people in the server");
			config.addDefault("GoldEconomy.Language.TopListParams", "§a[§2%i%§a] §2%name% - §e%gold% §aGold");
		
		
		// Settings
		config.addDefault("GoldEconomy.Settings.StartingMoney", 0);
		
		
		// copyDefaults(true) followed by saveConfig writes any missing keys to config.yml and
		// keeps values already set there.
		config.options().copyDefaults(true);
		
		saveConfig();
		
	}
	

	@Override
	public void onDisable() {
		
		if(usingMySQL()) {
			try {
				if(connection != null && !connection.isClosed()) return;

				synchronized(this) {
					if(connection != null && !connection.isClosed()) return;
					Class.forName("com.mysql.jdbc.Driver");
	
					connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
	
					
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}		
	}

	
	
	
	public void openConnection() throws SQLException, ClassNotFoundException {
		if(connection != null && !connection.isClosed()) {
			return;
		}
	 
		synchronized (this) {
			if(connection != null && !connection.isClosed()) {
				return;
			}
			Class.forName("com.mysql.jdbc.Driver");
			connection = DriverManager.getConnection("jdbc:mysql://" + this.host + ":" + this.port + "/" + this.database, this.username, this.password);
		}
	}
	
	/**
	 * Reads the flag from config on every call instead of caching it.
	 */
	public static boolean usingMySQL() {
		return getInstance().getConfig().getBoolean("GoldEconomy.MySQL.UseMySQL");
	}
	
	/**
	 * Returns the loaded plugin instance through Bukkit's plugin lookup, which is how the static
	 * helpers reach the config.
	 */
	public static JavaPlugin getInstance() {
		return JavaPlugin.getPlugin(GoldEconomy.class);
	}
	
	/**
	 * The MySQL path only UPDATEs an existing row, so a UUID with no row stays absent and the write
	 * fails. The config path creates the key if needed. A failed write is thrown on, so the caller
	 * stops before it moves gold or reports success.
	 */
	public static void SetUserGold(UUID uid, Integer amount) {
				
		if(usingMySQL()) {
			try {
				Statement statement = connection.createStatement();
				// executeUpdate returns the number of rows changed, which is 0 when no row has
				// this UUID.
				if(statement.executeUpdate("UPDATE `goldeconomy` SET Gold='" + amount + "' WHERE UUID='" +  uid + "'") == 0) {
					throw new SQLException("No goldeconomy row for " + uid);
				}
				statement.close();
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		} else {
			// Config mode saves config.yml on every write, so each balance change reaches the file
			// at once.
			getInstance().getConfig().set("PlayerSaving." + uid,  amount);
			getInstance().saveConfig();
		}
		
	}
	
	/**
	 * Returns 0 when the account is missing, when the query fails (the error is only printed), or
	 * when the config key is absent. Callers therefore cannot tell a missing account from an empty
	 * one.
	 */
	public static int getCurrentBalance(UUID uid) {
		
		int gold = 0;
		if(usingMySQL()) {
			try {
				Statement statement = connection.createStatement();
				ResultSet results = statement.executeQuery("SELECT * FROM `goldeconomy` WHERE UUID='"+ uid + "'");
				
				if(results.next()) {
					// Gold is stored as text, and getInt converts it to a number.
					gold = results.getInt("Gold");
				}
				statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			gold = getInstance().getConfig().getInt("PlayerSaving." + uid);
			
		}
		
		return gold;
	}
	
}
