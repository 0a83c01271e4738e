/*
 * Wires the plugin together when it is enabled. It loads dungeon data, then builds the shared
 * managers in dependency order: storage before the runtime, and the runtime before holograms, the
 * GUI and the command. It then hooks up the command and the event listener and starts two
 * repeating tasks. reloadEverything re-reads config and storage, then lets the runtime and
 * holograms pick up the new data. onDisable saves the data and tears the managers down.
 */
package id.braneza.dungeon;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BraneZaDungeonPlugin extends JavaPlugin {
    private DungeonStorage storage;
    private SelectionManager selections;
    private MythicBridge mythic;
    private DungeonRuntimeManager runtime;
    private HologramManager holograms;
    private AdminGuiManager gui;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        storage = new DungeonStorage(this);
        storage.load();
        selections = new SelectionManager();
        mythic = new MythicBridge(this);
        runtime = new DungeonRuntimeManager(this, storage, mythic);
        holograms = new HologramManager(storage, runtime);
        gui = new AdminGuiManager(this, storage, selections, runtime);

        EhdCommand commandHandler = new EhdCommand(this, storage, selections, runtime, gui);
        PluginCommand command = getCommand("enderhavendungeon");
        if (command != null) {
            command.setExecutor(commandHandler);
            command.setTabCompleter(commandHandler);
        }
        Bukkit.getPluginManager().registerEvents(new DungeonListener(selections, runtime, gui), this);
        // The runtime first runs after 10 ticks and then every 10. Holograms refresh every 20
        // ticks, and the direct tick() below makes chest labels appear immediately instead of
        // after the first second.
        Bukkit.getScheduler().runTaskTimer(this, runtime::tick, 10L, 10L);
        Bukkit.getScheduler().runTaskTimer(this, holograms::tick, 20L, 20L);
        holograms.tick();
        getLogger().info("BraneZaDungeon aktif. MythicMobs: " + (mythic.isAvailable() ? "terhubung" : "TIDAK TERHUBUNG"));
    }

    /**
     * The runtime and hologram reloads run after storage.load() so that both see the freshly
     * loaded dungeon set rather than the previous one.
     */
    void reloadEverything() {
        reloadConfig();
        storage.load();
        runtime.reloadSessions();
        holograms.reload();
    }

    @Override
    public void onDisable() {
        // The null checks cover onEnable failing before a field was assigned. Storage is saved
        // before any teardown runs.
        if (storage != null) storage.save();
        if (holograms != null) holograms.shutdown();
        if (runtime != null) runtime.shutdown();
    }
}
