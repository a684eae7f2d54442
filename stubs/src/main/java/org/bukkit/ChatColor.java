// Stand-in for Paper's ChatColor: only the colour the plug-in uses.
package org.bukkit;

public final class ChatColor {
    /**
     * A String in this stub, unlike Paper, where ChatColor is an enum.
     */
    public static final String YELLOW = "§e";
}
