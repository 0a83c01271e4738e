// Stand-in for the MythicMobs plug-in (no registry here serves it): reads mob types from
// plugins/MythicMobs/Mobs/*.yml on enable, as "MobId: {Type: ZOMBIE, Display: '&cName', Health: 40}".
package io.lumine.mythic.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class MythicBukkit extends JavaPlugin {
    private static MythicBukkit instance;
    final Map<String, ConfigurationSection> mobs = new HashMap<>();
    private final BukkitAPIHelper helper = new BukkitAPIHelper(this);

    public static MythicBukkit inst() { return instance; }

    public BukkitAPIHelper getAPIHelper() { return helper; }

    @Override
    public void onEnable() {
        instance = this;
        // Reads only the .yml files directly under Mobs, unlike MythicMobs, which also searches
        // subfolders and packs.
        File[] files = new File(getDataFolder(), "Mobs").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;
        for (File file : files) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            for (String id : yaml.getKeys(false)) if (yaml.getConfigurationSection(id) != null) mobs.put(id, yaml.getConfigurationSection(id));
        }
        getLogger().info("Loaded " + mobs.size() + " mobs.");
    }
}
