/*
 * Exercises the /ehd command end to end on the harness server. Each test starts the plugin from a
 * dungeons.yml text and dispatches commands as the console, an admin or a guest. It then checks
 * chat lines, blocks, entities and the files the plugin writes. Every chat line goes into one
 * growing list, prefixed with the receiver's name. Tests note the list's size in from before an
 * action, so later checks can start at that point.
 */
package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;

final class CommandTest extends ServerHarness {
    /**
     * TWO adds a dungeon that has a name and a world but no start, used for the join error and for
     * listing two ids. MAIN is the line written when the admin menu opens.
     */
    static final String TWO = CRYPT + "  bare: {name: Bare, world: world}\n", DATA = "plugins/BraneZaDungeon/", MAIN = "opens \"BraneZaDungeon • Admin\"";

    @Test
    void startAndStop() throws Exception {
        // The boolean sets whether MythicMobs counts as enabled, which decides between the
        // connected and the not-connected startup line.
        start(CRYPT, true);
        assertTrue(read(DATA + "config.yml").contains("max-gate-blocks"));
        assertSaid(0, "MythicMobs: terhubung");
        // The locked wave chest gets two armour-stand holograms, one for each text line.
        assertEquals(List.of("CHEST TERKUNCI", "Selesaikan wave untuk membuka"), names(EntityType.ARMOR_STAND));
        // Only start matches the prefix st.
        assertEquals(List.of("start"), server.complete(server.console, "/ehd st"));
        server.dispatch(server.console, "/ehd start crypt");
        StandInPlayer a = admin();
        // A hit of 5 on the Knight leaves it at 35 of 40, and the boss bar shows both the current
        // and the maximum health.
        a.hit((StandInEntity.Living) server.entities.values().stream().filter(e -> e.getType() == EntityType.ZOMBIE).findFirst().get(), 5);
        int from = server.output.size();
        ticks(10);
        assertSaid(from, "[Admin] boss bar: Knight • 35/40");
        // The file is deleted before shutdown and no file text is given to the next start. The two
        // holograms after the restart therefore show that the dungeon was written again during
        // stop.
        new File(dir, DATA + "dungeons.yml").delete();
        server.stop();
        assertSaid(from, "[Admin] boss bar gone");
        // Stopping removes every spawned entity and boss bar.
        assertTrue(server.entities.isEmpty() && server.bars.isEmpty());
        start(null, false);
        assertSaid(0, "MythicMobs: TIDAK TERHUBUNG");
        assertEquals(2, names(EntityType.ARMOR_STAND).size());
    }

    @Test
    void helpAndMainMenu() throws Exception {
        start(CRYPT, true);
        server.dispatch(admin(), "/ehd");
        assertSaid(0, "[Admin] " + MAIN);
        int from = server.output.size();
        // A guest and the console both get help, the guest from a bare /ehd and the console from
        // an unknown subcommand. The guest's help leaves out the admin commands.
        server.dispatch(server.join("Guest", false), "/ehd");
        server.dispatch(server.console, "/ehd what");
        String out = out(from);
        assertTrue(out.contains("[Guest] [EHD] /ehd join <id> - masuk dungeon") && out.contains("[Guest] /ehd list - daftar dungeon"), out);
        assertFalse(out.contains("[Guest] /ehd admin"), out);
        assertTrue(out.contains("[Console] [EHD] /ehd join") && out.contains("[Console] /ehd reload - reload plugin"), out);
    }

    @Test
    void joinTeleportsAndRegisters() throws Exception {
        start(TWO, true);
        StandInPlayer g = server.join("Guest", false);
        server.dispatch(g, "/ehd join crypt");
        assertSaid(0, "[Guest] teleported to world 0.5,64.0,0.5");
        assertSaid(0, "[Guest] [EHD] Teleport ke Crypt.");
        // The admin stepping into the trigger starts wave 1, and the registered guest is told as
        // well. The start is announced to registered players, not only to the one who entered.
        admin().move(new Location(server.worlds.get("world"), 11, 64, 0, 0, 0));
        assertSaid(0, "[Guest] [EHD] Wave 1 telah dimulai!");
        server.dispatch(server.console, "/ehd join crypt");
        assertSaid(0, "[Console] [EHD] Hanya pemain.");
        server.dispatch(g, "/ehd join");
        assertSaid(0, "[Guest] [EHD] Gunakan /ehd join <dungeon>");
        server.dispatch(g, "/ehd join nope");
        assertSaid(0, "[Guest] [EHD] Dungeon tidak ditemukan.");
        // bare has no start location, so joining it fails.
        server.dispatch(g, "/ehd join bare");
        assertSaid(0, "[Guest] [EHD] Titik mulai belum diatur");
    }

