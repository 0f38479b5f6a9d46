// Stand-in for a Minecraft server (none is served here): the host's part that Aconomy needs. It
// loads the plug-in that plugin.yml names and runs console lines.
package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, BukkitScheduler, PluginManager {
    public final JavaPlugin plugin;
    // What the console received, beside printing it
    public final List<String> console = new CopyOnWriteArrayList<>();
    // Console lines and plug-in tasks, run in turn on the server's main thread
    public final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    final Map<String, StandinPlayer> online = new ConcurrentHashMap<>();
    final Set<String> ops = ConcurrentHashMap.newKeySet();
    final Map<String, Map<String, Object>> permissions;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean running = true;
    private final CommandSender consoleSender = new CommandSender() {
        public void sendMessage(String message) {
            console.add(message);
            System.out.println("[Console] " + message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    // Loads and enables the plug-in, with its data folder plugins/<name>/ under root
    @SuppressWarnings("unchecked")
    public StandinServer(File root) throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", new HashMap<>());
        for(Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString().toLowerCase(), new PluginCommand());
        }
        Bukkit.setServer(this);
        plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(root, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer(new File("."));
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in, "UTF-8");
            while(in.hasNextLine()) {
                String line = in.nextLine();
                server.tasks.add(() -> server.console(line));
            }
            server.tasks.add(() -> server.console("stop"));
        });
        reader.setDaemon(true);
        reader.start();
        while(server.running) {
            try {
                server.tasks.take().run();
            }catch(RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // One console line: join NAME, quit NAME, op NAME, as NAME <command line>, stop, or a command
    public void console(String line) {
        String[] words = line.trim().split(" +");
        String name = words.length > 1 ? words[1] : "";
        switch(words[0]) {
            case "join":
                StandinPlayer player = new StandinPlayer(this, name);
                online.put(name.toLowerCase(), player);
                callEvent(new PlayerJoinEvent(player));
                break;
            case "quit":
                // Quitting only drops the player here; no PlayerQuitEvent is fired, as Bukkit
                // would.
                online.remove(name.toLowerCase());
                break;
            case "op":
                ops.add(name.toLowerCase());
                break;
            case "as":
                if(getPlayer(name) == null) System.out.println(name + " is not online");
                else dispatch(getPlayer(name), Arrays.copyOfRange(words, 2, words.length));
                break;
            case "stop":
                running = false;
                plugin.onDisable();
                break;
            default:
                dispatch(consoleSender, words);
        }
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0].toLowerCase());
        if(command == null) System.out.println("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // The event goes to every @EventHandler method that takes it
    private void callEvent(Object event) {
        for(Listener listener : listeners) {
            for(Method method : listener.getClass().getMethods()) {
                if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    }catch(ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Unlike Bukkit, which runs the task on the main thread at the next tick, this only queues
        // it; nothing runs it unless main's loop or a test takes it from tasks.
        tasks.add(task);
        return new BukkitTask() {};
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found here, while Bukkit's getPlayer also matches
        // an online player by name prefix.
        return online.get(name.toLowerCase());
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }
}
