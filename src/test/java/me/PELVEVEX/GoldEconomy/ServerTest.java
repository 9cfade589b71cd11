package me.PELVEVEX.GoldEconomy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, in a folder of its own, as its console would.
 */
abstract class ServerTest {

	@TempDir
	File folder;

	/** Starts the server, types the lines at its console, stops it and returns what it printed. */
	String run(String... lines) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Server server = new Server(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
		server.start();
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		return printed.toString(StandardCharsets.UTF_8);
	}

	File configFile() {
		return new File(folder, "plugins/GoldEconomy/config.yml");
	}

	/** Writes config.yml before the server starts, as a server owner would. */
	void writeConfig(String yaml) throws Exception {
		configFile().getParentFile().mkdirs();
		Files.writeString(configFile().toPath(), yaml);
	}

	FileConfiguration config() throws Exception {
		FileConfiguration config = new FileConfiguration();
		config.load(configFile());
		return config;
	}

	static void assertPrinted(String printed, String... lines) {
		for(String line : lines) {
			assertTrue(printed.contains(line + System.lineSeparator()), "missing " + line + " in:\n" + printed);
		}
	}
}