    @Test
    void leaveTeleportsToExit() throws Exception {
        start(CRYPT, true);
        StandInPlayer g = server.join("Guest", false);
        server.dispatch(g, "/ehd join crypt");
        int from = server.output.size();
        server.dispatch(g, "/ehd leave");
        // The exit is block 5,64,5, and teleports land on the block centre, 5.5.
        assertSaid(from, "[Guest] teleported to world 5.5,64.0,5.5");
        assertSaid(from, "[Guest] [EHD] Kamu keluar dari dungeon.");
        server.dispatch(g, "/ehd leave");
        assertSaid(from, "[Guest] [EHD] Kamu tidak sedang terdaftar di dungeon.");
    }

    @Test
    void resetClearsTheDungeon() throws Exception {
        start(CRYPT, true);
        // These are the crypt's wave chest and gate positions.
        Block chest = block(20, 64, 0), gate = block(13, 65, 0);
        chest.setType(Material.CHEST);
        Inventory inside = ((Chest) chest.getState()).getBlockInventory();
        server.dispatch(server.console, "/ehd start crypt");
        StandInPlayer g = server.join("Guest", false);
        server.dispatch(g, "/ehd join crypt");
        // The chest gets an item and the gate is opened, so the reset has something to undo.
        inside.setItem(0, new ItemStack(Material.DIAMOND));
        gate.setType(Material.AIR);
        assertEquals(List.of("Knight"), names(EntityType.ZOMBIE));
        int from = server.output.size();
        server.dispatch(server.console, "/ehd reset crypt");
        assertSaid(from, "[Console] [EHD] Dungeon direset.");
        assertEquals(List.of(), names(EntityType.ZOMBIE));
        assertEquals(Material.IRON_BARS, gate.getType());
        assertNull(inside.getItem(0));
        // An unknown id prints the usage line, not a not-found message.
        server.dispatch(server.console, "/ehd reset nope");
        assertSaid(from, "[Console] [EHD] Gunakan /ehd reset <dungeon>");
        // The registered guest is told to enter the wave 1 trigger again.
        assertSaid(from, "[Guest] [EHD] Dungeon direset. Masuki area trigger Wave 1");
    }

    @Test
    void consoleStartsAWave() throws Exception {
        start(CRYPT, true);
        server.dispatch(server.console, "/ehd start crypt 1");
        // Two starts still leave a single Knight, and the gate block is closed with iron bars.
        server.dispatch(server.console, "/ehd start crypt");
        assertSaid(0, "[Console] [EHD] Wave dimulai untuk testing.");
        assertEquals(List.of("Knight"), names(EntityType.ZOMBIE));
        assertEquals(Material.IRON_BARS, block(13, 64, 0).getType());
        int from = server.output.size();
        server.dispatch(server.console, "/ehd start crypt 2");
        server.dispatch(server.console, "/ehd start nope");
        // Wave 2 does not exist and nope is no dungeon, so both give the same error. The count
        // splits with limit -1 so that a trailing match still yields a piece: two matches make
        // three pieces.
        assertEquals(2, out(from).split("Dungeon/wave tidak valid.", -1).length - 1);
    }

