/*
 * Drives the admin menus the way an admin would. menu runs /ehd admin and clicks a path of slots,
 * answer types a reply to a chat prompt, and shows reads an item in the open top inventory. Saved
 * results are read back through a new DungeonStorage loaded from dungeons.yml, so each such check
 * proves the menu wrote to disk. Some slot paths recur: main menu slot 19 opens the first dungeon,
 * dungeon menu slot 21 opens its first wave, and 49 goes back one menu.
 */
package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import id.braneza.dungeon.DungeonModels.DungeonData;
import id.braneza.dungeon.DungeonModels.SpawnPoint;
import id.braneza.dungeon.DungeonModels.WaveData;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

final class MenuTest extends ServerHarness {
    /**
     * The admin who does every click, set by begin.
     */
    private StandInPlayer p;

    @Test
    void mainMenuCreatesDungeonsHandsWandReloadsAndLists() throws Exception {
        begin(CRYPT);
        menu(10);
        int from = server.output.size();
        // A blank name is refused, and the prompt still takes the next answer.
        answer(p, " ");
        assertSaid(from, "Input tidak boleh kosong");
        answer(p, "Dark Crypt");
        // The id is derived from the name, so "Dark Crypt" becomes dark-crypt. The world and the
        // exit come from where the admin stands, 0.5,64,0.5.
        DungeonData made = saved("dark-crypt");
        assertEquals("Dark Crypt", made.name);
        assertEquals("world", made.world);
        assertEquals("world 0.5,64.0,0.5", made.exit.toString());
        shows(4, "Dark Crypt", "ID: dark-crypt");
        // Slot 12 hands out the wand and closes the menu, leaving the player's own Crafting view.
        menu(12);
        assertTrue(p.getOpenInventory().getBottomInventory().getItem(0).toString().contains("Dungeon Wand"));
        assertEquals("Crafting", title());
        write("plugins/BraneZaDungeon/dungeons.yml", "dungeons:\n  tomb: {name: Tomb}\n");
        // Slot 14 reloads the rewritten file. Slot 20 then holds the black filler, since only one
        // dungeon is left.
        menu(14);
        shows(19, "Tomb", "ID: tomb");
        shows(20, "BLACK");
        click(p, 19);
        assertEquals("Dungeon • Tomb", title());
    }

    @Test
    void dungeonMenuEditsTheDungeon() throws Exception {
        begin(CRYPT);
        select("world", 0, 60, 0, 3, 70, 3);
        menu(19, 10);
        answer(p, "Tomb");
        shows(10, "Nama saat ini: Tomb");
        stand("world_nether", 7.5);
        // Setting the exit while in the nether is refused. The start, exit and safe region are
        // then set from the overworld at x 7.5.
        int from = server.output.size();
        click(p, 12);
        assertSaid(from, "Lokasi harus berada di world dungeon: world");
        stand("world", 7.5);
        click(p, 11);
        click(p, 12);
        click(p, 13);
        Block gate = server.worlds.get("world").getBlockAt(13, 64, 0);
        gate.setType(Material.AIR);
        server.dispatch(p, "/ehd start crypt");
        // The reset slot closes the opened gate and removes the running wave's mobs.
        click(p, 14);
        assertEquals(Material.IRON_BARS, gate.getType());
        assertTrue(server.entities.values().stream().noneMatch(e -> e.getType() == EntityType.ZOMBIE));
        // Adding a wave puts Wave 2 in the next slot, 22.
        click(p, 19);
        shows(22, "Wave 2");
        DungeonData d = saved("crypt");
        assertEquals("Tomb", d.name);
        assertEquals(7.5, d.start.getX());
        assertEquals(7.5, d.exit.getX());
        assertEquals("world 0,60,0 → 3,70,3", d.safeRegion.toString());
        assertEquals(2, d.waves.size());
        click(p, 22);
        assertEquals("Tomb • Wave 2", title());
        click(p, 49);
        click(p, 49);
        assertEquals("BraneZaDungeon • Admin", title());
        click(p, 19);
        // A plain click on the delete slot changes nothing; only the shift click deletes the
        // dungeon.
        click(p, 16);
        assertEquals(2, saved("crypt").waves.size());
        shift(16);
        assertEquals(null, saved("crypt"));
        shows(19, "BLACK");
        assertSaid(from, "Dungeon direset");
    }

