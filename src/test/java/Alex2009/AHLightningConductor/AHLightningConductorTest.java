/*
 * Drives the plug-in end to end through ConsoleServer. Typed lines become sign, break and strike
 * events. Each test checks two things: what was printed, captured by swapping System.out, and the
 * properties file where conductors are kept as [world|x|y|z]=LightningConductor beside
 * conductor-distance. Output is read only through console(), which clears the capture first.
 */
package Alex2009.AHLightningConductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Properties;

import org.bukkit.ConsoleServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test starts the stand-in server in a fresh plugins/ folder, as the README's start does, and types console lines.
public class AHLightningConductorTest {
	private static final File CONFIG = new File("plugins/AHLightningConductor/LightningConductors.properties");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private ConsoleServer server;

	@Before
	public void start() throws Exception {
		// The file goes first because File.delete removes a folder only when it is empty.
		CONFIG.delete();
		CONFIG.getParentFile().delete();
		// Encoding here and decoding in console() both use UTF-8, so the § and ´ in messages
		// compare intact.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		server = new ConsoleServer();
		server.start();
	}

	@After
	public void stop() {
		server.stop();
		System.setOut(console);
	}

	/** Runs console lines and returns what they printed. */
	private String console(String... lines) throws Exception {
		// Clearing first makes the result hold only these lines' output.
		out.reset();
		for (String line : lines) {
			server.command(line);
		}
		return out.toString("UTF-8");
	}

	private static Properties config() throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG)) {
			props.load(in);
		}
		return props;
	}

	@Test
	public void enableWritesTheDefaultDistanceAndRegistersTheListeners() throws Exception {
		assertEquals("70.0", config().getProperty("conductor-distance"));
		assertEquals(3, server.listeners.size());
	}

	@Test
	public void signWithTheTagBecomesAConductorOnlyWithThePermission() throws Exception {
		assertEquals("player: §aLightning conductor created.\nsign: LightningConductor / --[AHLC]--\n",
				console("sign 10 64 0 2 --[AHLC]-- op"));
		assertEquals("player: §cYou can´t create a lightning conductor.\nsign change cancelled\n",
				console("sign 20 64 0 2 --[AHLC]--"));
		assertEquals("sign:  / hello\n", console("sign 30 64 0 2 hello op"));
		Properties props = config();
		assertEquals("LightningConductor", props.getProperty("[world|10|64|0]"));
		assertNull(props.getProperty("[world|20|64|0]"));
		assertNull(props.getProperty("[world|30|64|0]"));
	}

	@Test
	public void breakingAConductorsSignRemovesOnlyItsEntry() throws Exception {
		console("sign 10 64 0 2 --[AHLC]-- op", "sign 40 64 0 3 --[AHLC]-- op", "sign 30 64 0 2 hello op");
		assertEquals("player: §aLightning conductor removed.\n", console("break 10 64 0"));
		// a sign that is no conductor, and a block that is no sign where a conductor was written
		assertEquals("", console("break 30 64 0", "block 40 64 0 STONE", "break 40 64 0"));
		Properties props = config();
		assertNull(props.getProperty("[world|10|64|0]"));
		assertEquals("LightningConductor", props.getProperty("[world|40|64|0]"));
		assertEquals("70.0", props.getProperty("conductor-distance"));
	}

	@Test
	public void lightningMovesAboveTheNearestConductorsColumnAndPulsesItsLever() throws Exception {
		// The strike is at 20 64 20. The conductor at 10 64 0 is about 22.4 away and the one at 50
		// 64 0 about 36.1, so the first wins. The bolt lands one above its three-block iron
		// column, at y 67, and the lever's 3 becomes 11 with the 8 bit added.
		console("block 10 64 1 IRON_BLOCK", "block 10 65 1 IRON_BLOCK", "block 10 66 1 IRON_BLOCK", "block 10 64 2 LEVER 3",
				"block 50 64 1 STONE", "sign 10 64 0 2 --[AHLC]-- op", "sign 50 64 0 2 --[AHLC]-- op",
				// nearer: a conductor whose sign is gone without a break (an explosion), and one in another world
				"sign 20 64 19 2 --[AHLC]-- op", "block 20 64 19 AIR");
		// This entry is appended straight to the file, since console lines only make conductors in
		// world.
		try (FileWriter writer = new FileWriter(CONFIG, true)) {
			writer.write("[world_nether|20|64|20]=LightningConductor\n");
		}
		assertEquals("lightning at 10 67 1\nLEVER 11\n", console("strike 20 64 20", "look 10 64 2"));
		// the lever is reset on the server thread
		assertEquals("LEVER 3\n", console("wait 1500", "look 10 64 2"));
	}

	@Test
	public void lightningFartherThanTheDistanceInTheFileStaysWhereItIs() throws Exception {
		// Restarting after writing the file makes enabling read the distance of 10, which is below
		// the 22.4 to the conductor.
		server.stop();
		try (FileWriter writer = new FileWriter(CONFIG)) {
			writer.write("conductor-distance=10\n");
		}
		server = new ConsoleServer();
		server.start();
		console("block 10 64 1 STONE", "sign 10 64 0 2 --[AHLC]-- op");
		assertEquals("lightning at 20 64 20\n", console("strike 20 64 20"));
		assertEquals("10", config().getProperty("conductor-distance"));
	}
}
