package id.braneza.dungeon;

import io.lumine.mythic.bukkit.MythicBukkit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;

/**
 * Spawns mobs through MythicMobs' API helper. MythicMobs is a soft dependency, so its classes are
 * only reached after isAvailable() said it is enabled.
 */
final class MythicBridge {
    private final BraneZaDungeonPlugin plugin;

    MythicBridge(BraneZaDungeonPlugin plugin) { this.plugin = plugin; }

    boolean isAvailable() { return Bukkit.getPluginManager().isPluginEnabled("MythicMobs"); }

    /**
     * Returns the spawned entity, or null with a warning when MythicMobs is absent or the id is
     * unknown.
     */
    Entity spawn(String mobId, Location location, int level) {
        if (!isAvailable()) {
            plugin.getLogger().warning("MythicMobs tidak aktif, mob " + mobId + " tidak dapat di-spawn.");
            return null;
        }
        try {
            return MythicBukkit.inst().getAPIHelper().spawnMythicMob(mobId, location, level);
        } catch (Exception ex) {
            // Caught as Exception, not InvalidMobTypeException: naming that class in a catch makes
            // the JVM load it when it verifies this class, which fails without MythicMobs.
            plugin.getLogger().warning("MythicMob " + mobId + " tidak dikenal atau gagal di-spawn.");
            return null;
        }
    }
}
