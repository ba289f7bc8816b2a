// Stand-in for a Minecraft server running Bukkit, not the real thing: one world named "world" that keeps the blocks
// put into it, one player, and a console that turns typed lines into their events (see README.md). The thread that
// starts it is the server thread: it alone may change blocks, and it runs the scheduled tasks when their time comes.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.weather.LightningStrikeEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server, PluginManager, BukkitScheduler {
	static Thread serverThread;
	public final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<Runnable, Long> tasks = new LinkedHashMap<Runnable, Long>(); // task -> when it is due, in ms
	private final StandInWorld world = new StandInWorld();
	private JavaPlugin plugin;
	private int taskCount;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
		ConsoleServer server = new ConsoleServer();
		server.start();
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		String line;
		while ((line = lines.poll(50, TimeUnit.MILLISECONDS)) == null || !line.trim().equals("stop")) {
			try {
				server.tick();
				if (line != null) {
					server.command(line);
				}
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
		server.stop();
	}

	/** Makes plugins/ here, creates the plug-in named by plugin.yml's main and enables it. */
	public void start() throws Exception {
		new File("plugins").mkdirs();
		serverThread = Thread.currentThread();
		Bukkit.server = this;
		JavaPlugin.loadingServer = this;
		JavaPlugin.loadingDescription = new PluginDescriptionFile(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(JavaPlugin.loadingDescription.getMain()).newInstance();
		plugin.onEnable();
	}

	public void stop() {
		// Only calls onDisable, so pending tasks and registered listeners stay. Bukkit, on
		// disabling a plug-in, cancels its tasks and unregisters its listeners.
		plugin.onDisable();
	}

	/** Runs the tasks whose time has come, as a server's tick does. */
	public void tick() {
		for (Runnable task : new ArrayList<Runnable>(tasks.keySet())) {
			if (tasks.get(task) <= System.currentTimeMillis()) {
				tasks.remove(task);
				task.run();
			}
		}
	}

	/** Carries out one console line. */
	public void command(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		if (w[0].isEmpty()) {
			return;
		}
		if (w[0].equals("wait")) {
			for (long end = System.currentTimeMillis() + Long.parseLong(w[1]); System.currentTimeMillis() < end; tick()) {
				Thread.sleep(10);
			}
			return;
		}
		StandInBlock block = world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		if (w[0].equals("block")) {
			block.set(Material.valueOf(w[4]), w.length > 5 ? Byte.parseByte(w[5]) : 0);
		} else if (w[0].equals("sign")) {
			block.set(Material.WALL_SIGN, Byte.parseByte(w[4]));
			Set<String> permissions = w.length > 6 && w[6].equals("op")
					? Collections.singleton("AHLightningConductor.CanCreateConductor") : Collections.<String>emptySet();
			SignChangeEvent event = new SignChangeEvent(block, new StandInPlayer(permissions), new String[] {"", w[5], "", ""});
			callEvent(event);
			System.out.println(event.isCancelled() ? "sign change cancelled" : "sign: " + event.getLine(0) + " / " + event.getLine(1));
		} else if (w[0].equals("break")) {
			callEvent(new BlockBreakEvent(block, new StandInPlayer(Collections.<String>emptySet())));
			block.set(Material.AIR, (byte) 0);
		} else if (w[0].equals("strike")) {
			Bolt bolt = new Bolt(block.getLocation());
			callEvent(new LightningStrikeEvent(world, bolt));
			System.out.println("lightning at " + whole(bolt.location.getX()) + " " + whole(bolt.location.getY()) + " " + whole(bolt.location.getZ()));
		} else if (w[0].equals("look")) {
			System.out.println(block.getType() + " " + block.getData());
		} else {
			System.out.println("unknown command: " + w[0]);
		}
	}

	private static String whole(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	/** Hands the event to each registered listener's @EventHandler methods whose parameter type it fits. */
	public void callEvent(Object event) throws Exception {
		// Handlers run in listener registration order with priority ignored, and an exception from
		// one propagates wrapped in InvocationTargetException. Bukkit orders handlers by priority
		// and logs a failing handler, then goes on to the rest.
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugin.getDescription().getName().equals(name) ? plugin : null;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		// Unlike Bukkit, which counts server ticks, the delay becomes wall-clock time at 50 ms a
		// tick: a delay of 20 is due 1000 ms on, and the task runs only when tick() is called.
		// Tasks are keyed by the Runnable, so scheduling the same one twice keeps only the later
		// time, where Bukkit runs both.
		tasks.put(task, System.currentTimeMillis() + delay * 50);
		return ++taskCount;
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public World getWorld(String name) {
		// This server has only the one world, so a name such as world_nether gives null here even
		// where a real server has that world.
		return world.getName().equals(name) ? world : null;
	}

	static class StandInWorld implements World {
		private final ConcurrentHashMap<String, StandInBlock> blocks = new ConcurrentHashMap<String, StandInBlock>();

		@Override
		public String getName() {
			return "world";
		}

		@Override
		public StandInBlock getBlockAt(int x, int y, int z) {
			return blocks.computeIfAbsent(x + " " + y + " " + z, key -> new StandInBlock(this, x, y, z));
		}

		@Override
		public Block getBlockAt(Location l) {
			return getBlockAt((int) Math.floor(l.getX()), (int) Math.floor(l.getY()), (int) Math.floor(l.getZ()));
		}
	}

	static class StandInBlock implements Block {
		private final World world;
		private final int x, y, z;
		private volatile Material type = Material.AIR;
		private volatile byte data;

		StandInBlock(World world, int x, int y, int z) {
			this.world = world;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		void set(Material type, byte data) {
			this.type = type;
			this.data = data;
		}

		@Override
		public World getWorld() {
			return world;
		}

		@Override
		public int getX() {
			return x;
		}

		@Override
		public int getY() {
			return y;
		}

		@Override
		public int getZ() {
			return z;
		}

		@Override
		public Location getLocation() {
			return new Location(world, x, y, z);
		}

		@Override
		public Material getType() {
			return type;
		}

		@Override
		public byte getData() {
			return data;
		}

		@Override
		public void setData(byte data) {
			if (Thread.currentThread() != serverThread) {
				throw new IllegalStateException("a block is changed off the server thread");
			}
			this.data = data;
		}

		@Override
		public BlockState getState() {
			return type == Material.SIGN_POST || type == Material.WALL_SIGN ? new SignState(this) : new State(this);
		}
	}

	static class State implements BlockState {
		private final Block block;
		private final byte data;

		State(Block block) {
			this.block = block;
			this.data = block.getData();
		}

		@Override
		public Block getBlock() {
			return block;
		}

		@Override
		public World getWorld() {
			return block.getWorld();
		}

		@Override
		public byte getRawData() {
			return data;
		}
	}

	static class SignState extends State implements Sign {
		SignState(Block block) {
			super(block);
		}
	}

	static class StandInPlayer implements Player {
		private final Set<String> permissions;

		StandInPlayer(Set<String> permissions) {
			this.permissions = permissions;
		}

		@Override
		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("player: " + message);
		}
	}

	static class Bolt implements LightningStrike {
		private Location location;

		Bolt(Location location) {
			this.location = location;
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public boolean teleport(Location location) {
			this.location = location;
			return true;
		}
	}
}