    @Test
    void waveMenuEditsTheWave() throws Exception {
        begin(CRYPT);
        // A 2 by 2 by 1 box of 4 blocks, used first as the trigger and later as a gate.
        select("world", 30, 60, 30, 31, 61, 30);
        menu(19, 21, 10);
        answer(p, "Hall");
        click(p, 11);
        // A chest 9 blocks away is past the 7-block reach. The trapped chest at x 3 is accepted.
        p.lookingAt = chest(9);
        int from = server.output.size();
        click(p, 12);
        assertSaid(from, "Lihat langsung ke CHEST/TRAPPED_CHEST maksimal 7 blok.");
        p.lookingAt = chest(3);
        click(p, 12);
        click(p, 13);
        answer(p, "12");
        // A new gate is filled with iron bars at once. It shows in slot 37 as reclosing until a
        // click there switches that off.
        click(p, 20);
        shows(37, "Area: 4 blok", "berikutnya: YA");
        assertEquals(Material.IRON_BARS, server.worlds.get("world").getBlockAt(31, 61, 30).getType());
        click(p, 37);
        shows(37, "berikutnya: TIDAK");
        WaveData w = saved("crypt").waves.get(0);
        assertEquals("Hall", w.name);
        assertEquals("world 30,60,30 → 31,61,30", w.trigger.toString());
        assertEquals(3, w.chest.getBlockX());
        assertEquals(12, w.chestOpenSeconds);
        // Index 1 is the new gate, after the one the crypt's wave already has.
        assertEquals(false, w.gates.get(1).recloseOnNextWave);
        // A right click removes the gate and clears its blocks back to air.
        p.click(37, ClickType.RIGHT);
        ticks(1);
        shows(37, "BLACK");
        assertEquals(Material.AIR, server.worlds.get("world").getBlockAt(31, 61, 30).getType());
        assertEquals(1, saved("crypt").waves.get(0).gates.size());
        click(p, 16);
        assertSaid(from, "Hall telah dimulai!");
        assertTrue(server.entities.values().stream().anyMatch(e -> e.getType() == EntityType.ZOMBIE));
        menu(19, 21, 49);
        assertEquals("Dungeon • Crypt", title());
        click(p, 21);
        // Deleting the only wave empties the list and leaves the block at 13,64,0 as air.
        shift(21);
        assertEquals(0, saved("crypt").waves.size());
        assertEquals(Material.AIR, server.worlds.get("world").getBlockAt(13, 64, 0).getType());
    }

    @Test
    void spawnPointWizardAndEditor() throws Exception {
        begin(CRYPT);
        stand("world", 4.5);
        menu(19, 21, 19);
        stand("world", 8.5);
        // The wizard asks for the mob, amount, level and exp in turn. The location is where the
        // admin stood when it opened, 4.5, not where the answers were typed, 8.5. An exp of 0
        // shows as the role default.
        for (String text : new String[]{"Boss", "3", "2", "0"}) answer(p, text);
        shows(4, "Boss", "Jumlah: 3", "Level: 2", "EXP: Default (0)", "Lokasi: world 4,64,4");
        assertEquals(4.5, point().location.getX());
        click(p, 10);
        answer(p, "Knight");
        click(p, 11);
        answer(p, "5");
        click(p, 12);
        answer(p, "7");
        click(p, 13);
        // The role slot cycles Wave, MiniBoss, Final Boss.
        shows(13, "Saat ini: MiniBoss");
        click(p, 13);
        shows(13, "Saat ini: Final Boss");
        click(p, 14);
        answer(p, "500");
        // Slot 15 moves the point to where the admin stands now, 8.5, and slot 16 teleports the
        // admin there.
        click(p, 15);
        SpawnPoint s = point();
        assertEquals("Knight 5 7 FINAL_BOSS 500 8.5", s.mythicMob + " " + s.amount + " " + s.level + " " + s.role + " " + s.exp + " " + s.location.getX());
        stand("world", 0.5);
        click(p, 16);
        assertEquals(8.5, p.getLocation().getX());
        menu(19, 21, 28, 49);
        shows(28, "Knight", "Final Boss");
        click(p, 28);
        // Shift-clicking slot 22 of the editor deletes the point, leaving the wave's original one.
        shift(22);
        assertEquals(1, saved("crypt").waves.get(0).spawns.size());
        shows(28, "BLACK");
    }

    @Test
    void lootEditorSavesSlotsAsThePool() throws Exception {
        begin(CRYPT);
        p.give(new ItemStack(Material.DIAMOND, 3));
        menu(19, 21, 14);
        // Slot 54 is the first bottom-inventory slot below the 54-slot editor, so the shift click
        // moves the diamonds up.
        p.click(54, ClickType.SHIFT_LEFT);
        click(p, 49);
        assertEquals("[DIAMOND x3]", saved("crypt").waves.get(0).loot.toString());
        shows(14, "Pool loot: 1");
        click(p, 14);
        shows(0, "DIAMOND x3");
        // Slot 48 empties the editor, and closing it saves the empty pool.
        click(p, 48);
        p.closeInventory();
        assertEquals(0, saved("crypt").waves.get(0).loot.size());
    }

    @Test
    void numberPromptTakesDigitsOnlyWithinRange() throws Exception {
        begin(CRYPT);
        menu(19, 15);
        // Grouping commas are accepted, so 1,000 is stored as 1000.
        answer(p, "1,000");
        shows(15, "Saat ini: 1000 detik");
        // Values outside 10 to 86400 on either side, text with no digits, and a minus sign are all
        // refused.
        for (String bad : new String[]{"9", "86401", "abc", "5-3"}) {
            int from = server.output.size();
            menu(19, 15);
            answer(p, bad);
            assertSaid(from, "Masukkan angka antara 10 sampai 86400.");
        }
        assertEquals(1000, saved("crypt").autoResetSeconds);
        menu(19, 21, 15);
        // Leading text is ignored for the wave's loot rolls, so Lv 5 stores 5.
        answer(p, "Lv 5");
        assertEquals(5, saved("crypt").waves.get(0).lootRolls);
    }

