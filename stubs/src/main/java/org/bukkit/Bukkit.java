// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.StandInBossBar;
import standin.StandInInventory;
import standin.StandInServer;

/** Static access to the running stand-in server. */
public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() { return StandInServer.get(); }
    public static BukkitScheduler getScheduler() { return StandInServer.get(); }
    public static List<World> getWorlds() { return new ArrayList<>(StandInServer.get().worlds.values()); }
    public static World getWorld(String name) { return StandInServer.get().worlds.get(name); }
    public static Entity getEntity(UUID id) { return StandInServer.get().entities.get(id); }
    public static Player getPlayer(UUID id) { return StandInServer.get().players.get(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(StandInServer.get().players.values()); }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandInInventory(holder, size, title);
    }

    public static Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        // Any type other than ANVIL gets a 27-slot inventory here, whereas Spigot sizes the
        // inventory by its type.
        return type == InventoryType.ANVIL ? new StandInInventory.Anvil(holder, title) : new StandInInventory(holder, 27, title);
    }

    /**
     * Colour, style and flags are ignored in this stub; Spigot applies them to the bar.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        StandInBossBar bar = new StandInBossBar(title);
        StandInServer.get().bars.add(bar);
        return bar;
    }
}
