/*
 * Keeps a two-line label above each wave chest in step with stored dungeons and runtime state.
 * tick() collects the keys that should exist, respawns any pair that is missing or has a dead
 * stand, rewrites both names from the runtime text on each call, and removes pairs whose keys are
 * no longer active. Every stand carries a scoreboard tag, so cleanupOrphans can clear leftovers in
 * loaded worlds on construction and reload, including stands left from an earlier run.
 */
package id.braneza.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Shows two armor-stand text lines above each wave chest. Entries are keyed
 * "dungeonId:index@world,x,y,z", where index is the wave's list position, not its number, and the
 * chest's block is part of the key so that a pair follows its chest when the chest moves.
 */
final class HologramManager {
    private static final String TAG = "ehd_hologram";
    private final DungeonStorage storage;
    private final DungeonRuntimeManager runtime;
    /**
     * Each list holds two stands with the upper line first.
     */
    private final Map<String, List<ArmorStand>> holograms = new HashMap<>();

    HologramManager(DungeonStorage storage, DungeonRuntimeManager runtime) {
        this.storage = storage;
        this.runtime = runtime;
        cleanupOrphans();
    }

    void tick() {
        Set<String> active = new HashSet<>();
        for (DungeonModels.DungeonData dungeon : storage.all()) {
            for (int index = 0; index < dungeon.waves.size(); index++) {
                DungeonModels.WaveData wave = dungeon.waves.get(index);
                if (wave.chest == null || wave.chest.getWorld() == null) continue;
                // Example: the wave at index 0 of "crypt" with its chest at (10, 64, -3) in
                // "world" gives "crypt:0@world,10,64,-3". Moving the chest yields a new key, so
                // the old pair is removed at the end of this tick.
                String key = dungeon.id + ":" + index + "@" + wave.chest.getWorld().getName() + "," + wave.chest.getBlockX() + "," + wave.chest.getBlockY() + "," + wave.chest.getBlockZ();
                active.add(key);
                List<ArmorStand> stands = holograms.computeIfAbsent(key, ignored -> spawn(wave.chest));
                // Covers a pair that computeIfAbsent returned from an earlier tick but whose
                // stands have since died; both are removed and a fresh pair is spawned.
                if (stands.size() < 2 || stands.get(0).isDead() || stands.get(1).isDead()) {
                    remove(key);
                    stands = spawn(wave.chest);
                    holograms.put(key, stands);
                }
                stands.get(0).setCustomName(TextUtil.color(runtime.hologramLine1(dungeon, index)));
                stands.get(1).setCustomName(TextUtil.color(runtime.hologramLine2(dungeon, index)));
            }
        }
        // The key set is copied because remove() changes the map while it is being iterated.
        for (String key : new HashSet<>(holograms.keySet())) if (!active.contains(key)) remove(key);
    }

    private List<ArmorStand> spawn(Location location) {
        List<ArmorStand> stands = new ArrayList<>();
        // +0.5 centres the stands on the block; the first line floats 1.65 above it and the second
        // 0.3 lower.
        stands.add(spawnLine(location.clone().add(0.5, 1.65, 0.5)));
        stands.add(spawnLine(location.clone().add(0.5, 1.35, 0.5)));
        return stands;
    }

    private ArmorStand spawnLine(Location location) {
        ArmorStand stand = (ArmorStand) location.getWorld().spawnEntity(location, EntityType.ARMOR_STAND);
        stand.setInvisible(true);
        stand.setGravity(false);
        stand.setMarker(true);
        stand.setSmall(true);
        stand.setInvulnerable(true);
        stand.setCustomNameVisible(true);
        stand.addScoreboardTag(TAG);
        return stand;
    }

    /**
     * shutdown clears the tracked stands, cleanupOrphans removes any tagged stand still present,
     * and tick respawns labels from current data.
     */
    void reload() { shutdown(); cleanupOrphans(); tick(); }

    void shutdown() {
        for (List<ArmorStand> stands : holograms.values()) for (ArmorStand stand : stands) if (stand != null && !stand.isDead()) stand.remove();
        holograms.clear();
    }

    private void remove(String key) {
        List<ArmorStand> stands = holograms.remove(key);
        if (stands == null) return;
        for (ArmorStand stand : stands) if (stand != null && !stand.isDead()) stand.remove();
    }

    private void cleanupOrphans() {
        // world.getEntities() only returns loaded entities, so tagged stands in unloaded chunks
        // are not removed here.
        for (World world : Bukkit.getWorlds()) for (Entity entity : world.getEntities()) if (entity.getScoreboardTags().contains(TAG)) entity.remove();
    }
}
