// Stand-in for a Minecraft server (none can be had here): loads plug-ins from plugin.yml, holds the
// worlds, players and entities, dispatches commands and events, and runs the scheduler by ticks.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.lumine.mythic.bukkit.MythicBukkit;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements PluginManager, BukkitScheduler {
    private static StandInServer current;

    public final File folder;
    public final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
    public final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    public final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    public final Map<String, PluginCommand> commands = new HashMap<>();
    public final List<StandInBossBar> bars = new ArrayList<>();
    /** Every line shown to a person, colour codes stripped, in order. */
    public final List<String> output = new ArrayList<>();
    public final CommandSender console = new Console();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long ticks;
    int nextEntityNumber = 1;

    private StandInServer(File folder) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new StandInWorld(this, name));
    }

    /** Starts a server in the given folder; it becomes the one that Bukkit answers for. */
    public static StandInServer start(File folder) {
        current = new StandInServer(folder);
        new File(folder, "plugins").mkdirs();
        return current;
    }

    public static StandInServer get() { return current; }

    public void print(String line) {
        line = ChatColor.stripColor(line);
        output.add(line);
        System.out.println(line);
    }

    public static Logger logger(String name) {
        Logger logger = new Logger(name, null) {};
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                current.print("[" + name + "] " + (record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ") + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace();
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, as a server loads a jar. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("no plugin.yml");
            yml = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor().newInstance();
        if (yml.get("commands") instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                List<String> aliases = new ArrayList<>();
                Object value = e.getValue() instanceof Map<?, ?> c ? c.get("aliases") : null;
                if (value instanceof List<?> list) for (Object alias : list) aliases.add(String.valueOf(alias));
                else if (value != null) aliases.add(String.valueOf(value));
                PluginCommand command = new PluginCommand(String.valueOf(e.getKey()));
                commands.put(command.getName(), command);
                for (String alias : aliases) commands.putIfAbsent(alias, command);
            }
        }
        if (yml.get("permissions") instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object def = e.getValue() instanceof Map<?, ?> p ? p.get("default") : null;
                permissionDefaults.put(String.valueOf(e.getKey()), String.valueOf(def));
            }
        }
        // The plug-in is enabled as soon as it loads, with no onLoad call and no ordering by
        // dependencies, unlike Bukkit.
        return enable(plugin, String.valueOf(yml.get("name")), loader);
    }

    /** Loads a plug-in jar, as the server does with each jar in plugins/. */
    public JavaPlugin load(File jar) throws Exception {
        return load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
    }

    /** Loads the MythicMobs stand-in, which reads plugins/MythicMobs/Mobs/*.yml. */
    public JavaPlugin loadMythicMobs() {
        return enable(new MythicBukkit(), "MythicMobs", MythicBukkit.class.getClassLoader());
    }

    private JavaPlugin enable(JavaPlugin plugin, String name, ClassLoader loader) {
        plugin.init(name, new File(folder, "plugins/" + name), loader);
        plugins.put(name, plugin);
        print("[Server] Enabling " + name);
        try {
            plugin.onEnable();
        } catch (RuntimeException | Error ex) {
            ex.printStackTrace();
            print("[Server] Error occurred while enabling " + name + ": " + ex);
            plugins.remove(name);
            plugin.onDisable();
        }
        return plugin;
    }

    /** Disables the plug-ins, last loaded first, then drops their listeners and tasks, as a server stop does. */
    public void stop() {
        List<String> names = new ArrayList<>(plugins.keySet());
        for (int i = names.size() - 1; i >= 0; i--) {
            print("[Server] Disabling " + names.get(i));
            plugins.remove(names.get(i)).onDisable();
        }
        handlers.clear();
        tasks.clear();
    }

    @Override public boolean isPluginEnabled(String name) { return plugins.containsKey(name); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            // Priority and ignoreCancelled are ignored here: handlers run in the order registered
            // and still get cancelled events, unlike Bukkit, which sorts by priority and skips
            // cancelled events for handlers that ask to.
            if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Object[]{listener, method});
        }
    }

    /** Calls every handler whose parameter takes the event. */
    @Override
    public void callEvent(Event event) {
        for (Object[] handler : handlers) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[0], event);
            } catch (IllegalAccessException | InvocationTargetException ex) {
                Throwable cause = ex instanceof InvocationTargetException ite ? ite.getCause() : ex;
                cause.printStackTrace();
                print("[Server] Could not pass " + event.getClass().getSimpleName() + ": " + cause);
            }
        }
    }

    /**
     * Ops get every permission and non-ops only those whose plugin.yml default is true; in Bukkit
     * a default of false is denied to ops too, and a default of not op grants it to non-ops.
     */
    boolean hasPermission(boolean op, String name) { return op || "true".equals(permissionDefaults.get(name)); }

    /** Runs a command line such as "/ehd list" for the sender; false when no command has that name. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** The tab completions for a partly typed command line; a trailing space starts a new argument. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A player joins at the spawn of world. */
    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(this, name, op, new Location(worlds.get("world"), 0.5, 64, 0.5, 0, 0));
        // No PlayerJoinEvent is fired here, unlike a Bukkit server, where listeners see each join.
        players.put(player.getUniqueId(), player);
        print("[Server] " + name + " joined the game" + (op ? " (op)" : ""));
        return player;
    }

    public StandInPlayer player(String name) {
        for (StandInPlayer player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** One server tick: every task that is due runs, in the order it was scheduled. */
    public void tick() {
        ticks++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.at > ticks) continue;
            if (task.period > 0) task.at += task.period;
            else tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                print("[Server] Task threw " + ex);
            }
        }
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // A delay below 1 waits one tick, as in Bukkit, but a period of 0 or less runs the task
        // only once, whereas Bukkit repeats a timer of period 0 every tick.
        Task task = new Task(runnable, ticks + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static final class Task implements BukkitTask {
        final Runnable runnable;
        long at;
        final long period;
        Task(Runnable runnable, long at, long period) { this.runnable = runnable; this.at = at; this.period = period; }
    }

    /** The server console: every permission, messages printed. */
    private final class Console implements CommandSender {
        @Override public void sendMessage(String message) { print("[Console] " + message); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    }
}
