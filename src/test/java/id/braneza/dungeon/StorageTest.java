/*
 * Checks that DungeonStorage round-trips a dungeon through a server restart, ordering waves by
 * number and clamping or replacing bad values, and that create() turns names into unique ids.
 */
package id.braneza.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import id.braneza.dungeon.DungeonModels.DungeonData;
import id.braneza.dungeon.DungeonModels.Gate;
import id.braneza.dungeon.DungeonModels.SpawnPoint;
import id.braneza.dungeon.DungeonModels.WaveData;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

final class StorageTest extends ServerHarness {
    @Test
    void restartKeepsEveryFieldInWaveOrderWithClampsAndFallbacks() throws Exception {
        start("""
                dungeons:
                  crypt:
                    name: Crypt
                    world: world
                    start: {world: world, x: 0.5, y: 64, z: 0.5, yaw: 90}
                    exit: {world: world_nether, x: 5.5, y: 70, z: 5.5, pitch: 10}
                    safe-region: {world: world, min-x: 5, min-y: 70, min-z: 5, max-x: -5, max-y: 60, max-z: -5}
                    auto-reset-seconds: 42
                    waves:
                      '10':
                        name: Ten
                        trigger: {world: world, min-x: 10, min-y: 60, min-z: -2, max-x: 12, max-y: 70, max-z: 2}
                        chest: {world: world, x: 20, y: 64, z: 0}
                        chest-open-seconds: 9
                        loot-rolls: 7
                        loot: [{==: org.bukkit.inventory.ItemStack, type: DIAMOND, amount: 2, display-name: Relic, lore: [Old, Rare]}]
                        spawns:
                          a: {location: {world: world, x: 11.5, y: 64, z: 0.5}, mythic-mob: Boss, amount: 0, level: -3, role: BOGUS, exp: 77}
                          b: {mythic-mob: Knight, amount: 5, level: 4, role: FINAL_BOSS}
                        gates:
                          g: {region: {world: world, min-x: 13, min-y: 64, min-z: 0, max-x: 13, max-y: 65, max-z: 0}, material: NOPE}
                          h: {material: GLASS, reclose-on-next-wave: false}
                      '9': {name: Nine}
                """, false);
        // The two clicks in the admin menu add a third wave, so the file read after stop() is one
        // the plug-in wrote.
        StandInPlayer admin = admin();
        server.dispatch(admin, "/ehd admin");
        click(admin, 19);
        click(admin, 19);
        server.stop();
        // A fresh storage reads the file itself, with no state carried over from the running
        // plug-in.
        DungeonStorage storage = new DungeonStorage(plugin);
        storage.load();
        DungeonData d = storage.get("crypt");
        // The swapped safe-region corners come back as min -5,60,-5 and max 5,70,5; yaw 90 and
        // pitch 10 survive.
        assertEquals("Crypt world 42 world 0.5,64.0,0.5/90.0 world_nether 5.5,70.0,5.5/10.0 world -5,60,-5 → 5,70,5",
                d.name + " " + d.world + " " + d.autoResetSeconds + " " + place(d.start) + " " + place(d.exit) + " " + d.safeRegion);
        // Waves sort numerically, 9 before 10, and the added one gets the default name Wave 3.
        assertEquals(List.of("Nine", "Ten", "Wave 3"), d.waves.stream().map(w -> w.name).toList());
        WaveData ten = d.waves.get(1);
        // Wave '10' is renumbered to 2 by its position; open time, rolls and the item's name and
        // lore are kept.
        assertEquals("2 9 7 world 20.0,64.0,0.0/0.0 world 10,60,-2 → 12,70,2 [DIAMOND x2 \"Relic\" [Old, Rare]]",
                ten.number + " " + ten.chestOpenSeconds + " " + ten.lootRolls + " " + place(ten.chest) + " " + ten.trigger + " " + ten.loot);
        SpawnPoint a = ten.spawns.get(0), b = ten.spawns.get(1);
        // Amount 0 and level -3 become 1 and role BOGUS falls back to WAVE while exp 77 is kept;
        // b, with no exp, gets 1000, and its missing location stays null.
        assertEquals("a Boss 1 1 WAVE 77 world 11.5,64.0,0.5/0.0; b Knight 5 4 FINAL_BOSS 1000 null",
                a.id + " " + a.mythicMob + " " + a.amount + " " + a.level + " " + a.role + " " + a.exp + " " + place(a.location) + "; "
                + b.id + " " + b.mythicMob + " " + b.amount + " " + b.level + " " + b.role + " " + b.exp + " " + b.location);
        Gate g = ten.gates.get(0), h = ten.gates.get(1);
        // Unknown material NOPE falls back to IRON_BARS and reclose defaults to true; h's missing
        // region stays null.
        assertEquals("g IRON_BARS true world 13,64,0 → 13,65,0; h GLASS false null",
                g.id + " " + g.material + " " + g.recloseOnNextWave + " " + g.region + "; " + h.id + " " + h.material + " " + h.recloseOnNextWave + " " + h.region);
    }

    /**
     * Adds yaw and pitch into one number, since each place here sets at most one of them.
     */
    static String place(org.bukkit.Location l) {
        return l.getWorld().getName() + " " + l.getX() + "," + l.getY() + "," + l.getZ() + "/" + (l.getYaw() + l.getPitch());
    }

    @Test
    void createMakesUniqueIdsFromNames() throws Exception {
        start(null, false);
        DungeonStorage storage = new DungeonStorage(plugin);
        // Letters are lowercased and each run of other characters becomes one dash, so "Dark
        // Crypt!" gives dark-crypt-; a repeated id gets -2, then -3, and an empty name starts from
        // dungeon.
        assertEquals(List.of("dark-crypt-", "dark-crypt--2", "dark-crypt--3", "dungeon", "dungeon-2"),
                Stream.of("Dark  Crypt!", "Dark  Crypt!", "dark crypt?", "", "").map(n -> storage.create(n, "world").id).toList());
    }
}
