package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInEntity;
import standin.StandInPlayer;

final class RuntimeTest extends ServerHarness {
    static final String CONFIG = "plugins/BraneZaDungeon/config.yml";

    /**
     * at(11, 0) lies inside the CRYPT wave 1 trigger, which spans x 10..12 and z -2..2.
     */
    Location at(double x, double z) { return new Location(server.worlds.get("world"), x, 64, z, 0, 0); }

    /**
     * The second argument is y and z is always 0, so block(20, 64) is the CRYPT chest and
     * block(13, 64) and block(13, 65) are the gate.
     */
    Block block(int x, int y) { return server.worlds.get("world").getBlockAt(x, y, 0); }

    List<StandInEntity> all(EntityType type) { return server.entities.values().stream().filter(e -> e.getType() == type).toList(); }

    StandInEntity.Living mob(EntityType type, int i) { return (StandInEntity.Living) all(type).get(i); }

    long count(int from, String text) { return server.output.subList(from, server.output.size()).stream().filter(l -> l.contains(text)).count(); }

    List<String> holograms() { return all(EntityType.ARMOR_STAND).stream().map(e -> ChatColor.stripColor(e.getCustomName())).toList(); }

    /** Starts with the chest block placed; player P walks into the wave 1 trigger. */
    StandInPlayer fight(String dungeons) throws Exception {
        start(dungeons, true);
        block(20, 64).setType(Material.CHEST);
        StandInPlayer p = server.join("P", false);
        p.move(at(11, 0));
        return p;
    }

    @Test
    void waveStartsUnlessOverCapOrNothingSpawns() throws Exception {
        write(CONFIG, "limits: {max-total-mobs-per-wave: 2}\n");
        // Only the gate line ends in 0}}, so this adds material: GLASS to gate g and makes a
        // closed gate show as glass.
        String yml = CRYPT.replace("0}}", "0}, material: GLASS}");
        StandInPlayer p = fight(yml.replace("Knight}", "Knight, amount: 3}"));
        assertSaid(0, "[P] [EHD] Wave gagal dimulai: jumlah mob melebihi batas");
        assertTrue(all(EntityType.ZOMBIE).isEmpty());
        write(CONFIG, "limits: {max-total-mobs-per-wave: 3}\n");
        server.dispatch(server.console, "/ehd reload");
        block(13, 64).setType(Material.AIR);
        int from = server.output.size();
        // Moving within the trigger again retries the start, now under a cap of 3.
        p.move(at(11, 0));
        assertSaid(from, "[P] [EHD] Wave 1 telah dimulai!");
        assertEquals(Material.GLASS, block(13, 64).getType());
        List<StandInEntity> mobs = all(EntityType.ZOMBIE);
        assertEquals(3, mobs.size());
        // Three distinct x positions show the Knights are spread out, and all stay within 1.2
        // blocks of the spawn's z 0.5.
        assertEquals(3, mobs.stream().map(e -> e.getLocation().getX()).distinct().count());
        assertTrue(mobs.stream().allMatch(e -> Math.abs(e.getLocation().getZ() - 0.5) <= 1.2));
        // Ghost is not among the MythicMobs types, so the only spawn fails.
        write("plugins/BraneZaDungeon/dungeons.yml", yml.replace("Knight}", "Ghost}"));
        server.dispatch(server.console, "/ehd reload");
        from = server.output.size();
        p.move(at(11, 0));
        p.move(at(12, 0));
        // Both moves stay in the trigger and each retries and fails, so a failed start leaves the
        // wave startable.
        assertEquals(2, count(from, "[P] [EHD] Wave gagal dimulai: tidak ada MythicMob yang berhasil muncul"));
    }

    @Test
    void waveEndsWithCelebrationAndBossExperience() throws Exception {
        // The Boss type is a wither skeleton with 100 health, so one hit of 100 kills it; role
        // MINIBOSS and exp 1000 drive the effects checked below.
        StandInPlayer p = fight(CRYPT.replace("Knight}", "Boss, role: MINIBOSS, exp: 1000}"));
        int from = server.output.size();
        p.hit(mob(EntityType.WITHER_SKELETON, 0), 100);
        ticks(11);
        assertEquals(Material.AIR, block(13, 65).getType());
        assertSaid(from, "[P] [EHD] Wave 1 selesai! Loot chest terbuka selama 5 detik");
        for (String s : List.of("sound UI_TOAST_CHALLENGE_COMPLETE", "particles TOTEM x80", "sound ENTITY_ENDER_DRAGON_DEATH", "lightning at 11,64,0")) assertSaid(from, s);
        assertEquals(3, count(from, "particles DRAGON_BREATH x28"));
        List<StandInEntity> orbs = all(EntityType.EXPERIENCE_ORB);
        // The 1000 experience is split over 30 orbs whose amounts still add up to exactly 1000.
        assertEquals(30, orbs.size());
        assertEquals(1000, orbs.stream().mapToInt(o -> ((ExperienceOrb) o).getExperience()).sum());
    }

