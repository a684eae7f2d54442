/*
 * Plugin entry point that, when enabled, attaches the executors for the tpsbar and msptbar
 * commands.
 */
package com.welroria.tpsbar;

import org.bukkit.plugin.java.JavaPlugin;

public final class main extends JavaPlugin {
    @Override
    public void onEnable() {
        getCommand("tpsbar").setExecutor(new tps(this));
        getCommand("msptbar").setExecutor(new mspt(this));
    }
    @Override
    public void onDisable() {
    }
}
