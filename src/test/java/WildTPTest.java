/*
 * Drives the plugin end to end: each test writes config.yml or Storage.yml, starts a server, sends
 * console lines such as join, chat, move, sign, block, click, claim and stop, then checks the
 * messages and positions that follow. Time passes only through ticks, twenty to a second here, so
 * delays and cooldowns are stepped exactly. Calling start again inside a test replaces the server
 * on the same folder, so files written by the first run carry over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Sender;
import standin.StandinServer;

//Each test loads target/classes into the stand-in server on a fresh folder and advances ticks by hand
public class WildTPTest {
	private static final String TELEPORTING = "WildTP >> Teleporting you into the wild, do not move...";
	private static final String NO_PERMISSION = "WildTP >> You do not have permission";
	/**
	 * Equal minimum and maximum pin every wild spot to block x 100, z 200, so landings and
	 * distances are fixed.
	 */
	private static final Object[] FIXED_SPOT = { "minimum-x", 100, "maximum-x", 100, "minimum-z", 200, "maximum-z", 200 };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandinServer server;

	//The bundled config.yml with key, value pairs changed, written to the data folder
	private void configure(Object... settings) throws Exception {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File("target/classes/config.yml"));
		// Settings alternate key then value; an odd count throws ArrayIndexOutOfBoundsException. A
		// later pair overwrites an earlier one with the same key.
		for (int i = 0; i < settings.length; i += 2) {
			config.set((String) settings[i], settings[i + 1]);
		}
		config.save(new File(folder.getRoot(), "plugins/WildTP/config.yml"));
	}

	//Without settings, the plugin keeps or writes its own config.yml
	private void start(Object... settings) throws Exception {
		// With no settings the folder's config.yml is left as it is, so a second start in one test
		// keeps what the first wrote.
		if (settings.length > 0) {
			configure(settings);
		}
		server = new StandinServer(folder.getRoot());
		server.load(new File("target/classes"));
	}

	/**
	 * Settings come first and more after, so a key given in both takes more's value:
	 * with(FIXED_SPOT, "minimum-x", 5) still gives 100.
	 */
	private Object[] with(Object[] more, Object... settings) {
		List<Object> all = new ArrayList<Object>(Arrays.asList(settings));
		all.addAll(Arrays.asList(more));
		return all.toArray();
	}

	private File storage() {
		return new File(folder.getRoot(), "plugins/WildTP/Storage.yml");
	}

	private void store(String yaml) throws Exception {
		// The data folder does not exist before start, so it is made here for a file stored ahead
		// of the plugin.
		storage().getParentFile().mkdirs();
		Files.write(storage().toPath(), yaml.getBytes("UTF-8"));
	}

	private void run(String... lines) throws Exception {
		for (String line : lines) {
			server.console(line);
		}
	}

	private void ticks(int count) {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException when the player has no messages.
	 */
	private String last(String name) {
		List<String> messages = server.player(name).messages;
		return messages.get(messages.size() - 1);
	}

	private String where(String name) {
		Location at = server.player(name).getLocation();
		return at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ();
	}

	@Test
	public void startWritesConfigAndKeepsStoredCooldowns() throws Exception {
		// 90061 seconds is 86400 + 3600 + 60 + 1, the day, hour, minute and second the message
		// shows.
		store("Cooldowns:\n  Alice: 90061\n");
		start();
		assertTrue(new File(folder.getRoot(), "plugins/WildTP/config.yml").isFile());
		run("join Alice wildtp.wild", "chat Alice /wild");
		assertEquals("WildTP >> You can go into the wild again in 1 day(s), 1 hour(s), 1 min, 1 sec", last("Alice"));
	}

	@Test
	public void delayedWildLandsTwoAboveGroundAndStoresCooldown() throws Exception {
		start(with(FIXED_SPOT, "teleport-delay", 2));
		run("join Alice wildtp.wild", "chat Alice /wild");
		assertEquals(TELEPORTING, last("Alice"));
		// A 2-second delay is 40 ticks: after 39 the player is still at spawn.
		ticks(39);
		assertEquals("world 0.5 65.0 0.5", where("Alice"));
		ticks(1);
		// Ground tops out at y 64, so y 66 is two above it; the message reports y 64.
		assertEquals("world 100.0 66.0 200.0", where("Alice"));
		// From spawn at 0.5, 65, 0.5 the distance is about 222.9, shown as 222.
		assertEquals("WildTP >> Teleported to x 100, y 64, z 200 in world, 222 blocks away", last("Alice"));
		run("chat Alice /wild list");
		// The default 300-second cooldown starts at landing and is already in Storage.yml.
		assertEquals("WildTP >> Cooldown List: {Alice=300}", last("Alice"));
		assertEquals(300, YamlConfiguration.loadConfiguration(storage()).getInt("Cooldowns.Alice"));
	}

	@Test(timeout = 10000)
	public void bypassTeleportsAtOnceOneAboveGroundWithoutCooldown() throws Exception {
		start(FIXED_SPOT);
		run("join Alice wildtp.wild wildtp.bypass", "chat Alice /wilderness");
		// With wildtp.bypass there is no delay, the landing is one above ground and no cooldown is
		// recorded.
		assertEquals("world 100.0 65.0 200.0", where("Alice"));
		assertEquals("WildTP >> Teleported to x 100, y 64, z 200 in world, 222 blocks away", last("Alice"));
		run("chat Alice /wild list");
		assertEquals("WildTP >> Cooldown List: {}", last("Alice"));
		//A column with no blocks ends at the bottom of the world
		for (int y = 0; y <= 64; y++) {
			run("block 100 " + y + " 200 AIR");
		}
		run("chat Alice /wild");
		assertEquals("world 100.0 1.0 200.0", where("Alice"));
	}

	@Test
	public void movingAcrossABucketCancels() throws Exception {
		start("teleport-delay", 1);
		// From spawn x 0.5, a move to x 1 keeps the teleport pending.
		run("join Alice wildtp.wild", "chat Alice /wild", "move Alice 1 65 0");
		assertEquals(TELEPORTING, last("Alice"));
		// Moving to x 2 cancels it, and the 40 ticks after show that no teleport fires later.
		run("move Alice 2 65 0");
		assertEquals("WildTP >> Teleport canceled, you moved", last("Alice"));
		ticks(40);
		assertEquals("world 2.0 65.0 0.0", where("Alice"));
	}

	@Test
	public void cooldownCountsDownThenLetsThePlayerGoAgain() throws Exception {
		start("teleport-delay", 1, "teleport-cooldown", 90);
		run("join Alice wildtp.wild", "chat Alice /wild");
		// The teleport fired at tick 20, so the whole 90 seconds remain: 1 min, 30 sec.
		ticks(20);
		run("chat Alice /wild");
		assertEquals("WildTP >> You can go into the wild again in 1 min, 30 sec", last("Alice"));
		// One second past the cooldown, after which /wild starts a new delayed teleport.
		ticks(91 * 20);
		run("chat Alice /wild");
		assertEquals(TELEPORTING, last("Alice"));
	}

	@Test
	public void infoTellsTheVersionAndNothingElse() throws Exception {
		start();
		run("join Alice wildtp.wild", "chat Alice /wild info");
		// The whole list: joining and the info command send only this line.
		assertEquals(Arrays.asList("WildTP >> Made by ExampleDev - Version 1.0.0"), server.player("Alice").messages);
	}

	@Test
	public void reloadNeedsPermissionAndTakesChangedMessages() throws Exception {
		start("teleport-delay", 1);
		// Written after start, so only the reload below can pick up the new message.
		configure("teleport-delay", 1, "teleporting", "Hold still");
		run("join Bob wildtp.wild", "join Alice wildtp.wild wildtp.reload", "chat Bob /wild reload");
		assertEquals(NO_PERMISSION, last("Bob"));
		run("chat Alice /wild reload");
		assertEquals("WildTP >> Config reloaded", last("Alice"));
		run("chat Alice /wild");
		assertEquals("Hold still", last("Alice"));
	}

	@Test
	public void clearNeedsPermissionAndEmptiesTheCooldownList() throws Exception {
		store("Cooldowns:\n  Alice: 100\n");
		start();
		run("join Bob wildtp.wild", "chat Bob /wild clear");
		assertEquals(NO_PERMISSION, last("Bob"));
		// Clearing takes the same wildtp.reload permission as reloading.
		run("join Alice wildtp.wild wildtp.reload", "chat Alice /wild list");
		assertEquals("WildTP >> Cooldown List: {Alice=100}", last("Alice"));
		run("chat Alice /wild clear");
		assertEquals("WildTP >> Cleared Cooldowns", last("Alice"));
		run("chat Alice /wild");
		assertEquals(TELEPORTING, last("Alice"));
	}

	@Test
	public void withoutPermissionNoTeleport() throws Exception {
		start();
		run("join Bob", "chat Bob /wild");
		assertEquals(NO_PERMISSION, last("Bob"));
	}

	@Test
	public void consoleIsToldToPlayInGame() throws Exception {
		start();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The console reply is caught from System.out; the finally restores it so later tests
		// print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			run("wild");
		} finally {
			System.setOut(out);
		}
		assertEquals("[WildTP] You can only send commands from in-game!", printed.toString().trim());
	}

	@Test
	public void signMatchingSignTextTeleportsOnEitherClick() throws Exception {
		start(with(FIXED_SPOT, "teleport-delay", 0, "teleport-cooldown", 1));
		// The colour code before [WILD] does not stop a match, unlike [Shop]; with no delay the
		// right click teleports at once.
		run("join Alice wildtp.wild", "sign 3 65 3 \u00A7b[WILD]", "sign 5 65 5 [Shop]", "click Alice 3 65 3 right", "chat Alice /wild list");
		assertEquals("world 100.0 65.0 200.0", where("Alice"));
		assertEquals("WildTP >> Cooldown List: {Alice=1}", last("Alice"));
		// Two seconds pass, more than the 1-second cooldown.
		ticks(40);
		// Moving back first makes a new landing visible; a left click works too.
		run("move Alice 0 65 0", "click Alice 3 65 3 left");
		assertEquals("world 100.0 65.0 200.0", where("Alice"));
		run("move Alice 0 65 0", "click Alice 5 65 5 right", "click Alice 1 64 1 left");
		assertEquals("world 0.0 65.0 0.0", where("Alice"));
	}

	@Test
	public void worldRules() throws Exception {
		start(with(FIXED_SPOT, "teleport-delay", 0, "teleport-world", "world_nether"));
		// The grass at 100 70 200 does not change the landing, one above y 64 in world_nether.
		run("join Alice wildtp.wild", "block 100 70 200 GRASS", "chat Alice /wild");
		assertEquals("world_nether 100.0 65.0 200.0", where("Alice"));
		start("teleport-delay", 0, "enabled", false, "command-worlds", "nether");
		run("join Alice wildtp.wild", "chat Alice /wild");
		assertEquals("WildTP >> You cannot go into the wild from this world", last("Alice"));
	}

	//Twenty players, half by command and half by sign, after a one-second delay; each block x they land on
	private int[] landings() throws Exception {
		run("sign 9 65 9 [Wild]");
		int[] xs = new int[20];
		for (int i = 0; i < xs.length; i++) {
			run("join P" + i + " wildtp.wild", i % 2 == 0 ? "chat P" + i + " /wild" : "click P" + i + " 9 65 9 right");
		}
		// Twenty ticks are the one-second delay, so every teleport has run by here.
		ticks(20);
		for (int i = 0; i < xs.length; i++) {
			xs[i] = server.player("P" + i).getLocation().getBlockX();
		}
		return xs;
	}

	@Test
	public void neverLandsOnStillWater() throws Exception {
		start("teleport-delay", 1, "minimum-x", 0, "maximum-x", 2, "minimum-z", 0, "maximum-z", 1);
		run("block 0 64 0 STATIONARY_WATER");
		for (int x : landings()) {
			assertEquals(1, x);
		}
	}

	@Test(timeout = 10000)
	public void factionsLetPlayersLandOnlyInTheChosenZones() throws Exception {
		Object[] area = { "factions", true, "warzone", false, "teleport-delay", 1, "minimum-x", 0, "maximum-x", 32, "minimum-z", 0, "maximum-z", 16 };
		start(with(area, "wilderness", false, "safezone", true));
		// Claims chunk x 1, z 0; a chunk is block coordinates >> 4, so it covers blocks x 16 to
		// 31.
		run("claim 1 0 safezone");
		for (int x : landings()) {
			assertTrue(x >= 16 && x < 32);
		}
		// Only wilderness is allowed now, and the claim above still holds, leaving blocks x 0 to
		// 15.
		start(with(area, "wilderness", true, "safezone", false, "no-teleport-in-water", false));
		for (int x : landings()) {
			assertTrue(x >= 0 && x < 16);
		}
		start(with(area, "wilderness", false, "safezone", false));
		run("join Alice wildtp.wild", "chat Alice /wild");
		ticks(20);
		assertEquals("WildTP >> No allowed zone to land in was found", last("Alice"));
	}

	@Test
	public void stopSavesCooldownsForTheNextStart() throws Exception {
		start("teleport-delay", 1);
		run("join Alice wildtp.wild", "chat Alice /wild");
		// Landing at tick 20, then two seconds, so 300 - 2 = 298 is saved.
		ticks(60);
		run("stop");
		List<String> console = ((Sender) server.getConsoleSender()).messages;
		assertEquals("WildTP >> Saved: {Alice=298}", console.get(console.size() - 1));
		// The 298 seconds come back from Storage.yml as 4 min 58 sec.
		start();
		run("join Alice wildtp.wild", "chat Alice /wild");
		assertEquals("WildTP >> You can go into the wild again in 4 min, 58 sec", last("Alice"));
	}

	@Test
	public void eachPlayerGetsTheirOwnTeleportMessage() throws Exception {
		start(with(FIXED_SPOT, "teleport-delay", 1));
		run("join Alice wildtp.wild", "join Bob wildtp.wild", "move Bob 50 65 0", "chat Alice /wild", "chat Bob /wild");
		ticks(20);
		assertEquals("WildTP >> Teleported to x 100, y 64, z 200 in world, 222 blocks away", last("Alice"));
		// From x 50 the distance is about 206.2, shown as 206, so each message uses its own
		// player's start.
		assertEquals("WildTP >> Teleported to x 100, y 64, z 200 in world, 206 blocks away", last("Bob"));
		start(with(FIXED_SPOT, "teleport-delay", 0));
		// Carol's immediate sign teleport comes just before Dave's command, yet his message keeps
		// his own distance.
		run("join Carol wildtp.wild", "join Dave wildtp.wild", "move Dave 50 65 0", "sign 3 65 3 [Wild]", "click Carol 3 65 3 right", "chat Dave /wild");
		assertEquals("WildTP >> Teleported to x 100, y 64, z 200 in world, 206 blocks away", last("Dave"));
	}
}
