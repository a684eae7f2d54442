/*
 * Tests the plug-in's tpsbar and msptbar commands by loading it from the compiled classes into the
 * stub server. They send commands as players or as the console, advance time by calling tick by
 * hand, and read back what was printed. Every player message and action bar goes to standard
 * output, which each test redirects into a buffer. shown() then drains that buffer between
 * assertions.
 */
package com.welroria.tpsbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TpsBarTest {
    /**
     * Each average reads 20.0 because the stub reports 20.0 until two ticks have run.
     */
    private static final String TPS_BAR = "[Steve action bar] §8[§6⚡§8] §e1M: §a20.0 §8|  §8[§6⚡§8] §e5M: §a20.0 §8|  §8[§6⚡§8] §e15M: §a20.0\n";

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Server server = new Server();
    private final Player steve = new Player("Steve");
    private final Player alex = new Player("Alex");
    private JavaPlugin plugin;

    @BeforeEach
    void load() throws Exception {
        // Player prints with System.out, so this redirect is what lets the assertions see what
        // players are shown. Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Needs plugin.yml and the compiled plug-in in target/classes, so the main classes must be
        // built before the tests run.
        plugin = server.load("target/classes");
    }

    /**
     * Each tick runs synchronously on the test thread, so a timer's output is in the buffer as
     * soon as this returns.
     */
    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    private String shown() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Clearing the buffer makes each shown() call return only what was printed since the
        // previous call.
        out.reset();
        return text;
    }

    @Test
    void tpsbarShowsTheBarEverySecondUntilTypedAgain() {
        server.dispatch(steve, "tpsbar");
        assertEquals(TPS_BAR + "[Steve chat] §eTpsBar enabled.\n", shown());
        // A second player's bar leaves the first one's running
        server.dispatch(alex, "tpsbar");
        server.dispatch(alex, "tpsbar");
        // Alex's second tpsbar turns his bar off, and that notice goes to the action bar rather
        // than chat.
        assertEquals(TPS_BAR.replace("Steve", "Alex") + "[Alex chat] §eTpsBar enabled.\n[Alex action bar] §eTpsBar disabled.\n", shown());
        // Nineteen ticks print nothing, so the bar repeats every 20 ticks rather than every tick.
        ticks(19);
        assertEquals("", shown());
        ticks(1);
        // Only Steve's bar appears, which shows that Alex's timer stopped without affecting
        // Steve's.
        assertEquals(TPS_BAR, shown());
        server.dispatch(steve, "tpsbar");
        // A full 20 ticks after disabling lets a still-running timer fire, so any leftover bar
        // would show up here.
        ticks(20);
        assertEquals("[Steve action bar] §eTpsBar disabled.\n", shown());
    }

    @Test
    void msptbarShowsTheBarEverySecondUntilTypedAgain() {
        server.dispatch(steve, "msptbar");
        // No tick has run yet and getTickTimes is empty, so the bar shows 0.0ms.
        assertEquals("[Steve action bar] §8[§6⚡§8] §eMSPT: §a0.0ms\n[Steve chat] §eMSPT Bar enabled.\n", shown());
        server.dispatch(alex, "msptbar");
        server.dispatch(alex, "msptbar");
        assertTrue(shown().endsWith("[Alex chat] §eMSPT Bar enabled.\n[Alex action bar] §eMSPT Bar disabled.\n"));
        ticks(19);
        assertEquals("", shown());
        ticks(1);
        // The value depends on measured time, so only its format is checked: digits, one decimal
        // and "ms".
        assertTrue(shown().matches("\\[Steve action bar\\] §8\\[§6⚡§8\\] §eMSPT: §a\\d+\\.\\dms\n"));
        server.dispatch(steve, "msptbar");
        ticks(20);
        assertEquals("[Steve action bar] §eMSPT Bar disabled.\n", shown());
    }

    @Test
    void consoleIsRefused() {
        // The console prints with no prefix, so its refusals appear as bare lines.
        CommandSender console = System.out::println;
        server.dispatch(console, "tpsbar");
        server.dispatch(console, "msptbar");
        assertEquals("This command can only be run by a player.\n".repeat(2), shown());
    }

    @Test
    void slowTicksTurnBothBarsRed() {
        // Sleeping 70 ms in every tick makes each tick take over 50 ms. Tick starts are then at
        // least 70 ms apart, so the TPS is at most 1e9/70e6 ≈ 14.3 and the MSPT is at least 70.
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(70);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }.runTaskTimer(plugin, 1, 1);
        server.dispatch(steve, "tpsbar");
        server.dispatch(steve, "msptbar");
        // Discards the enable messages so that only the bars printed by the ticks remain.
        shown();
        ticks(20);
        // Matches the red colour code followed by a number with one or two decimals.
        String tps = "§c\\d+\\.\\d\\d?";
        assertTrue(shown().matches("\\[Steve action bar\\] §8\\[§6⚡§8\\] §e1M: " + tps + " §8\\|  §8\\[§6⚡§8\\] §e5M: " + tps
                + " §8\\|  §8\\[§6⚡§8\\] §e15M: " + tps + "\n\\[Steve action bar\\] §8\\[§6⚡§8\\] §eMSPT: §c\\d+\\.\\dms\n"));
    }
}
