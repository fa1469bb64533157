// Stand-in of a Bukkit server: loads plugin jars or class folders as a server does, runs their
// commands, events and tasks on one thread, 20 ticks a second, and takes typed console lines.
// A plugin named Factions (the stand-in of com.massivecraft) is there from the start.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import com.massivecraft.factions.entity.BoardColl;
import com.massivecraft.factions.entity.FactionColl;
import com.massivecraft.massivecore.ps.PS;

public class StandinServer implements Server, PluginManager {
	//The server and plugin whose main class is being made; JavaPlugin takes them
	public static StandinServer loading = null;
	public PluginDescriptionFile loadingDescription = null;
	public URLClassLoader loadingLoader = null;

	private final File root;
	private final Scheduler scheduler = new Scheduler();
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();
	private final Map<String, FlatWorld> worlds = new LinkedHashMap<String, FlatWorld>();
	private final Map<String, StandinPlayer> players = new LinkedHashMap<String, StandinPlayer>();
	private final Console console = new Console(this);
	private boolean running = true;

	private static class Console extends Sender implements ConsoleCommandSender {
		private Console(Server server) {
			super(server, "CONSOLE");
		}

		public boolean hasPermission(String name) {
			return true;
		}
	}

	//A command of plugin.yml; usage is sent when onCommand answers false
	private static class PluginCommand extends Command {
		private final JavaPlugin plugin;
		private final String usage;

		private PluginCommand(String name, JavaPlugin plugin, Map<String, Object> settings) {
			super(name);
			this.plugin = plugin;
			this.usage = settings != null && settings.get("usage") != null ? settings.get("usage").toString() : "/" + name;
		}
	}

	//A server whose plugins/ folder is under root
	public StandinServer(File root) {
		this.root = root;
		worlds.put("world", new FlatWorld("world"));
		worlds.put("world_nether", new FlatWorld("world_nether"));
		plugins.put("Factions", () -> "Factions");
		Bukkit.setServer(this);
	}

	public File getRoot() {
		return root;
	}

	//Loads a plugin jar or classes folder: plugin.yml, the main class, its commands, then onEnable
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException("No plugin.yml in " + file);
		}
		try (InputStream in = yml.openStream()) {
			loadingDescription = new PluginDescriptionFile(in);
		}
		loading = this;
		loadingLoader = loader;
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(loadingDescription.getMain()).getDeclaredConstructor().newInstance();
		plugins.put(plugin.getName(), plugin);
		for (Map.Entry<String, Map<String, Object>> entry : loadingDescription.getCommands().entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), plugin, entry.getValue());
			commands.put(entry.getKey().toLowerCase(Locale.ROOT), command);
			Object aliases = entry.getValue() == null ? null : entry.getValue().get("aliases");
			for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? Collections.emptyList() : Collections.singletonList(aliases)) {
				commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
			}
		}
		// onLoad is never called and depend or softdepend entries are not checked; Bukkit calls
		// onLoad before enabling and loads dependencies first.
		plugin.onEnable();
		System.out.println("[Server] Enabled " + plugin.getName() + " " + plugin.getDescription().getVersion());
		return plugin;
	}

	public PluginManager getPluginManager() {
		return this;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	//Each public @EventHandler method gets the events of the type it takes
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			// The priority and ignoreCancelled of @EventHandler and the plugin argument are
			// ignored, so handlers run in registration order; Bukkit sorts handlers by priority
			// and also takes non-public handler methods.
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.put(method, listener);
			}
		}
	}

	public void fire(Object event) throws Exception {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				// An exception from a handler leaves fire as InvocationTargetException and skips
				// the later handlers; Bukkit logs it and goes on to the rest.
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}

	//Runs a command as typed, with or without its slash
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
		PluginCommand command = commands.get(label.toLowerCase(Locale.ROOT));
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		}else if (!command.plugin.onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(command.usage.replace("<command>", label));
		}
	}

	public StandinPlayer player(String name) {
		StandinPlayer player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException("No player " + name);
		}
		return player;
	}

	public void tick() {
		scheduler.tick();
	}

	//onDisable of each plugin
	public void stop() {
		// Plugins are disabled in the order they were added; Bukkit disables them in reverse load
		// order.
		for (Plugin plugin : plugins.values()) {
			if (plugin instanceof JavaPlugin) {
				((JavaPlugin) plugin).onDisable();
			}
		}
		running = false;
	}

	//Runs one console line; see the README for the lines
	public void console(String line) throws Exception {
		String[] w = line.trim().split(" +");
		FlatWorld world = worlds.get("world");
		switch (w[0]) {
		case "join":
			players.put(w[1], new StandinPlayer(this, w[1], new Location(world, 0.5, 65, 0.5), Arrays.asList(w).subList(2, w.length)));
			break;
		case "chat":
			dispatch(player(w[1]), rest(w, 2));
			break;
		case "move":
			StandinPlayer mover = player(w[1]);
			Location to = new Location(mover.getWorld(), number(w[2]), number(w[3]), number(w[4]));
			fire(new PlayerMoveEvent(mover, mover.getLocation(), to));
			mover.teleport(to);
			break;
		case "block":
			world.setType((int) number(w[1]), (int) number(w[2]), (int) number(w[3]), Material.valueOf(w[4].toUpperCase(Locale.ROOT)));
			break;
		case "sign":
			world.setSign((int) number(w[1]), (int) number(w[2]), (int) number(w[3]), rest(w, 4));
			break;
		case "click":
			Action action = w[5].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK;
			fire(new PlayerInteractEvent(player(w[1]), action, world.getBlockAt((int) number(w[2]), (int) number(w[3]), (int) number(w[4]))));
			break;
		case "where":
			Location at = player(w[1]).getLocation();
			System.out.println(String.format(Locale.ROOT, "[Server] %s is in %s at %.2f %.2f %.2f", w[1], at.getWorld().getName(), at.getX(), at.getY(), at.getZ()));
			break;
		case "claim":
			FactionColl factions = FactionColl.get();
			PS chunk = PS.valueOf(new Location(world, number(w[1]) * 16, 0, number(w[2]) * 16));
			BoardColl.get().setFactionAt(chunk, w[3].equals("safezone") ? factions.getSafezone() : w[3].equals("warzone") ? factions.getWarzone() : factions.getNone());
			break;
		case "stop":
			stop();
			break;
		default:
			dispatch(console, line);
		}
	}

	private static String rest(String[] words, int from) {
		return String.join(" ", Arrays.copyOfRange(words, from, words.length));
	}

	private static double number(String text) {
		return Double.parseDouble(text);
	}

	//java -jar standin-server.jar PLUGIN_JAR...: console lines from standard input, its end acts as stop
	public static void main(String[] args) throws Exception {
		StandinServer server = new StandinServer(new File("."));
		for (String arg : args) {
			server.load(new File(arg));
		}
		final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long next = System.currentTimeMillis();
		while (server.running) {
			String line = lines.poll(Math.max(0, next - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			if (line != null && !line.trim().isEmpty()) {
				try {
					server.console(line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (System.currentTimeMillis() >= next) {
				server.tick();
				next += 50;
			}
		}
	}
}
