/*
 * Drives GoldEconomy on file storage through console scripts: a test may write config.yml first,
 * then hands lines to run, which starts the server, handles the lines in order and disables the
 * plug-in when they end. The test then checks the printed lines, or reads config.yml back from
 * disk. Balances are kept under PlayerSaving, keyed by the UUID the server gives a name on join. A
 * second run in one test reuses the same temporary folder, so it sees what the first run saved.
 */
package me.PELVEVEX.GoldEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Joins and commands on config storage (UseMySQL false), typed at the stand-in server's console.
 */
class ConfigStorageTest extends ServerTest {

	@Test
	void enableWritesDefaultsTellsPlayersAndRegisters() throws Exception {
		// Alice joins before reload, so the second enable finds her online and sends her the
		// initialization notice; the first enable ran with nobody online.
		String printed = run("join Alice", "reload", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Initialized configuration and savings file.",
				"[Alice] [GoldEconomy] You have 0 gold in your account.");
		// config reads the file on disk after the run has ended, so these checks see what the
		// plug-in saved, not its memory.
		FileConfiguration config = config();
		assertEquals("§f[§6GoldEconomy§f] ", config.getString("GoldEconomy.Language.Prefix"));
		assertEquals("§cThis command can only be used by players.", config.getString("GoldEconomy.Language.ConsoleDeny"));
		assertEquals("§a[§2%i%§a] §2%name% - §e%gold% §aGold", config.getString("GoldEconomy.Language.TopListParams"));
		assertFalse(config.getBoolean("GoldEconomy.MySQL.UseMySQL"));
		assertEquals("localhost", config.getString("GoldEconomy.MySQL.Host"));
		assertEquals(3306, config.getInt("GoldEconomy.MySQL.Port"));
		assertEquals(0, config.getInt("GoldEconomy.Settings.StartingMoney"));
		// The key is Alice's UUID, as derived from her name on join; its presence shows that
		// joining saved an entry for her.
		assertTrue(config.contains("PlayerSaving.10920508-d5d8-3eed-93d2-92f193afe7d7"));
	}

	@Test
	void joinGivesStartingMoneyOnceAndKeepsTheBalance() throws Exception {
		// Written before the first start; the expected 8 is 5 starting gold plus 3 deposited
		// ingots, so the second join must not add another 5.
		writeConfig("GoldEconomy:\n  Settings:\n    StartingMoney: 5\n");
		String printed = run("join Alice", "item Alice GOLD_INGOT 3", "Alice /bank deposit", "join Alice", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] You have 8 gold in your account.");
	}

	@Test
	void helpShowsAdminLinesOnlyWithTheirPermission() throws Exception {
		// Help is asked for twice, first without goldeconomy.give and then with it.
		String printed = run("join Alice", "Alice /bank", "perm Alice goldeconomy.give", "Alice /bank");
		assertPrinted(printed, "[Alice] /bank info - show how much gold in your bank account",
				"[Alice] /bank withdraw <amount> - withdraw gold from your bank", "[Alice] /bank give - Give money to players account");
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences; the give line must come only from the second help.
		assertEquals(1, printed.split("/bank give", -1).length - 1);
		assertFalse(printed.contains("/bank set") || printed.contains("/bank reset") || printed.contains("/bank take"), printed);
	}

	@Test
	void depositTakesEveryIngotAndBlock() throws Exception {
		// 23 is 2 blocks at 9 each plus 5 ingots; the AIR stack is not gold and must stay.
		String printed = run("join Alice", "item Alice GOLD_BLOCK 2", "item Alice GOLD_INGOT 5", "item Alice AIR 1", "Alice /bank deposit",
				"inv Alice", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Deposited 23 to your account.", "Alice holds 1 AIR",
				"[Alice] [GoldEconomy] You have 23 gold in your account.");
		// inv prints one line per remaining stack, so no such line means both gold stacks were
		// emptied.
		assertFalse(printed.contains("holds 2 GOLD") || printed.contains("holds 5 GOLD"), printed);
	}

	@Test
	void withdrawLowersTheBalanceAndGivesIngots() throws Exception {
		// 10 ingots go in and 4 come out, leaving 6 in the bank and 4 ingots held.
		String printed = run("join Alice", "item Alice GOLD_INGOT 10", "Alice /bank deposit", "Alice /bank withdraw 4", "inv Alice",
				"Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Withdraw 4 from your account.", "Alice holds 4 GOLD_INGOT",
				"[Alice] [GoldEconomy] You have 6 gold in your account.");
	}

	@Test
	void withdrawLeavesWhatDoesNotFitInTheBank() throws Exception {
		// After 100 ingots are deposited, 2240 blocks fill 35 slots of 64 and leave one of the 36
		// slots free, so a withdrawal of 100 hands over only 64 ingots and 36 stay in the bank.
		String printed = run("join Alice", "item Alice GOLD_INGOT 100", "Alice /bank deposit", "item Alice GOLD_BLOCK 2240",
				"Alice /bank withdraw 100", "inv Alice", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Withdraw 64 from your account.", "Alice holds 64 GOLD_INGOT",
				"[Alice] [GoldEconomy] You have 36 gold in your account.");
	}

	@Test
	void withdrawTurnsAwayBadAmounts() throws Exception {
		// In order: 0 is below the minimum, 4 exceeds the 3 held, a missing amount prints usage,
		// and 3 empties the account.
		String printed = run("join Alice", "item Alice GOLD_INGOT 3", "Alice /bank deposit", "Alice /bank withdraw 0",
				"Alice /bank withdraw 4", "Alice /bank withdraw", "Alice /bank withdraw 3", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Amount have to be above 0.", "[Alice] [GoldEconomy] You dont have enough gold to withdraw.",
				"[Alice] [GoldEconomy] Usage: /bank withdraw <amount>", "[Alice] [GoldEconomy] You have 0 gold in your account.");
	}

