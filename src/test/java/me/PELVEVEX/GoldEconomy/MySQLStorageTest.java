/*
 * Runs console scripts with UseMySQL true and checks the goldeconomy table through its own JDBC
 * connection. Before each test the table is dropped and config.yml points the plug-in at the test
 * database with StartingMoney 5, so every enable must create the table itself. After each test the
 * connection is closed. rows and gold read the table between runs or after them.
 */
package me.PELVEVEX.GoldEconomy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Joins and commands on MySQL storage (UseMySQL true), against the MariaDB database that .ci/run creates.
 */
class MySQLStorageTest extends ServerTest {

	/**
	 * The UUIDs the server gives Alice and Bob on join, as stored in the UUID column.
	 */
	static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7", BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";

	Connection database;

	@BeforeEach
	void startFromNoTable() throws Exception {
		database = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/goldeconomy_test", "goldeconomy", "goldeconomy");
		database.createStatement().executeUpdate("DROP TABLE IF EXISTS goldeconomy");
		writeConfig("GoldEconomy:\n  MySQL:\n    UseMySQL: true\n    Host: 127.0.0.1\n    Port: 3306\n    Database: goldeconomy_test\n"
				+ "    Username: goldeconomy\n    Password: goldeconomy\n  Settings:\n    StartingMoney: 5\n");
	}

	@AfterEach
	void close() throws Exception {
		database.close();
	}

	int rows() throws Exception {
		ResultSet result = database.createStatement().executeQuery("SELECT COUNT(*) FROM goldeconomy");
		result.next();
		return result.getInt(1);
	}

	/**
	 * The result of next is not checked, so a UUID without a row makes getInt throw.
	 */
	int gold(String uuid) throws Exception {
		PreparedStatement select = database.prepareStatement("SELECT Gold FROM goldeconomy WHERE UUID = ?");
		select.setString(1, uuid);
		ResultSet result = select.executeQuery();
		result.next();
		return result.getInt(1);
	}

	@Test
	void enableCreatesTheTable() throws Exception {
		// A run with no lines only enables and disables the plug-in; the table must then exist and
		// be empty.
		run();
		assertEquals(0, rows());
	}

	@Test
	void joinInsertsOneRowWithStartingMoney() throws Exception {
		// Joining twice must leave one row holding the starting 5.
		run("join Alice", "join Alice");
		assertEquals(1, rows());
		assertEquals(5, gold(ALICE));
	}

	@Test
	void commandsChangeTheRows() throws Exception {
		// Alice: 5 plus 30 minus 4 is 31, minus 40 is -9, and reset brings her back to 5; Bob: set
		// to 12 plus 3 is 15.
		String printed = run("join Alice", "join Bob", "item Alice GOLD_INGOT 30", "Alice /bank deposit", "Alice /bank withdraw 4",
				"Alice /bank info", "perm Alice goldeconomy.set", "perm Alice goldeconomy.give", "perm Alice goldeconomy.take",
				"perm Alice goldeconomy.reset", "Alice /bank set Bob 12", "Alice /bank give Bob 3", "Bob /bank info",
				"Alice /bank take Alice 40", "Alice /bank info", "Alice /bank reset Alice");
		assertPrinted(printed, "[Alice] [GoldEconomy] You have 31 gold in your account.", "[Bob] [GoldEconomy] You have 15 gold in your account.",
				"[Alice] [GoldEconomy] You have -9 gold in your account.");
		assertEquals(5, gold(ALICE));
		assertEquals(15, gold(BOB));
	}

	@Test
	void failedWritesMoveNoGoldAndReportNoSuccess() throws Exception {
		// Bob never joined, so he has no row when the give runs; the deposit runs only after the
		// trigger is in place.
		String printed = run("join Alice", "perm Alice goldeconomy.give", "Alice /bank give Bob 7");
		// SIGNAL with SQLSTATE 45000 raises an error in the database, so every UPDATE on the table
		// fails.
		database.createStatement().executeUpdate("CREATE TRIGGER refuse BEFORE UPDATE ON goldeconomy FOR EACH ROW SIGNAL SQLSTATE '45000'");
		printed += run("join Alice", "item Alice GOLD_INGOT 3", "Alice /bank deposit", "inv Alice");
		assertPrinted(printed, "Alice holds 3 GOLD_INGOT");
		// Two internal error lines, no success message and the 3 ingots still held show that
		// neither failed write moved gold.
		assertEquals(2, printed.split("An internal error occurred", -1).length - 1, printed);
		assertFalse(printed.contains("Gave") || printed.contains("Deposited"), printed);
	}

	@Test
	void topListsTheRichest() throws Exception {
		// Alice has 5 plus 30 minus 5, which is 30; Bob has 5 plus 2 blocks of 9, which is 23; so
		// Alice is listed first.
		String printed = run("join Alice", "join Bob", "item Alice GOLD_INGOT 30", "Alice /bank deposit", "item Bob GOLD_BLOCK 2",
				"Bob /bank deposit", "Alice /bank withdraw 5", "Alice /bank top");
		assertPrinted(printed, "[Alice] [GoldEconomy] Top 10 richest people in the server\n[Alice] [GoldEconomy] [1] Alice - 30 Gold\n"
				+ "[Alice] [GoldEconomy] [2] Bob - 23 Gold");
	}

	@Test
	void restartKeepsBalances() throws Exception {
		run("join Alice", "item Alice GOLD_INGOT 7", "Alice /bank deposit");
		// After the restart Alice has 5 plus 7, which is 12, still in a single row.
		assertPrinted(run("join Alice", "Alice /bank info"), "[Alice] [GoldEconomy] You have 12 gold in your account.");
		assertEquals(1, rows());
	}
}