    @Test
    void lootChestOpensPersonalTakeOnlyView() throws Exception {
        // Q joins but never enters the trigger or hits a wave mob, so Q is refused at the chest
        // below.
        StandInPlayer p = fight(CRYPT), q = server.join("Q", false);
        Block chest = block(20, 64);
        int from = server.output.size();
        p.interact(Action.RIGHT_CLICK_BLOCK, chest);
        assertSaid(from, "[P] [EHD] Chest masih terkunci");
        p.hit(mob(EntityType.ZOMBIE, 0), 40);
        q.interact(Action.RIGHT_CLICK_BLOCK, chest);
        assertSaid(from, "[Q] [EHD] Kamu bukan peserta");
        // 35 stacks of stone and 62 gold ingots leave P room for exactly 2 more gold ingots, which
        // the checks after closing rely on.
        p.give(new ItemStack(Material.STONE, 35 * 64));
        p.give(new ItemStack(Material.GOLD_INGOT, 62));
        p.interact(Action.RIGHT_CLICK_BLOCK, chest);
        Inventory loot = p.getOpenInventory().getTopInventory();
        assertTrue(loot.getHolder() instanceof DungeonRuntimeManager.LootHolder);
        // CRYPT configures no loot, yet the view holds 8 experience bottles and 4 gold ingots.
        assertEquals("EXPERIENCE_BOTTLE x8, GOLD_INGOT x4", loot.getItem(0) + ", " + loot.getItem(1));
        click(p, 45);
        assertNull(p.cursor);
        click(p, 0);
        assertEquals(Material.EXPERIENCE_BOTTLE, p.cursor.getType());
        // Putting the bottles into slot 5 or onto the gold in slot 1 is refused, so the view only
        // lets items out.
        click(p, 5);
        click(p, 1);
        assertNull(loot.getItem(5));
        assertEquals(Material.GOLD_INGOT, loot.getItem(1).getType());
        InventoryDragEvent drag = new InventoryDragEvent(p.getOpenInventory());
        server.callEvent(drag);
        assertTrue(drag.isCancelled());
        // Closing gives P the remaining gold: 2 fill slot 35 to 64 and the other 2 are dropped.
        p.closeInventory();
        assertEquals(64, ((Inventory) p.getInventory()).getItem(35).getAmount());
        assertSaid(from, "dropped GOLD_INGOT x2");
        p.interact(Action.RIGHT_CLICK_BLOCK, chest);
        assertSaid(from, "[P] [EHD] Kamu sudah mengambil loot");
    }

    @Test
    void lootWindowEndsThenNextWaveOrCompletionAndReset() throws Exception {
        String crypt = CRYPT.replace("    waves:", "    auto-reset-seconds: 1\n    waves:");
        // substring(10) drops the leading dungeons: line, so a copy renamed keep nests beside
        // crypt with the same trigger, chest and gate, and the appended wave '2' named Hall lands
        // in keep's waves.
        StandInPlayer p = fight(crypt + crypt.substring(10).replace("crypt:", "keep:") + "      '2': {name: Hall}\n");
        StandInPlayer q = server.join("Q", false);
        // Q and P each kill one of the two Knights; P's message below points on to Hall while Q's
        // says the dungeon is done.
        q.hit(mob(EntityType.ZOMBIE, 0), 40);
        p.hit(mob(EntityType.ZOMBIE, 0), 40);
        p.interact(Action.RIGHT_CLICK_BLOCK, block(20, 64));
        q.interact(Action.RIGHT_CLICK_BLOCK, block(20, 64));
        Thread.sleep(5000);
        int from = server.output.size();
        p.click(0, ClickType.LEFT);
        assertNull(p.cursor);
        p.interact(Action.RIGHT_CLICK_BLOCK, block(20, 64));
        assertSaid(from, "[P] [EHD] Chest masih terkunci");
        ticks(10);
        assertSaid(from, "[Q] [EHD] Waktu loot habis");
        assertFalse(q.getOpenInventory().getTopInventory().getHolder() instanceof DungeonRuntimeManager.LootHolder);
        assertSaid(from, "[P] [EHD] Loot chest terkunci kembali. Lanjutkan ke trigger Hall.");
        assertSaid(from, "[Q] [EHD] Dungeon selesai!");
        // 1.5 s later the gate is still open; after 8.5 s more it is closed again with the default
        // IRON_BARS and the trigger starts wave 1 anew.
        Thread.sleep(1500);
        ticks(10);
        assertEquals(Material.AIR, block(13, 64).getType());
        Thread.sleep(8500);
        ticks(10);
        assertEquals(Material.IRON_BARS, block(13, 64).getType());
        from = server.output.size();
        p.move(at(11, 0));
        assertSaid(from, "[P] [EHD] Wave 1 telah dimulai!");
    }