	@Test
	void topIsNotAvailableOnConfigStorage() throws Exception {
		assertPrinted(run("join Alice", "Alice /bank top"), "[Alice] [GoldEconomy] This feature is not avialable at the moment.");
	}

	@Test
	void setOverwritesTheBalance() throws Exception {
		// Bob is set before he ever joins, so set must find him by name; his later join must keep
		// the 12 instead of writing starting money.
		String printed = run("join Alice", "perm Alice goldeconomy.set", "Alice /bank set Bob 12", "join Bob", "Bob /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Set the amount of 12 in Bob's account.", "[Bob] [GoldEconomy] You have 12 gold in your account.");
	}

	@Test
	void resetRestoresStartingMoney() throws Exception {
		// 5 starting gold plus 3 deposited makes 8; reset must return it to 5, not 0.
		writeConfig("GoldEconomy:\n  Settings:\n    StartingMoney: 5\n");
		String printed = run("join Alice", "item Alice GOLD_INGOT 3", "Alice /bank deposit", "perm Alice goldeconomy.reset",
				"Alice /bank reset Alice", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Reset the account of Alice to 5.", "[Alice] [GoldEconomy] You have 5 gold in your account.");
	}

	@Test
	void giveAddsToTheBalance() throws Exception {
		// Gives add up: 7 plus 3 is 10.
		String printed = run("join Alice", "join Bob", "perm Alice goldeconomy.give", "Alice /bank give Bob 7", "Alice /bank give Bob 3",
				"Bob /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Gave the amount of 7 to Bob.", "[Bob] [GoldEconomy] You have 10 gold in your account.");
	}

	@Test
	void takeSubtractsBelowZero() throws Exception {
		// 10 deposited minus 25 taken is -15, so take does not stop at zero.
		String printed = run("join Alice", "item Alice GOLD_INGOT 10", "Alice /bank deposit", "perm Alice goldeconomy.take",
				"Alice /bank take Alice 25", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Removed the amount of 25 from Alice.", "[Alice] [GoldEconomy] You have -15 gold in your account.");
	}

	@Test
	void adminCommandsNeedTheirPermission() throws Exception {
		// With no permission node each of the four admin commands is refused, and the balance
		// stays 0.
		String printed = run("join Alice", "Alice /bank set Alice 9", "Alice /bank reset Alice", "Alice /bank give Alice 9",
				"Alice /bank take Alice 9", "Alice /bank info");
		assertEquals(4, printed.split("You dont have permission for this.", -1).length - 1, printed);
		assertPrinted(printed, "[Alice] [GoldEconomy] You have 0 gold in your account.");
	}

	@Test
	void adminCommandsTurnAwayMissingArgumentsAndLowAmounts() throws Exception {
		// With all four nodes granted, each missing argument prints its usage line, and the
		// amounts 0, 0 and -1 give three refusals.
		String printed = run("join Alice", "perm Alice goldeconomy.set", "perm Alice goldeconomy.reset", "perm Alice goldeconomy.give",
				"perm Alice goldeconomy.take", "Alice /bank set Alice", "Alice /bank reset", "Alice /bank give Alice", "Alice /bank take Alice",
				"Alice /bank set Alice 0", "Alice /bank give Alice 0", "Alice /bank take Alice -1", "Alice /bank info");
		assertPrinted(printed, "[Alice] [GoldEconomy] Usage: /Bank set <player> <amount>", "[Alice] [GoldEconomy] Usage: /Bank reset <player>",
				"[Alice] [GoldEconomy] Usage: /Bank give <player> <amount>", "[Alice] [GoldEconomy] Usage: /Bank take <player> <amount>",
				"[Alice] [GoldEconomy] You have 0 gold in your account.");
		assertEquals(3, printed.split("Amount have to be above 0.", -1).length - 1, printed);
	}

	@Test
	void unknownArgumentIsAnswered() throws Exception {
		assertPrinted(run("join Alice", "Alice /bank foo"), "[Alice] [GoldEconomy] Unknown command argument.");
	}

	@Test
	void consoleIsDenied() throws Exception {
		// Lines that start with a slash are sent by the console instead of a player.
		assertPrinted(run("/bank info", "/goldeconomy"), "[CONSOLE] [GoldEconomy] This command can only be used by players.");
	}

	@Test
	void restartKeepsBalancesAndEditedValues() throws Exception {
		run("join Alice", "item Alice GOLD_INGOT 7", "Alice /bank deposit");
		// Between runs the saved BankInfo text is replaced in the file; the next enable must keep
		// it instead of writing the default back.
		String edited = Files.readString(configFile().toPath()).replace("§aYou have §6%gold% §agold in your account.", "Bank %gold%");
		writeConfig(edited);
		assertPrinted(run("join Alice", "Alice /bank info"), "[Alice] [GoldEconomy] Bank 7");
		assertEquals("Bank %gold%", config().getString("GoldEconomy.Language.BankInfo"));
	}

	@Test
	void stopDisablesAndEndsTheServer() throws Exception {
		// stop ends the input loop, so the join Bob after it is never handled; the UUID checked
		// below is Bob's and must have no entry.
		String printed = run("join Alice", "stop", "join Bob");
		assertPrinted(printed, "Disabling GoldEconomy");
		assertNull(config().getString("PlayerSaving.faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b"));
	}
}
