/*
 * Loads the plug-in with the one-wave crypt dungeon and MythicMobs, then checks that the console's
 * list command reports that dungeon.
 */
package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PluginLoadTest extends ServerHarness {
    @Test
    void listShowsLoadedDungeons() throws Exception {
        start(CRYPT, true);
        assertTrue(server.isPluginEnabled("BraneZaDungeon"));
        int from = server.output.size();
        server.dispatch(server.console, "/ehd list");
        assertSaid(from, "crypt (Crypt, 1 wave)");
    }
}
