/*
 * Toggles, per player, a repeating action-bar display of the server's average milliseconds per
 * tick. Each call either finds and cancels the player's running task, or shows a reading at once
 * and schedules a task that refreshes it every second. The tasks map is the only state shared
 * between calls, and whether the player has an entry decides which branch runs. The reading and
 * its colour are computed the same way in the immediate send and in the scheduled task.
 */
package com.welroria.tpsbar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class mspt implements CommandExecutor {
    private final Plugin plugin;
    private final Map<Player, BukkitRunnable> tasks = new HashMap<>();

    public mspt(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be run by a player.");
            return true;
        }

        Player player = (Player) sender;
        // Removing first lets one step both test and clear the toggle state, so a cancelled task
        // is never left in the map.
        BukkitRunnable task = tasks.remove(player);

        if (task != null) {
            task.cancel();
            player.sendActionBar(ChatColor.YELLOW + "MSPT Bar disabled.");
            return true;
        }

        // Tick times are in nanoseconds; convert the average to milliseconds
        long[] last5SecTicks = plugin.getServer().getTickTimes();
        double avgMsptLast5Sec = Arrays.stream(last5SecTicks).average().orElse(0.0) / 1000000.0;

        String color5sec = "";
        if (avgMsptLast5Sec < 20.0) {
            color5sec = "§a";
        } else if (avgMsptLast5Sec > 20.0 && avgMsptLast5Sec < 51.0) {
            color5sec = "§e";
        } else if (avgMsptLast5Sec > 50.0) {
            color5sec = "§c";
        }
        player.sendActionBar("§8[§6⚡§8] §eMSPT: " + color5sec + String.format("%.1f", avgMsptLast5Sec) + "ms");

        task = new BukkitRunnable() {
            @Override
            public void run() {
                long[] last5SecTicks = plugin.getServer().getTickTimes();
                double avgMsptLast5Sec = Arrays.stream(last5SecTicks).average().orElse(0.0) / 1000000.0;

                String color5sec = "";
                if (avgMsptLast5Sec < 20.0) {
                    color5sec = "§a";
                } else if (avgMsptLast5Sec > 20.0 && avgMsptLast5Sec < 51.0) {
                    color5sec = "§e";
                } else if (avgMsptLast5Sec > 50.0) {
                    color5sec = "§c";
                }
                player.sendActionBar("§8[§6⚡§8] §eMSPT: " + color5sec + String.format("%.1f", avgMsptLast5Sec) + "ms");
            }
        };

        tasks.put(player, task);
        // Delay and period are 20 ticks each, so the first refresh comes about a second after the
        // immediate send above.
        task.runTaskTimer(plugin, 20, 20);

        player.sendMessage(ChatColor.YELLOW + "MSPT Bar enabled.");

        return true;
    }
}
