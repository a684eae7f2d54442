/*
 * Toggles, per player, a repeating action-bar line with the server's 1-, 5- and 15-minute
 * ticks-per-second averages. A call from a player with a running task cancels it and removes it
 * from the map; otherwise the line is sent at once and a task is scheduled to rebuild and resend
 * it every second. Each value is capped, trimmed to one or two decimals and prefixed with a colour
 * code by threshold, the same way in the immediate send and in the task.
 */
package com.welroria.tpsbar;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class tps implements CommandExecutor {
    private final Plugin plugin;
    private final Map<Player, BukkitRunnable> tasks = new HashMap<>();

    public tps(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be run by a player.");
            return true;
        }

        Player player = (Player) sender;
        // Removing the entry doubles as the toggle test: a non-null result means the bar was on
        // and is now being turned off.
        BukkitRunnable task = tasks.remove(player);

        if (task != null) {
            task.cancel();
            player.sendActionBar(ChatColor.YELLOW + "TpsBar disabled.");
            return true;
        }

        // The first three slots are read as the 1-, 5- and 15-minute averages, matching the labels
        // in the message below.
        double[] tps = plugin.getServer().getTPS();

        // Capping keeps the display at 20 at most, so a reading of 20.04 becomes 20.0, formats as
        // 20.00 and is trimmed to 20.0.
        double tps1 = Math.min(20.0, tps[0]);
        double tps5 = Math.min(20.0, tps[1]);
        double tps15 = Math.min(20.0, tps[2]);

        // Drop a trailing zero from the second decimal place
        String tps1Formatted = String.format("%.2f", tps1);
        // Only a zero in the last place is dropped: 19.50 becomes 19.5 and 19.47 stays, while
        // 18.00 shows as 18.0, not 18.
        if (tps1Formatted.endsWith("0")) {
            tps1Formatted = String.format("%.1f", tps1);
        }

        String tps5Formatted = String.format("%.2f", tps5);
        if (tps5Formatted.endsWith("0")) {
            tps5Formatted = String.format("%.1f", tps5);
        }

        String tps15Formatted = String.format("%.2f", tps15);
        if (tps15Formatted.endsWith("0")) {
            tps15Formatted = String.format("%.1f", tps15);
        }


        // Below 16 is red, 16 up to but not including 18 is yellow, and 18 or more is green, so
        // 17.99 is yellow.
        if (tps1 < 16.0) {
            tps1Formatted = "§c" + tps1Formatted;
        } else if (tps1 < 18.0) {
            tps1Formatted = "§e" + tps1Formatted;
        } else {
            tps1Formatted = "§a" + tps1Formatted;
        }

        if (tps5 < 16.0) {
            tps5Formatted = "§c" + tps5Formatted;
        } else if (tps5 < 18.0) {
            tps5Formatted = "§e" + tps5Formatted;
        } else {
            tps5Formatted = "§a" + tps5Formatted;
        }

        if (tps15 < 16.0) {
            tps15Formatted = "§c" + tps15Formatted;
        } else if (tps15 < 18.0) {
            tps15Formatted = "§e" + tps15Formatted;
        } else {
            tps15Formatted = "§a" + tps15Formatted;
        }

        // The formatted values already carry their colour codes, so the labels and separators here
        // only add the gray and gold framing.
        player.sendActionBar("§8[§6⚡§8] §e1M: " + tps1Formatted + " §8|  §8[§6⚡§8] §e5M: " + tps5Formatted + " §8|  §8[§6⚡§8] §e15M: " + tps15Formatted);

        // The task recomputes everything from a fresh read on each run rather than reusing the
        // values computed above.
        task = new BukkitRunnable() {
            @Override
            public void run() {
                double[] tps = plugin.getServer().getTPS();

                double tps1 = Math.min(20.0, tps[0]);
                double tps5 = Math.min(20.0, tps[1]);
                double tps15 = Math.min(20.0, tps[2]);

                String tps1Formatted = String.format("%.2f", tps1);
                if (tps1Formatted.endsWith("0")) {
                    tps1Formatted = String.format("%.1f", tps1);
                }

                String tps5Formatted = String.format("%.2f", tps5);
                if (tps5Formatted.endsWith("0")) {
                    tps5Formatted = String.format("%.1f", tps5);
                }

                String tps15Formatted = String.format("%.2f", tps15);
                if (tps15Formatted.endsWith("0")) {
                    tps15Formatted = String.format("%.1f", tps15);
                }


                if (tps1 < 16.0) {
                    tps1Formatted = "§c" + tps1Formatted;
                } else if (tps1 < 18.0) {
                    tps1Formatted = "§e" + tps1Formatted;
                } else {
                    tps1Formatted = "§a" + tps1Formatted;
                }

                if (tps5 < 16.0) {
                    tps5Formatted = "§c" + tps5Formatted;
                } else if (tps5 < 18.0) {
                    tps5Formatted = "§e" + tps5Formatted;
                } else {
                    tps5Formatted = "§a" + tps5Formatted;
                }

                if (tps15 < 16.0) {
                    tps15Formatted = "§c" + tps15Formatted;
                } else if (tps15 < 18.0) {
                    tps15Formatted = "§e" + tps15Formatted;
                } else {
                    tps15Formatted = "§a" + tps15Formatted;
                }

                player.sendActionBar("§8[§6⚡§8] §e1M: " + tps1Formatted + " §8|  §8[§6⚡§8] §e5M: " + tps5Formatted + " §8|  §8[§6⚡§8] §e15M: " + tps15Formatted);
            }
        };

        tasks.put(player, task);
        // A delay and period of 20 ticks each mean the first refresh follows the immediate send by
        // about one second.
        task.runTaskTimer(plugin, 20, 20);

        player.sendMessage(ChatColor.YELLOW + "TpsBar enabled.");

        return true;
    }
}
