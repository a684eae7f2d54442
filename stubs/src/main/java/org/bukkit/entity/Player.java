// Stand-in for Paper's Player: prints what it is shown, chat and action bar told apart.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + " chat] " + message);
    }

    public void sendActionBar(String message) {
        System.out.println("[" + name + " action bar] " + message);
    }
}