    @Test
    void wandSelectsTheCuboidAMenuReads() throws Exception {
        start(CRYPT, true);
        StandInPlayer a = admin();
        server.dispatch(a, "/ehd wand");
        assertSaid(0, "[Admin] [EHD] Dungeon Wand diberikan.");
        // The wand lands in hotbar slot 0.
        assertEquals("Dungeon Wand", ChatColor.stripColor(((Player) a).getInventory().getItem(0).getItemMeta().getDisplayName()));
        a.interact(Action.LEFT_CLICK_BLOCK, block(-7, 61, 3));
        assertSaid(0, "[Admin] [EHD] Pos1 diatur: -7,61,3");
        server.dispatch(a, "/ehd admin");
        // Slot 19 opens the crypt, 21 its first wave, and 11 sets the wave trigger, which fails
        // while only Pos1 is set.
        click(a, 19);
        click(a, 21);
        click(a, 11);
        assertSaid(0, "[Admin] [EHD] Seleksi wand belum lengkap atau berbeda world.");
        a.interact(Action.RIGHT_CLICK_BLOCK, block(-5, 63, 9));
        assertSaid(0, "[Admin] [EHD] Pos2 diatur: -5,63,9");
        click(a, 11);
        String saved = read(DATA + "dungeons.yml");
        // Corners are saved sorted: Pos1 -7,61,3 and Pos2 -5,63,9 give min-x -7 and max-z 9.
        assertTrue(saved.contains("min-x: -7") && saved.contains("max-z: 9"), saved);
    }

    @Test
    void adminMenuForAdminsOnly() throws Exception {
        start(CRYPT, true);
        StandInPlayer a = admin();
        server.dispatch(a, "/ehd admin");
        assertSaid(0, "[Admin] " + MAIN);
        // The crypt is listed at slot 19, the first dungeon slot of the main menu.
        assertEquals("Crypt", ChatColor.stripColor(a.getOpenInventory().getTopInventory().getItem(19).getItemMeta().getDisplayName()));
        server.dispatch(server.console, "/ehd admin");
        assertSaid(0, "[Console] [EHD] Hanya pemain.");
        server.dispatch(server.join("Guest", false), "/ehd admin");
        assertSaid(0, "[Guest] [EHD] Kamu tidak memiliki permission.");
    }

    @Test
    void reloadRebuildsFromEditedFiles() throws Exception {
        start(CRYPT, true);
        server.dispatch(server.console, "/ehd start crypt");
        // The chest moves from x 20 to x 30, and the first hologram line is replaced, all without
        // a restart.
        write(DATA + "dungeons.yml", CRYPT.replace("x: 20,", "x: 30,"));
        write(DATA + "config.yml", read(DATA + "config.yml").replace("'&#FF5555&lCHEST TERKUNCI'", "TUTUP"));
        server.dispatch(server.console, "/ehd reload");
        assertSaid(0, "[Console] [EHD] BraneZaDungeon berhasil direload.");
        assertEquals(List.of("TUTUP", "Selesaikan wave untuk membuka"), names(EntityType.ARMOR_STAND));
        // Holograms now stand over the moved chest at 30 plus the 0.5 block-centre offset, and the
        // running wave's zombie is gone.
        assertTrue(server.entities.values().stream().allMatch(e -> e.getType() != EntityType.ARMOR_STAND || e.getLocation().getX() == 30.5));
        assertEquals(List.of(), names(EntityType.ZOMBIE));
    }

    @Test
    void tabCompletion() throws Exception {
        start(TWO, true);
        StandInPlayer a = admin(), g = server.join("Guest", false);
        // Admins see all eight subcommands, guests only the three player ones.
        assertEquals(List.of("join", "leave", "list", "admin", "wand", "reload", "reset", "start"), server.complete(a, "/ehd "));
        assertEquals(List.of("join", "leave", "list"), server.complete(g, "/ehd "));
        assertEquals(List.of("crypt"), server.complete(g, "/ehd join c"));
        // Dungeon ids come in file order.
        assertEquals(List.of("crypt", "bare"), server.complete(a, "/ehd reset "));
        assertEquals(List.of("crypt", "bare"), server.complete(a, "/ehd start "));
        // leave takes no argument, so nothing is offered.
        assertEquals(List.of(), server.complete(a, "/ehd leave "));
    }

    private Block block(int x, int y, int z) { return server.worlds.get("world").getBlockAt(x, y, z); }

    private String out(int from) { return String.join("\n", server.output.subList(from, server.output.size())); }

    /** Names of live entities of the type, colours stripped. */
    private List<String> names(EntityType type) {
        return server.entities.values().stream().filter(e -> e.getType() == type).map(e -> ChatColor.stripColor(e.getCustomName())).toList();
    }
}
