// Stand-in for Paper's server: loads one plug-in, ticks it and runs the commands typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface implemented by the server. Here it is a class that runs the
 * ticks, timers and commands itself.
 */
public class Server {
    private static final long MINUTE = 60_000_000_000L;

    private final Map<String, Command> commands = new HashMap<>();
    private final List<BukkitRunnable> timers = new ArrayList<>();
    private final ArrayDeque<Long> tickStarts = new ArrayDeque<>();
    private final ArrayDeque<Long> tickTimes = new ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = server.load(args[0]);
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        Player player = new Player("Steve");
        CommandSender console = System.out::println;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("/")) {
                server.dispatch(player, line.substring(1));
            } else {
                server.dispatch(console, line);
            }
        }
        ticker.shutdown();
        plugin.onDisable();
    }

    // Loads the plug-in from a jar or folder holding plugin.yml
    @SuppressWarnings("unchecked")
    public JavaPlugin load(String path) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {new File(path).toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new Command());
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.enable(this, commands);
        return plugin;
    }

    public synchronized void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public synchronized void schedule(BukkitRunnable timer) {
        timers.add(timer);
    }

    /**
     * A tick here only runs the scheduled timers. On a real server a tick covers all of the
     * server's work, so getTickTimes here measures timer run time only.
     */
    public synchronized void tick() {
        long start = System.nanoTime();
        tickStarts.add(start);
        while (start - tickStarts.peekFirst() > 15 * MINUTE) {
            tickStarts.removeFirst();
        }
        timers.removeIf(timer -> !timer.tick());
        tickTimes.add(System.nanoTime() - start);
        if (tickTimes.size() > 100) {
            tickTimes.removeFirst();
        }
    }

    public synchronized double[] getTPS() {
        return new double[] {tps(1), tps(5), tps(15)};
    }

    // Ticks a second over the last minutes given, or over all ticks where fewer have run
    private double tps(int minutes) {
        if (tickStarts.size() < 2) {
            return 20.0;
        }
        long last = tickStarts.peekLast();
        long[] starts = tickStarts.stream().mapToLong(Long::longValue).filter(t -> last - t <= minutes * MINUTE).toArray();
        return (starts.length - 1) * 1e9 / (last - starts[0]);
    }

    public synchronized long[] getTickTimes() {
        return tickTimes.stream().mapToLong(Long::longValue).toArray();
    }
}
