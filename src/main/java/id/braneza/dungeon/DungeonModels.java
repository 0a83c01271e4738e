package id.braneza.dungeon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/**
 * The data of dungeons, waves, spawn points and gates, as edited by the menus and kept in
 * dungeons.yml. Fields are read and written directly.
 */
final class DungeonModels {
    static final class DungeonData {
        final String id;
        String name;
        final String world;
        Location start;
        Location exit;
        Cuboid safeRegion;
        int autoResetSeconds = 120;
        final List<WaveData> waves = new ArrayList<>();

        DungeonData(String id, String name, String world) {
            this.id = id;
            this.name = name;
            this.world = world;
        }

        /**
         * Appends a wave numbered one after the last wave, or 1 when there is none.
         */
        void addWave() { waves.add(new WaveData(waves.isEmpty() ? 1 : waves.get(waves.size() - 1).number + 1)); }

        /**
         * Numbers the waves 1..n in list order. Names are left as they are.
         */
        void renumber() { for (int i = 0; i < waves.size(); i++) waves.get(i).number = i + 1; }
    }

    static final class WaveData {
        int number;
        String name;
        Cuboid trigger;
        Location chest;
        int chestOpenSeconds = 30;
        int lootRolls = 3;
        final List<ItemStack> loot = new ArrayList<>();
        final List<SpawnPoint> spawns = new ArrayList<>();
        final List<Gate> gates = new ArrayList<>();

        WaveData(int number) {
            this.number = number;
            this.name = "Wave " + number;
        }
    }

    static final class SpawnPoint {
        // Unique from creation, so the wizard can look a new point up by id. Storage replaces it
        // with the saved key on load.
        String id = UUID.randomUUID().toString().substring(0, 8);
        Location location;
        String mythicMob = "SkeletalKnight";
        int amount = 1;
        int level = 1;
        MobRole role = MobRole.WAVE;
        // 0 means the role's default.
        int exp;
    }

    static final class Gate {
        String id = UUID.randomUUID().toString().substring(0, 8);
        Cuboid region;
        Material material = Material.IRON_BARS;
        boolean recloseOnNextWave = true;

        void close() { fill(material); }

        void open() { fill(Material.AIR); }

        // Does nothing without a region or while its world is not loaded.
        private void fill(Material type) {
            World world = region == null ? null : Bukkit.getWorld(region.world);
            if (world == null) return;
            for (int x = region.minX; x <= region.maxX; x++)
                for (int y = region.minY; y <= region.maxY; y++)
                    for (int z = region.minZ; z <= region.maxZ; z++) world.getBlockAt(x, y, z).setType(type);
        }
    }

    /**
     * A box of whole blocks in a world named by its name. The corners may come in any order and
     * are sorted into min and max.
     */
    static final class Cuboid {
        final String world;
        final int minX, minY, minZ, maxX, maxY, maxZ;

        Cuboid(String world, int x1, int y1, int z1, int x2, int y2, int z2) {
            this.world = world;
            minX = Math.min(x1, x2); minY = Math.min(y1, y2); minZ = Math.min(z1, z2);
            maxX = Math.max(x1, x2); maxY = Math.max(y1, y2); maxZ = Math.max(z1, z2);
        }

        /**
         * Same world name and block coordinates within the bounds, both ends included.
         */
        boolean contains(Location location) {
            int x = location.getBlockX(), y = location.getBlockY(), z = location.getBlockZ();
            return world.equals(location.getWorld().getName())
                    && x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        long volume() { return (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1); }

        @Override
        public String toString() { return world + " " + minX + "," + minY + "," + minZ + " → " + maxX + "," + maxY + "," + maxZ; }
    }

    /**
     * defaultExp is the XP a boss drops when its spawn point's exp is 0. Wave mobs drop none from
     * this plug-in, so theirs is 0.
     */
    enum MobRole {
        WAVE("Wave", 0), MINIBOSS("MiniBoss", 250), FINAL_BOSS("Final Boss", 1000);

        final String display;
        final int defaultExp;

        MobRole(String display, int defaultExp) {
            this.display = display;
            this.defaultExp = defaultExp;
        }

        /**
         * Wave → MiniBoss → Final Boss → Wave.
         */
        MobRole next() { return values()[(ordinal() + 1) % values().length]; }
    }

    enum SessionState { WAITING_TRIGGER, IN_PROGRESS, LOOT_OPEN, COMPLETED }
}
