// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML through SnakeYAML; ItemStack values are written as maps tagged "==: org.bukkit.inventory.ItemStack". */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists()) return config;
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            if (new Yaml().load(reader) instanceof Map<?, ?> root) read(config, root);
        } catch (IOException | RuntimeException ex) {
            System.err.println("Cannot load " + file + ": " + ex);
        }
        return config;
    }

    /**
     * Bukkit's save creates any missing parent folders first; here a missing folder makes
     * FileWriter throw an IOException.
     */
    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(write(this), writer);
        }
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> child && !child.containsKey(TYPE_KEY)) read(section.createSection(String.valueOf(e.getKey())), child);
            else section.set(String.valueOf(e.getKey()), read(e.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object read(Object value) {
        // Only ItemStack maps are turned back into objects, and other tagged maps stay plain maps;
        // Bukkit deserializes any registered ConfigurationSerializable.
        if (value instanceof Map<?, ?> map && ItemStack.class.getName().equals(map.get(TYPE_KEY))) return ItemStack.deserialize((Map<String, Object>) map);
        if (!(value instanceof List<?> list)) return value;
        List<Object> out = new ArrayList<>();
        for (Object item : list) out.add(read(item));
        return out;
    }

    private static Object write(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) out.put(key, write(section.get(key)));
            return out;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(TYPE_KEY, ItemStack.class.getName());
            out.putAll(item.serialize());
            return out;
        }
        if (!(value instanceof List<?> list)) return value;
        List<Object> out = new ArrayList<>();
        for (Object item : list) out.add(write(item));
        return out;
    }
}