    @Test
    void bossBarShowsHitMobForSixSeconds() throws Exception {
        fight(CRYPT);
        StandInPlayer q = server.join("Q", false);
        q.hit((StandInEntity.Living) server.worlds.get("world").spawnEntity(at(0, 0), EntityType.SKELETON), 1);
        assertTrue(server.bars.isEmpty());
        int from = server.output.size();
        q.hit(mob(EntityType.ZOMBIE, 0), 10);
        ticks(10);
        // The title is the Knight's stripped display name with its health after 10 of 40 damage,
        // and only the hitter sees the bar.
        assertSaid(from, "[Q] boss bar: Knight • 30/40");
        assertEquals(List.of(q), server.bars.get(0).players);
        q.hit(mob(EntityType.ZOMBIE, 0), 30);
        assertSaid(from, "[Q] [EHD] Wave 1 selesai!");
        Thread.sleep(6000);
        ticks(10);
        assertTrue(server.bars.isEmpty());
    }

    @Test
    void hologramsShowChestStateAndAreCleanedUp() throws Exception {
        StandInPlayer p = fight(CRYPT);
        assertEquals(List.of("CHEST TERKUNCI", "Selesaikan wave untuk membuka"), holograms());
        p.hit(mob(EntityType.ZOMBIE, 0), 40);
        ticks(20);
        assertEquals("CHEST TERBUKA", holograms().get(0));
        assertTrue(holograms().get(1).matches("Terkunci lagi dalam [45]s"), holograms().get(1));
        // The admin stands by a new chest at 25,64,0, looks at it and clicks admin menu slots 19,
        // 21 and 12; both hologram stands then sit at x 25.5 over that chest.
        StandInPlayer admin = admin();
        admin.move(at(22.5, 0.5));
        block(25, 64).setType(Material.CHEST);
        admin.lookingAt = block(25, 64);
        server.dispatch(admin, "/ehd admin");
        for (int slot : new int[] {19, 21, 12}) click(admin, slot);
        ticks(20);
        assertEquals(List.of(25.5, 25.5), all(EntityType.ARMOR_STAND).stream().map(e -> e.getLocation().getX()).toList());
        write("plugins/BraneZaDungeon/dungeons.yml", CRYPT.replaceAll("chest: \\{.*", ""));
        server.dispatch(server.console, "/ehd reload");
        assertTrue(holograms().isEmpty());
        server.stop();
        // A stand tagged ehd_hologram that is left while the server is stopped is removed when the
        // plug-in loads again.
        server.worlds.get("world").spawnEntity(at(0, 0), EntityType.ARMOR_STAND).addScoreboardTag("ehd_hologram");
        server.load(getClass().getClassLoader());
        assertTrue(holograms().isEmpty());
    }

    @Test
    void safeRegionCancelsDamage() throws Exception {
        start(CRYPT.replace("    start:", "    safe-region: {world: world, min-x: -5, min-y: 60, min-z: -5, max-x: 5, max-y: 70, max-z: 5}\n    start:"), true);
        StandInPlayer p = server.join("P", false);
        // hurt() is false at the join position inside the safe region and true once P is at x 30,
        // outside it.
        assertFalse(p.hurt(5));
        p.move(at(30, 0));
        assertTrue(p.hurt(5));
    }

    @Test
    void waveChestAndGateCannotBeBroken() throws Exception {
        StandInPlayer p = fight(CRYPT);
        // Chest and gate blocks resist breaking, while ordinary stone beside the gate does not.
        assertFalse(p.breakBlock(block(20, 64)));
        assertFalse(p.breakBlock(block(13, 65)));
        block(14, 64).setType(Material.STONE);
        assertTrue(p.breakBlock(block(14, 64)));
        assertEquals(Material.AIR, block(14, 64).getType());
    }
}
