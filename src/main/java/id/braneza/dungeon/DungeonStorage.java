/*
 * Keeps every dungeon definition in memory, keyed by lowercase id, and mirrors it to dungeons.yml
 * in the plugin data folder. load() discards the map and rebuilds it from the file, with waves
 * sorted by their numeric key and each wave carrying its loot, spawns and gates. save() rewrites
 * the whole file from the map, so changes made elsewhere to a DungeonData only reach disk on the
 * next save(); create and delete save at once. Unset locations and cuboids are written as a
 * section holding set: false and read back as null.
 */
package id.braneza.dungeon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

final class DungeonStorage {
    private final BraneZaDungeonPlugin plugin;
    private final File file;
    /**
     * LinkedHashMap keeps dungeons in load and creation order, which is the order all() hands to
     * the list command, tab completion and the hologram loop.
     */
    private final Map<String, DungeonModels.DungeonData> dungeons = new LinkedHashMap<>();

    DungeonStorage(BraneZaDungeonPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "dungeons.yml");
    }

    Collection<DungeonModels.DungeonData> all() { return dungeons.values(); }
    /**
     * Lowercases the id to match how create and load store keys, so lookups ignore case; a null id
     * returns null instead of throwing.
     */
    DungeonModels.DungeonData get(String id) { return id == null ? null : dungeons.get(id.toLowerCase()); }

    DungeonModels.DungeonData create(String name, String world) {
        // Builds a slug: "Crypt of Bones!" lowercases to "crypt of bones!", each character outside
        // a-z, 0-9, _ and - becomes "-" giving "crypt-of-bones-", and runs of dashes then collapse
        // to one. A trailing dash is kept.
        String id = name.toLowerCase().replaceAll("[^a-z0-9_-]", "-").replaceAll("-+", "-");
        // Only an empty name leaves the id blank; a name made only of spaces or symbols still
        // becomes "-".
        if (id.isBlank()) id = "dungeon";
        String originalId = id;
        int index = 2;
        while (dungeons.containsKey(id)) id = originalId + "-" + index++;
        DungeonModels.DungeonData data = new DungeonModels.DungeonData(id, name, world);
        dungeons.put(id, data);
        save();
        return data;
    }

    /**
     * An unknown id removes nothing but the file is still rewritten; a null id throws.
     */
    void delete(String id) {
        dungeons.remove(id.toLowerCase());
        save();
    }

    /**
     * The map is cleared first, so a missing file or missing root section leaves no dungeons
     * loaded, not the previous ones.
     */
    void load() {
        dungeons.clear();
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("dungeons");
        if (root == null) return;

        for (String id : root.getKeys(false)) {
            ConfigurationSection ds = root.getConfigurationSection(id);
            if (ds == null) continue;
            String world = ds.getString("world", "world");
            // data.id keeps the file key as written, while the map key below is lowercased, so a
            // mixed-case key in the file gives an id that differs from its map key.
            DungeonModels.DungeonData data = new DungeonModels.DungeonData(id, ds.getString("name", id), world);
            data.start = readLocation(ds.getConfigurationSection("start"));
            data.exit = readLocation(ds.getConfigurationSection("exit"));
            data.safeRegion = readCuboid(ds.getConfigurationSection("safe-region"));
            data.autoResetSeconds = ds.getInt("auto-reset-seconds", 120);

            ConfigurationSection waves = ds.getConfigurationSection("waves");
            if (waves != null) {
                List<String> keys = new ArrayList<>(waves.getKeys(false));
                // Sorting by parsed number puts "10" after "9" instead of after "1"; keys that are
                // not numbers go last.
                keys.sort(Comparator.comparingInt(this::parseInt));
                for (String waveKey : keys) {
                    ConfigurationSection ws = waves.getConfigurationSection(waveKey);
                    if (ws == null) continue;
                    // An explicit number field takes precedence over the section key; a
                    // non-numeric key with no number field gives wave number 9999.
                    DungeonModels.WaveData wave = new DungeonModels.WaveData(ws.getInt("number", parseInt(waveKey)));
                    wave.name = ws.getString("name", "Wave " + wave.number);
                    wave.trigger = readCuboid(ws.getConfigurationSection("trigger"));
                    wave.chest = readLocation(ws.getConfigurationSection("chest"));
                    wave.chestOpenSeconds = ws.getInt("chest-open-seconds", 30);
                    wave.lootRolls = ws.getInt("loot-rolls", 3);
                    // Only entries that deserialize as ItemStack are kept, and each is cloned so
                    // the wave holds its own copies; anything else in the list is skipped.
                    for (Object item : ws.getList("loot", new ArrayList<>())) {
                        if (item instanceof ItemStack stack) wave.loot.add(stack.clone());
                    }

                    ConfigurationSection spawns = ws.getConfigurationSection("spawns");
                    if (spawns != null) {
                        for (String spawnKey : spawns.getKeys(false)) {
                            ConfigurationSection ss = spawns.getConfigurationSection(spawnKey);
                            if (ss == null) continue;
                            DungeonModels.SpawnPoint sp = new DungeonModels.SpawnPoint();
                            sp.id = spawnKey;
                            sp.location = readLocation(ss.getConfigurationSection("location"));
                            sp.mythicMob = ss.getString("mythic-mob", "SkeletalKnight");
                            // Amount and level are floored at 1, so 0 or negative values in the
                            // file load as 1.
                            sp.amount = Math.max(1, ss.getInt("amount", 1));
                            sp.level = Math.max(1, ss.getInt("level", 1));
                            // valueOf is case-sensitive, so a lowercase role name falls back just
                            // like an unknown one.
                            try { sp.role = DungeonModels.MobRole.valueOf(ss.getString("role", "WAVE")); }
                            catch (IllegalArgumentException ex) { /* unknown role keeps the default */ }
                            // Exp is read after the role because its default comes from whichever
                            // role was resolved.
                            sp.exp = ss.getInt("exp", sp.role.defaultExp);
                            wave.spawns.add(sp);
                        }
                    }

                    ConfigurationSection gates = ws.getConfigurationSection("gates");
                    if (gates != null) {
                        for (String gateKey : gates.getKeys(false)) {
                            ConfigurationSection gs = gates.getConfigurationSection(gateKey);
                            if (gs == null) continue;
                            DungeonModels.Gate gate = new DungeonModels.Gate();
                            gate.id = gateKey;
                            gate.region = readCuboid(gs.getConfigurationSection("region"));
                            // An unrecognized material name falls back to IRON_BARS.
                            Material mat = Material.matchMaterial(gs.getString("material", "IRON_BARS"));
                            gate.material = mat == null ? Material.IRON_BARS : mat;
                            gate.recloseOnNextWave = gs.getBoolean("reclose-on-next-wave", true);
                            wave.gates.add(gate);
                        }
                    }
                    data.waves.add(wave);
                }
            }
            data.renumber();
            // Lowercasing the key here lets get() find the dungeon whatever casing the file used.
            dungeons.put(id.toLowerCase(), data);
        }
    }

    /**
     * Builds a fresh document and overwrites the file, so keys this method does not write are
     * dropped from dungeons.yml.
     */
    void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        ConfigurationSection root = yaml.createSection("dungeons");
        for (DungeonModels.DungeonData d : dungeons.values()) {
            ConfigurationSection ds = root.createSection(d.id);
            ds.set("name", d.name);
            ds.set("world", d.world);
            writeLocation(ds.createSection("start"), d.start);
            writeLocation(ds.createSection("exit"), d.exit);
            writeCuboid(ds.createSection("safe-region"), d.safeRegion);
            ds.set("auto-reset-seconds", d.autoResetSeconds);

            ConfigurationSection waves = ds.createSection("waves");
            for (DungeonModels.WaveData w : d.waves) {
                // Wave sections are keyed by wave number; if two waves share a number, the later
                // createSection replaces the earlier section.
                ConfigurationSection ws = waves.createSection(String.valueOf(w.number));
                ws.set("number", w.number);
                ws.set("name", w.name);
                writeCuboid(ws.createSection("trigger"), w.trigger);
                writeLocation(ws.createSection("chest"), w.chest);
                ws.set("chest-open-seconds", w.chestOpenSeconds);
                ws.set("loot-rolls", w.lootRolls);
                List<ItemStack> loot = new ArrayList<>();
                // Null and AIR entries are dropped, and clones are written so serialization does
                // not touch the live items.
                for (ItemStack item : w.loot) if (item != null && item.getType() != Material.AIR) loot.add(item.clone());
                ws.set("loot", loot);

                ConfigurationSection spawns = ws.createSection("spawns");
                for (DungeonModels.SpawnPoint sp : w.spawns) {
                    ConfigurationSection ss = spawns.createSection(sp.id);
                    writeLocation(ss.createSection("location"), sp.location);
                    ss.set("mythic-mob", sp.mythicMob);
                    ss.set("amount", sp.amount);
                    ss.set("level", sp.level);
                    ss.set("role", sp.role.name());
                    ss.set("exp", sp.exp);
                }

                ConfigurationSection gates = ws.createSection("gates");
                for (DungeonModels.Gate g : w.gates) {
                    ConfigurationSection gs = gates.createSection(g.id);
                    writeCuboid(gs.createSection("region"), g.region);
                    gs.set("material", g.material.name());
                    gs.set("reclose-on-next-wave", g.recloseOnNextWave);
                }
            }
        }
        try {
            // An IOException is logged at SEVERE level and not passed to the caller.
            if (!plugin.getDataFolder().exists()) plugin.getDataFolder().mkdirs();
            yaml.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Tidak dapat menyimpan dungeons.yml", ex);
        }
    }

    private void writeLocation(ConfigurationSection section, Location loc) {
        // A location whose world is gone is written as unset, so it loads back as null.
        if (loc == null || loc.getWorld() == null) { section.set("set", false); return; }
        section.set("set", true);
        section.set("world", loc.getWorld().getName());
        section.set("x", loc.getX());
        section.set("y", loc.getY());
        section.set("z", loc.getZ());
        section.set("yaw", loc.getYaw());
        section.set("pitch", loc.getPitch());
    }

    private Location readLocation(ConfigurationSection section) {
        // A missing set flag counts as true. The world must be loaded when this runs, otherwise
        // the location is null until the next load.
        if (section == null || !section.getBoolean("set", true)) return null;
        String world = section.getString("world");
        if (world == null || Bukkit.getWorld(world) == null) return null;
        return new Location(Bukkit.getWorld(world), section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
                (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    private void writeCuboid(ConfigurationSection section, DungeonModels.Cuboid c) {
        if (c == null) { section.set("set", false); return; }
        section.set("set", true);
        section.set("world", c.world);
        section.set("min-x", c.minX); section.set("min-y", c.minY); section.set("min-z", c.minZ);
        section.set("max-x", c.maxX); section.set("max-y", c.maxY); section.set("max-z", c.maxZ);
    }

    private DungeonModels.Cuboid readCuboid(ConfigurationSection section) {
        // Unlike readLocation, a cuboid only needs a world name, not a loaded world; absent
        // coordinates read as 0.
        if (section == null || !section.getBoolean("set", true)) return null;
        String world = section.getString("world");
        if (world == null) return null;
        return new DungeonModels.Cuboid(world, section.getInt("min-x"), section.getInt("min-y"), section.getInt("min-z"),
                section.getInt("max-x"), section.getInt("max-y"), section.getInt("max-z"));
    }

    // Non-numeric keys fall back to a large number so they sort last.
    private int parseInt(String value) {
        try { return Integer.parseInt(value); } catch (NumberFormatException ex) { return 9999; }
    }
}
