package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server in a temporary folder and loads the plug-in from its plugin.yml, as
 * the console does.
 */
abstract class ServerHarness {
    static final String MOBS = "Knight: {Type: ZOMBIE, Display: '&cKnight', Health: 40}\nBoss: {Type: WITHER_SKELETON, Display: Boss, Health: 100}\n";
    @TempDir File dir;
    StandInServer server;
    BraneZaDungeonPlugin plugin;

    /** Starts with the given dungeons.yml (null for none), MythicMobs loaded when withMythic. */
    StandInServer start(String dungeons, boolean withMythic) throws Exception {
        server = StandInServer.start(dir);
        if (dungeons != null) write("plugins/BraneZaDungeon/dungeons.yml", dungeons);
        if (withMythic) {
            write("plugins/MythicMobs/Mobs/mobs.yml", MOBS);
            server.loadMythicMobs();
        }
        plugin = (BraneZaDungeonPlugin) server.load(getClass().getClassLoader());
        return server;
    }

    StandInServer start() throws Exception { return start(null, true); }

    void write(String path, String text) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    String read(String path) throws IOException { return Files.readString(new File(dir, path).toPath()); }

    @AfterEach
    void stop() { if (server != null) server.stop(); }

    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** Output lines from the given run on; the test asserts one of them contains the text. */
    void assertSaid(int from, String text) {
        List<String> lines = server.output.subList(from, server.output.size());
        assertTrue(lines.stream().anyMatch(l -> l.contains(text)), "no line with \"" + text + "\" in " + lines);
    }

    StandInPlayer admin() { return server.join("Admin", true); }

    void click(StandInPlayer player, int slot) { player.click(slot, ClickType.LEFT); ticks(1); }

    /** Answers the open anvil prompt: types the text and takes the result. */
    void answer(StandInPlayer player, String text) { player.type(text); click(player, 2); }

    /** A dungeon "crypt" in world with one wave: trigger 10..12, chest at 20,64,0, one Knight at 11,64,0. */
    static final String CRYPT = """
            dungeons:
              crypt:
                name: Crypt
                world: world
                start: {world: world, x: 0.5, y: 64, z: 0.5}
                exit: {world: world, x: 5.5, y: 64, z: 5.5}
                waves:
                  '1':
                    trigger: {world: world, min-x: 10, min-y: 60, min-z: -2, max-x: 12, max-y: 70, max-z: 2}
                    chest: {world: world, x: 20, y: 64, z: 0}
                    chest-open-seconds: 5
                    spawns:
                      a: {location: {world: world, x: 11.5, y: 64, z: 0.5}, mythic-mob: Knight}
                    gates:
                      g: {region: {world: world, min-x: 13, min-y: 64, min-z: 0, max-x: 13, max-y: 65, max-z: 0}}
            """;
}
