// Stand-in for Paper's BukkitRunnable: a timer the stand-in server runs on its ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private long wait;
    private long period;
    private boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        plugin.getServer().schedule(this);
    }

    /**
     * Never throws in this stub, unlike Bukkit, which throws when the task was not scheduled.
     */
    public void cancel() {
        cancelled = true;
    }

    // Called once a tick; false once cancelled
    public boolean tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
        return !cancelled;
    }
}
