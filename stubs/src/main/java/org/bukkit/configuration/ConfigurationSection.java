// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "limits.max-gate-blocks" reads key max-gate-blocks of section limits. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path);
    ConfigurationSection getConfigurationSection(String path);
    ConfigurationSection createSection(String path);
    void set(String path, Object value);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path);
    List<?> getList(String path, List<?> def);
}
