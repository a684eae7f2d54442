// Stand-in for Paper's JavaPlugin: the stand-in server hands it its server and commands.
package org.bukkit.plugin.java;

import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private Map<String, Command> commands;

    public void enable(Server server, Map<String, Command> commands) {
        this.server = server;
        this.commands = commands;
        onEnable();
    }

    @Override
    public Server getServer() {
        return server;
    }

    /**
     * Returns a plain Command, where Bukkit's JavaPlugin returns a PluginCommand.
     */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