    @Test
    void pagesClampAndNextArrowOnlyPastAFullPage() throws Exception {
        // d0 has 24 waves, and d0 to d24 make 25 dungeons, so each list fills exactly one page.
        StringBuilder yml = new StringBuilder("dungeons:\n  d0:\n    waves:\n");
        for (int i = 1; i <= 24; i++) yml.append("      '").append(i).append("': {name: W").append(i).append("}\n");
        for (int i = 1; i < 25; i++) yml.append("  d").append(i).append(": {name: D").append(i).append("}\n");
        begin(yml.toString());
        menu(53);
        // A page that is only full shows the filler, not the next arrow.
        shows(53, "BLACK");
        shows(50, "Halaman 1 / 1");
        // A 26th dungeon goes first on page 2, at slot 19.
        click(p, 10);
        answer(p, "Extra");
        click(p, 49);
        shows(53, "Halaman Berikutnya");
        click(p, 53);
        shows(50, "Halaman 2 / 2");
        shows(19, "Extra");
        click(p, 53);
        shows(50, "Halaman 2 / 2");
        // Slot 45 returns to page 1, where slot 19 opens d0, whose 24 waves fill one page.
        click(p, 45);
        click(p, 19);
        shows(53, "BLACK");
        // Adding wave 25 shows the dungeon menu on page 2, with the new wave first at slot 21.
        click(p, 19);
        shows(50, "Halaman 2 / 2");
        shows(21, "Wave 25");
        click(p, 21);
        shift(21);
        // Deleting it clamps the page back to 1 of 1, with W24 in the last wave slot, 44.
        shows(50, "Halaman 1 / 1");
        shows(44, "W24");
    }

    @Test
    void gateSizeLimitAndSelectionWorld() throws Exception {
        // A limit of 4 makes the 2 by 2 by 2 selection of 8 blocks too big.
        write("plugins/BraneZaDungeon/config.yml", "limits:\n  max-gate-blocks: 4\n");
        begin(CRYPT);
        select("world", 30, 60, 30, 31, 61, 31);
        int from = server.output.size();
        menu(19, 21, 20);
        assertSaid(from, "Area gate terlalu besar: 8 blok. Maksimal 4 blok.");
        select("world_nether", 30, 60, 30, 31, 61, 30);
        click(p, 20);
        // Nether selections are refused both as a gate and as a trigger, giving two world errors.
        click(p, 11);
        assertEquals(2, server.output.subList(from, server.output.size()).stream().filter(l -> l.contains("world dungeon: world")).count());
        assertEquals(1, saved("crypt").waves.get(0).gates.size());
        select("world", 30, 60, 30, 31, 61, 30);
        // A 4-block box in the dungeon world is within the limit and becomes a second gate.
        click(p, 20);
        assertEquals(2, saved("crypt").waves.get(0).gates.size());
    }

    private void begin(String yml) throws Exception {
        start(yml, true);
        p = admin();
    }

    private void menu(int... slots) {
        server.dispatch(p, "/ehd admin");
        for (int slot : slots) click(p, slot);
    }

    /**
     * Shift-click results are checked only after one more tick.
     */
    private void shift(int slot) {
        p.click(slot, ClickType.SHIFT_LEFT);
        ticks(1);
    }

    private void shows(int slot, String... texts) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        // An empty slot reads as an empty string, so any expected text fails, and the message
        // shows the slot's contents.
        String shown = item == null ? "" : ChatColor.stripColor(item.toString());
        for (String text : texts) assertTrue(shown.contains(text), slot + ": " + shown);
    }

    private String title() { return ChatColor.stripColor(p.getOpenInventory().getTitle()); }

    private DungeonData saved(String id) {
        // A fresh storage loads the file, so only what was written counts. It returns null once
        // the id is gone.
        DungeonStorage storage = new DungeonStorage(plugin);
        storage.load();
        return storage.get(id);
    }

    /**
     * Index 1 is the point added by the test, after the one the wave already has.
     */
    private SpawnPoint point() { return saved("crypt").waves.get(0).spawns.get(1); }

    private void stand(String world, double x) { p.move(new Location(server.worlds.get(world), x, 64, x, 0, 0)); }

    private Block chest(int x) {
        Block block = server.worlds.get("world").getBlockAt(x, 64, 0);
        // x 3 gives a trapped chest and x 9 a plain chest, so both accepted chest types get used.
        block.setType(x > 5 ? Material.CHEST : Material.TRAPPED_CHEST);
        return block;
    }

    private void select(String world, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Gives the wand only when hotbar slot 0 is empty, then sets both corners.
        if (p.getOpenInventory().getBottomInventory().getItem(0) == null) server.dispatch(p, "/ehd wand");
        p.interact(Action.LEFT_CLICK_BLOCK, server.worlds.get(world).getBlockAt(x1, y1, z1));
        p.interact(Action.RIGHT_CLICK_BLOCK, server.worlds.get(world).getBlockAt(x2, y2, z2));
    }
}
