/*
 * Builds the chest-style admin menus for creating and editing dungeons, waves, spawn points, gates
 * and loot pools, and routes the inventory events that drive them. Every menu inventory is owned
 * by a holder object that records which screen it is, and handleClick reads that holder to pick
 * the matching click handler, which looks the dungeon up again by id. Text and number input goes
 * through an anvil prompt whose callback runs on the tick after the anvil closes, so prompts can
 * be chained or can open a new menu. Each edit is written with storage.save, followed in most
 * cases by runtime.reset, and then the same menu is reopened so it shows the new values. The same
 * event methods also guard the players' runtime loot inventories, which accept only take-out
 * actions and hand back leftovers on close.
 */
package id.braneza.dungeon;

import id.braneza.dungeon.DungeonModels.Cuboid;
import id.braneza.dungeon.DungeonModels.DungeonData;
import id.braneza.dungeon.DungeonModels.Gate;
import id.braneza.dungeon.DungeonModels.MobRole;
import id.braneza.dungeon.DungeonModels.SpawnPoint;
import id.braneza.dungeon.DungeonModels.WaveData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class AdminGuiManager {
    /**
     * Dungeon icons fill slots 19 to 43 of the main menu, which is 25 slots.
     */
    private static final int MAIN_PAGE_SIZE = 25;
    /**
     * Wave icons fill slots 21 to 44 of the dungeon menu, which is 24 slots.
     */
    private static final int WAVE_PAGE_SIZE = 24;
    /**
     * One row of spawn icons (27-35) and one row of gate icons (36-44) share this page size and
     * the same page index.
     */
    private static final int OBJECT_PAGE_SIZE = 9;

    private final BraneZaDungeonPlugin plugin;
    private final DungeonStorage storage;
    private final SelectionManager selections;
    private final DungeonRuntimeManager runtime;

    AdminGuiManager(BraneZaDungeonPlugin plugin, DungeonStorage storage, SelectionManager selections, DungeonRuntimeManager runtime) {
        this.plugin = plugin;
        this.storage = storage;
        this.selections = selections;
        this.runtime = runtime;
    }

    void openMain(Player player) {
        openMain(player, 0);
    }

    /**
     * The requested page is clamped by normalizePage, so callers may pass a page that no longer
     * exists, for example after a reload removed dungeons.
     */
    private void openMain(Player player, int requestedPage) {
        List<DungeonData> dungeons = new ArrayList<>(storage.all());
        int page = normalizePage(requestedPage, dungeons.size(), MAIN_PAGE_SIZE);
        // The main menu has no dungeon, wave or target, so those fields are null or -1.
        MenuHolder holder = new MenuHolder(MenuType.MAIN, null, -1, page, null);
        // The holder is created before the inventory because createInventory needs it, and the
        // inventory is then stored back into the holder.
        Inventory inventory = Bukkit.createInventory(holder, 54, TextUtil.color("&5&lBraneZaDungeon &8• Admin"));
        holder.inventory = inventory;
        fill(inventory);

        inventory.setItem(10, TextUtil.item(Material.EMERALD, "&a&lBuat Dungeon", "&7Buat dungeon baru di world ini.", "", "&eKlik untuk mengisi nama"));
        inventory.setItem(12, TextUtil.item(Material.BLAZE_ROD, "&d&lDungeon Wand", "&7Ambil wand seleksi Pos1/Pos2."));
        inventory.setItem(14, TextUtil.item(Material.CLOCK, "&b&lReload", "&7Reload config dan dungeons.yml."));
        inventory.setItem(16, TextUtil.item(Material.BOOK, "&e&lPetunjuk", "&7Dungeon → Wave → Trigger → Spawn → Gate → Chest", "&7Semua area dibuat memakai wand."));

        // Example: page 1 starts at dungeon index 25, so index 25 lands in slot 19 and index 49 in
        // slot 43.
        int start = page * MAIN_PAGE_SIZE;
        for (int i = 0; i < MAIN_PAGE_SIZE && start + i < dungeons.size(); i++) {
            inventory.setItem(19 + i, dungeonIcon(dungeons.get(start + i)));
        }
        // The main menu has no back button, so slot 49 stays filler.
        addPagination(inventory, page, dungeons.size(), MAIN_PAGE_SIZE, false);
        player.openInventory(inventory);
    }

    private ItemStack dungeonIcon(DungeonData dungeon) {
        return TextUtil.item(Material.END_PORTAL_FRAME, "&#A78BFA&l" + dungeon.name,
                "&7ID: &f" + dungeon.id,
                "&7World: &f" + dungeon.world,
                "&7Wave: &f" + dungeon.waves.size(),
                "",
                "&eKlik untuk mengatur");
    }

    void openDungeon(Player player, String dungeonId) {
        openDungeon(player, dungeonId, 0);
    }

    /**
     * A missing dungeon, for instance one deleted while another admin had its menu open, falls
     * back to the main menu.
     */
    private void openDungeon(Player player, String dungeonId, int requestedPage) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null) {
            openMain(player);
            return;
        }
        int page = normalizePage(requestedPage, dungeon.waves.size(), WAVE_PAGE_SIZE);
        MenuHolder holder = new MenuHolder(MenuType.DUNGEON, dungeon.id, -1, page, null);
        Inventory inventory = Bukkit.createInventory(holder, 54, TextUtil.color("&5Dungeon &8• &f" + dungeon.name));
        holder.inventory = inventory;
        fill(inventory);

        inventory.setItem(4, dungeonIcon(dungeon));
        inventory.setItem(10, TextUtil.item(Material.NAME_TAG, "&dUbah Nama", "&7Nama saat ini: &f" + dungeon.name));
        inventory.setItem(11, TextUtil.item(Material.RESPAWN_ANCHOR, "&aSet Titik Mulai", locLore(dungeon.start), "&eKlik: gunakan posisi sekarang"));
        inventory.setItem(12, TextUtil.item(Material.ENDER_PEARL, "&bSet Titik Keluar", locLore(dungeon.exit), "&eKlik: gunakan posisi sekarang"));
        inventory.setItem(13, TextUtil.item(Material.SHIELD, "&2Set Area Spawn Aman", regionLore(dungeon.safeRegion), "&eKlik: gunakan seleksi wand"));
        inventory.setItem(14, TextUtil.item(Material.REDSTONE_TORCH, "&cReset Dungeon", "&7Hapus mobs aktif dan kunci semua gate."));
        inventory.setItem(15, TextUtil.item(Material.CLOCK, "&eAuto Reset", "&7Saat ini: &f" + dungeon.autoResetSeconds + " detik", "&eKlik untuk mengubah"));
        inventory.setItem(16, TextUtil.item(Material.TNT, "&4Hapus Dungeon", "&cShift + klik untuk menghapus permanen."));
        // Slot 19 holds the add-wave button, so the wave list starts at slot 21 and slot 20 stays
        // filler.
        inventory.setItem(19, TextUtil.item(Material.LIME_DYE, "&aTambah Wave", "&7Wave baru dapat ditambahkan tanpa batas."));

        int start = page * WAVE_PAGE_SIZE;
        // Wave icons come from dungeon.waves in list order, so a wave's list index is page * 24 +
        // (slot - 21). clickDungeon uses the same formula.
        for (int i = 0; i < WAVE_PAGE_SIZE && start + i < dungeon.waves.size(); i++) {
            inventory.setItem(21 + i, waveIcon(dungeon.waves.get(start + i)));
        }
        addPagination(inventory, page, dungeon.waves.size(), WAVE_PAGE_SIZE, true);
        player.openInventory(inventory);
    }

    private ItemStack waveIcon(WaveData wave) {
        return TextUtil.item(Material.SPAWNER, "&#C084FC&l" + wave.name,
                "&7Nomor: &f" + wave.number,
                "&7Spawn point: &f" + wave.spawns.size(),
                "&7Gate: &f" + wave.gates.size(),
                "&7Loot item: &f" + wave.loot.size(),
                "&7Trigger: " + (wave.trigger == null ? "&cBelum" : "&aSudah"),
                "&7Chest: " + (wave.chest == null ? "&cBelum" : "&aSudah"),
                "",
                "&eKlik untuk mengatur");
    }

    void openWave(Player player, String dungeonId, int waveIndex) {
        openWave(player, dungeonId, waveIndex, 0);
    }

    /**
     * The wave is addressed by its index in dungeon.waves, not by its number, so removing a wave
     * shifts the index of every wave after it.
     */
    private void openWave(Player player, String dungeonId, int waveIndex, int requestedPage) {
        DungeonData dungeon = storage.get(dungeonId);
        // An invalid wave index reopens the dungeon menu, which itself falls back to the main menu
        // if the dungeon is gone.
        if (dungeon == null || waveIndex < 0 || waveIndex >= dungeon.waves.size()) {
            openDungeon(player, dungeonId);
            return;
        }
        WaveData wave = dungeon.waves.get(waveIndex);
        // Spawns and gates page together, so the page count follows the longer list. Example: 12
        // spawns and 3 gates give 2 pages, and page 1 shows spawns 9 to 11 and an empty gate row.
        int entryCount = Math.max(wave.spawns.size(), wave.gates.size());
        int page = normalizePage(requestedPage, entryCount, OBJECT_PAGE_SIZE);
        MenuHolder holder = new MenuHolder(MenuType.WAVE, dungeon.id, waveIndex, page, null);
        Inventory inventory = Bukkit.createInventory(holder, 54, TextUtil.color("&5" + dungeon.name + " &8• &f" + wave.name));
        holder.inventory = inventory;
        fill(inventory);

        inventory.setItem(4, waveIcon(wave));
        inventory.setItem(10, TextUtil.item(Material.NAME_TAG, "&dUbah Nama Wave", "&7Saat ini: &f" + wave.name));
        inventory.setItem(11, TextUtil.item(Material.HEAVY_WEIGHTED_PRESSURE_PLATE, "&eSet Area Trigger", regionLore(wave.trigger), "&eKlik: gunakan seleksi wand"));
        inventory.setItem(12, TextUtil.item(Material.CHEST, "&6Set Loot Chest", locLore(wave.chest), "&eLihat chest lalu klik"));
        inventory.setItem(13, TextUtil.item(Material.CLOCK, "&bDurasi Chest", "&7Saat ini: &f" + wave.chestOpenSeconds + " detik", "&eKlik untuk mengubah"));
        inventory.setItem(14, TextUtil.item(Material.HOPPER, "&aEdit Loot Personal", "&7Pool loot: &f" + wave.loot.size(), "&7Roll per pemain: &f" + wave.lootRolls, "&eKlik untuk membuka editor"));
        inventory.setItem(15, TextUtil.item(Material.DROPPER, "&aJumlah Roll Loot", "&7Saat ini: &f" + wave.lootRolls, "&eKlik untuk mengubah"));
        inventory.setItem(16, TextUtil.item(Material.COMPASS, "&bTest Mulai Wave", "&7Reset dungeon lalu mulai wave ini."));
        inventory.setItem(19, TextUtil.item(Material.ZOMBIE_HEAD, "&aTambah Spawn Point", "&7Lokasi: posisi kamu sekarang", "&7Semua data dapat diedit setelah dibuat."));
        inventory.setItem(20, TextUtil.item(Material.IRON_BARS, "&aTambah Gate", "&7Gunakan seleksi wand pada area pintu.", "&7Blok menjadi pagar besi saat terkunci."));
        inventory.setItem(21, TextUtil.item(Material.RED_DYE, "&cHapus Wave", "&cShift + klik untuk menghapus."));

        // The same start index is used for both rows, so spawn index i and gate index i appear in
        // the same column.
        int start = page * OBJECT_PAGE_SIZE;
        for (int i = 0; i < OBJECT_PAGE_SIZE && start + i < wave.spawns.size(); i++) {
            inventory.setItem(27 + i, spawnIcon(wave.spawns.get(start + i)));
        }
        for (int i = 0; i < OBJECT_PAGE_SIZE && start + i < wave.gates.size(); i++) {
            inventory.setItem(36 + i, gateIcon(wave.gates.get(start + i)));
        }
        addPagination(inventory, page, entryCount, OBJECT_PAGE_SIZE, true);
        player.openInventory(inventory);
    }

    private ItemStack spawnIcon(SpawnPoint point) {
        Material material = point.role == MobRole.WAVE ? Material.ROTTEN_FLESH
                : point.role == MobRole.MINIBOSS ? Material.NETHER_STAR : Material.DRAGON_EGG;
        // An exp of 0 or less is shown as the role's defaultExp rather than as a number. That
        // matches the editor's "0 = default" input.
        String expText = point.exp > 0 ? String.valueOf(point.exp) : "Default (" + point.role.defaultExp + ")";
        return TextUtil.item(material, "&#D8B4FE&l" + point.mythicMob,
                "&7ID titik: &f" + point.id,
                "&7Tipe: &f" + point.role.display,
                "&7Jumlah: &f" + point.amount,
                "&7Level: &f" + point.level,
                "&7EXP: &f" + expText,
                "&7Lokasi: &f" + shortLoc(point.location),
                "",
                "&eKlik untuk mengatur lengkap");
    }

    private ItemStack gateIcon(Gate gate) {
        // A gate without a region shows "-" instead of a volume.
        return TextUtil.item(Material.IRON_BARS, "&f&lGate " + gate.id,
                "&7Area: &f" + (gate.region == null ? "-" : gate.region.volume() + " blok"),
                "&7Tutup saat wave berikutnya: " + (gate.recloseOnNextWave ? "&aYA" : "&cTIDAK"),
                "",
                "&eKlik kiri: toggle tutup ulang",
                "&cKlik kanan: hapus");
    }

    /**
     * returnPage is the wave menu page to go back to, and it is stored in the holder's page field
     * for that reason.
     */
    private void openSpawnEditor(Player player, String dungeonId, int waveIndex, String spawnId, int returnPage) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null || waveIndex < 0 || waveIndex >= dungeon.waves.size()) {
            openDungeon(player, dungeonId);
            return;
        }
        WaveData wave = dungeon.waves.get(waveIndex);
        // The spawn point is found by id rather than by position, so the editor stays on the same
        // point even if the list is reordered.
        SpawnPoint point = findSpawn(wave, spawnId);
        if (point == null) {
            openWave(player, dungeonId, waveIndex, returnPage);
            return;
        }
        MenuHolder holder = new MenuHolder(MenuType.SPAWN, dungeon.id, waveIndex, returnPage, point.id);
        Inventory inventory = Bukkit.createInventory(holder, 54, TextUtil.color("&5Spawn Point &8• &f" + point.mythicMob));
        holder.inventory = inventory;
        fill(inventory);
        inventory.setItem(4, spawnIcon(point));
        inventory.setItem(10, TextUtil.item(Material.NAME_TAG, "&dMythicMob ID", "&7Saat ini: &f" + point.mythicMob, "&eKlik untuk mengubah"));
        inventory.setItem(11, TextUtil.item(Material.SLIME_BALL, "&aJumlah Mob", "&7Saat ini: &f" + point.amount, "&eKlik untuk mengubah"));
        inventory.setItem(12, TextUtil.item(Material.EXPERIENCE_BOTTLE, "&bLevel MythicMob", "&7Saat ini: &f" + point.level, "&eKlik untuk mengubah"));
        inventory.setItem(13, TextUtil.item(roleMaterial(point.role), "&6Tipe Mob", "&7Saat ini: &f" + point.role.display, "&eKlik: Wave → MiniBoss → Final Boss"));
        // This slot shows the same exp-or-default rule as spawnIcon.
        inventory.setItem(14, TextUtil.item(Material.EXPERIENCE_BOTTLE, "&eEXP Kematian", "&7Saat ini: &f" + (point.exp > 0 ? point.exp : "Default " + point.role.defaultExp), "&70 memakai default tipe.", "&eKlik untuk mengubah"));
        inventory.setItem(15, TextUtil.item(Material.COMPASS, "&aSet Lokasi Sekarang", "&7Saat ini: &f" + shortLoc(point.location), "&eKlik untuk memindahkan spawn point"));
        inventory.setItem(16, TextUtil.item(Material.ENDER_PEARL, "&bTeleport ke Titik", "&7Teleport ke lokasi spawn point."));
        inventory.setItem(22, TextUtil.item(Material.BARRIER, "&cHapus Spawn Point", "&cShift + klik untuk menghapus permanen."));
        // The back button is placed by hand here because this menu has no pagination.
        inventory.setItem(49, TextUtil.item(Material.ARROW, "&fKembali"));
        player.openInventory(inventory);
    }

    /**
     * This gives the same role-to-material mapping as spawnIcon, so the role button's icon matches
     * the point icon.
     */
    private Material roleMaterial(MobRole role) {
        return role == MobRole.WAVE ? Material.ROTTEN_FLESH
                : role == MobRole.MINIBOSS ? Material.NETHER_STAR : Material.DRAGON_EGG;
    }

    /**
     * Unlike the other openers, an invalid dungeon or wave just does nothing here, with no
     * fallback menu.
     */
    void openLootEditor(Player player, String dungeonId, int waveIndex) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null || waveIndex < 0 || waveIndex >= dungeon.waves.size()) {
            return;
        }
        WaveData wave = dungeon.waves.get(waveIndex);
        LootHolder holder = new LootHolder(dungeon.id, waveIndex);
        Inventory inventory = Bukkit.createInventory(holder, 54, TextUtil.color("&5Loot Editor &8• &f" + wave.name));
        holder.inventory = inventory;
        // At most the first 45 pool entries are loaded into slots 0 to 44. Each one is a clone, so
        // moving items around in the editor changes nothing stored until saveLoot runs.
        for (int i = 0; i < Math.min(45, wave.loot.size()); i++) {
            inventory.setItem(i, wave.loot.get(i).clone());
        }
        // The bottom row 45 to 53 is filled with panes, and clickHandler cancels clicks there, so
        // those slots never become part of the pool.
        for (int i = 45; i < 54; i++) {
            inventory.setItem(i, TextUtil.item(Material.BLACK_STAINED_GLASS_PANE, " "));
        }
        inventory.setItem(48, TextUtil.item(Material.BARRIER, "&cKosongkan Loot"));
        inventory.setItem(49, TextUtil.item(Material.LIME_DYE, "&aSimpan & Kembali", "&7Item slot 0-44 menjadi pool loot.", "&7Item duplikat memperbesar peluang."));
        player.openInventory(inventory);
    }

    /**
     * Holder types are checked in a fixed order: runtime loot, loot editor, anvil prompt, then the
     * navigation menus. Any other inventory is left untouched.
     */
    void handleClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof DungeonRuntimeManager.LootHolder runtimeLoot) {
            // A player who may not use this loot inventory has the click cancelled. The close is
            // deferred to the next tick rather than done inside the click event.
            if (!runtime.canUseLoot(runtimeLoot, player)) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
                return;
            }
            // Personal loot may only be taken out, never put in
            InventoryAction action = event.getAction();
            // NOTHING is allowed so that harmless clicks are not cancelled. Every place, swap,
            // hotbar and collect action is left out and gets cancelled below.
            boolean takeOnly = action == InventoryAction.PICKUP_ALL
                    || action == InventoryAction.PICKUP_HALF
                    || action == InventoryAction.PICKUP_ONE
                    || action == InventoryAction.PICKUP_SOME
                    || action == InventoryAction.MOVE_TO_OTHER_INVENTORY
                    || action == InventoryAction.DROP_ALL_SLOT
                    || action == InventoryAction.DROP_ONE_SLOT
                    || action == InventoryAction.NOTHING;
            // A raw slot outside the top inventory means the player's own inventory, so every
            // click there is cancelled as well. This blocks, for example, shift-moving an item
            // from the player into the loot.
            if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getInventory().getSize() || !takeOnly) {
                event.setCancelled(true);
            }
            return;
        }
        if (holder instanceof LootHolder editorLoot) {
            int raw = event.getRawSlot();
            // Only the control row is locked. Slots 0 to 44 and the player's inventory stay freely
            // editable so items can be placed into the pool.
            if (raw >= 45 && raw < 54) {
                event.setCancelled(true);
                // The clear button empties slots 0 to 44 only. The pool itself changes when the
                // editor is saved.
                if (raw == 48) {
                    for (int i = 0; i < 45; i++) {
                        event.getInventory().setItem(i, null);
                    }
                } else if (raw == 49) {
                    // Saving comes before reopening the wave menu, so the wave icon already shows
                    // the new loot count.
                    saveLoot(editorLoot);
                    openWave(player, editorLoot.dungeonId, editorLoot.waveIndex);
                }
            }
            return;
        }
        if (holder instanceof AnvilHolder anvil) {
            handleAnvilClick(event, player, anvil);
            return;
        }
        if (!(holder instanceof MenuHolder menu)) {
            return;
        }
        // Menu clicks are always cancelled, even outside the top inventory, so no item can be
        // moved while a menu is open.
        event.setCancelled(true);
        // Clicks in the player's own inventory, or outside the window where the raw slot is
        // negative, are ignored after cancelling.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= event.getInventory().getSize()) {
            return;
        }
        switch (menu.type) {
            case MAIN -> clickMain(player, menu.page, event.getRawSlot());
            case DUNGEON -> clickDungeon(player, menu.dungeonId, menu.page, event);
            case WAVE -> clickWave(player, menu.dungeonId, menu.waveIndex, menu.page, event);
            // The spawn handler receives the whole holder because it also needs targetId.
            case SPAWN -> clickSpawn(player, menu, event);
        }
    }

    private void clickMain(Player player, int page, int slot) {
        if (slot == 10) {
            // The new dungeon takes the admin's current world, and its start and exit both begin
            // at the admin's position. The position is read when the name is confirmed, not when
            // the button is clicked.
            prompt(player, "Nama Dungeon", "Dungeon-Baru", name -> {
                DungeonData dungeon = storage.create(name, player.getWorld().getName());
                dungeon.start = player.getLocation().clone();
                dungeon.exit = player.getLocation().clone();
                storage.save();
                runtime.reset(dungeon.id, false);
                openDungeon(player, dungeon.id);
            });
        } else if (slot == 12) {
            // The wand is added to the inventory and the menu closes so the admin can start
            // selecting straight away.
            player.getInventory().addItem(selections.createWand());
            player.closeInventory();
        } else if (slot == 14) {
            // After a reload the same page is requested again, and openMain clamps it if fewer
            // dungeons remain.
            plugin.reloadEverything();
            openMain(player, page);
        } else if (slot >= 19 && slot <= 43) {
            // Example: page 1, slot 20 gives index 25 + 1 = 26. An empty slot past the end of the
            // list does nothing.
            int index = page * MAIN_PAGE_SIZE + slot - 19;
            List<DungeonData> dungeons = new ArrayList<>(storage.all());
            // The list is rebuilt from storage here, so the index assumes storage.all() keeps the
            // same order as when the menu was drawn.
            if (index < dungeons.size()) {
                openDungeon(player, dungeons.get(index).id);
            }
        } else if (slot == 45 && page > 0) {
            openMain(player, page - 1);
        } else if (slot == 53 && (page + 1) * MAIN_PAGE_SIZE < storage.all().size()) {
            openMain(player, page + 1);
        }
    }

    /**
     * The page is the wave page the admin was viewing, and every reopen below passes it on so the
     * view does not jump back to page 0.
     */
    private void clickDungeon(Player player, String dungeonId, int page, InventoryClickEvent event) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null) {
            return;
        }
        int slot = event.getRawSlot();
        if (slot == 10) {
            // The lambda keeps the DungeonData object taken at click time and renames that object
            // once the anvil is confirmed.
            prompt(player, "Nama Dungeon", dungeon.name, name -> {
                dungeon.name = name;
                saveAndOpenDungeon(player, dungeon, page);
            });
        } else if (slot == 11) {
            // Start and exit must be in the dungeon's world. A mismatch sends a message and leaves
            // the menu open unchanged.
            if (!validateWorld(player, dungeon, player.getLocation())) return;
            dungeon.start = player.getLocation().clone();
            saveAndOpenDungeon(player, dungeon, page);
        } else if (slot == 12) {
            if (!validateWorld(player, dungeon, player.getLocation())) return;
            dungeon.exit = player.getLocation().clone();
            saveAndOpenDungeon(player, dungeon, page);
        } else if (slot == 13) {
            // A null selection is reported as either incomplete or spanning two worlds.
            Cuboid selection = selections.getCuboid(player);
            if (selection == null) {
                message(player, "&cSeleksi wand belum lengkap atau berbeda world.");
            } else {
                if (!validateWorld(player, dungeon, selection.world)) return;
                dungeon.safeRegion = selection;
                saveAndOpenDungeon(player, dungeon, page);
            }
        } else if (slot == 14) {
            // This is the only reset in this class that passes true.
            runtime.reset(dungeon.id, true);
            openDungeon(player, dungeon.id, page);
        } else if (slot == 15) {
            // Auto reset accepts 10 to 86400 seconds. Anything else, or non-numeric text, only
            // sends a message.
            promptInt(player, "Auto Reset (detik)", dungeon.autoResetSeconds, 10, 86400, value -> {
                dungeon.autoResetSeconds = value;
                saveAndOpenDungeon(player, dungeon, page);
            });
        } else if (slot == 16 && event.isShiftClick()) {
            storage.delete(dungeon.id);
            runtime.reloadSessions();
            openMain(player);
        } else if (slot == 19) {
            dungeon.addWave();
            storage.save();
            runtime.reset(dungeon.id, false);
            // This opens the page holding the new last wave. Example: 25 waves give (25 - 1) / 24
            // = page 1.
            openDungeon(player, dungeon.id, (dungeon.waves.size() - 1) / WAVE_PAGE_SIZE);
        } else if (slot >= 21 && slot <= 44) {
            // Example: page 1, slot 21 gives wave index 24.
            int waveIndex = page * WAVE_PAGE_SIZE + slot - 21;
            if (waveIndex < dungeon.waves.size()) {
                openWave(player, dungeon.id, waveIndex);
            }
        } else if (slot == 45 && page > 0) {
            openDungeon(player, dungeon.id, page - 1);
        } else if (slot == 53 && (page + 1) * WAVE_PAGE_SIZE < dungeon.waves.size()) {
            openDungeon(player, dungeon.id, page + 1);
        } else if (slot == 49) {
            openMain(player);
        }
    }

    /**
     * waveIndex is checked again because the wave list may have changed since the menu was drawn.
     */
    private void clickWave(Player player, String dungeonId, int waveIndex, int page, InventoryClickEvent event) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null || waveIndex < 0 || waveIndex >= dungeon.waves.size()) {
            return;
        }
        WaveData wave = dungeon.waves.get(waveIndex);
        int slot = event.getRawSlot();
        if (slot == 10) {
            prompt(player, "Nama Wave", wave.name, name -> {
                wave.name = name;
                saveAndOpenWave(player, dungeon, waveIndex, page);
            });
        } else if (slot == 11) {
            // The trigger area comes from the wand selection in the same way as the safe region.
            Cuboid selection = selections.getCuboid(player);
            if (selection == null) {
                message(player, "&cSeleksi wand belum lengkap atau berbeda world.");
            } else {
                if (!validateWorld(player, dungeon, selection.world)) return;
                wave.trigger = selection;
                saveAndOpenWave(player, dungeon, waveIndex, page);
            }
        } else if (slot == 12) {
            // Only a chest or trapped chest within 7 blocks of the admin's line of sight is
            // accepted. The stored location is the block's location.
            Block block = player.getTargetBlockExact(7);
            if (block == null || (block.getType() != Material.CHEST && block.getType() != Material.TRAPPED_CHEST)) {
                message(player, "&cLihat langsung ke CHEST/TRAPPED_CHEST maksimal 7 blok.");
            } else {
                if (!validateWorld(player, dungeon, block.getWorld().getName())) return;
                wave.chest = block.getLocation();
                saveAndOpenWave(player, dungeon, waveIndex, page);
            }
        } else if (slot == 13) {
            // The chest duration accepts 5 to 3600 seconds.
            promptInt(player, "Durasi Chest (detik)", wave.chestOpenSeconds, 5, 3600, value -> {
                wave.chestOpenSeconds = value;
                saveAndOpenWave(player, dungeon, waveIndex, page);
            });
        } else if (slot == 14) {
            openLootEditor(player, dungeon.id, waveIndex);
        } else if (slot == 15) {
            // The roll count is limited to 1 through 45, the number of pool slots in the loot
            // editor.
            promptInt(player, "Jumlah Roll Loot", wave.lootRolls, 1, 45, value -> {
                wave.lootRolls = value;
                saveAndOpenWave(player, dungeon, waveIndex, page);
            });
        } else if (slot == 16) {
            // Wave numbers are one-based, so the list index is converted with +1.
            runtime.startWave(dungeon.id, waveIndex + 1, player);
            player.closeInventory();
        } else if (slot == 19) {
            beginSpawnWizard(player, dungeon, waveIndex, page);
        } else if (slot == 20) {
            Cuboid selection = selections.getCuboid(player);
            if (selection == null) {
                message(player, "&cSeleksi wand belum lengkap atau berbeda world.");
            } else {
                // The world check runs before the size check, and both stop the click with a
                // message and nothing stored.
                if (!validateWorld(player, dungeon, selection.world)) return;
                if (!validateGateSize(player, selection)) return;
                Gate gate = new Gate();
                gate.region = selection;
                // The gate is added to the wave before it is closed, and the change is saved
                // afterwards in saveAndOpenWave.
                wave.gates.add(gate);
                gate.close();
                saveAndOpenWave(player, dungeon, waveIndex, page);
            }
        } else if (slot == 21 && event.isShiftClick()) {
            // Every gate of the wave is opened before the wave is removed, so none of its blocks
            // stay locked after it is gone.
            for (Gate gate : wave.gates) {
                gate.open();
            }
            dungeon.waves.remove(waveIndex);
            // renumber runs after the removal, and then the dungeon menu opens on the page where
            // the removed index was.
            dungeon.renumber();
            storage.save();
            runtime.reset(dungeon.id, false);
            openDungeon(player, dungeon.id, waveIndex / WAVE_PAGE_SIZE);
        } else if (slot >= 27 && slot <= 35) {
            // Spawn and gate slots use the shared page offset. Example: page 2, slot 29 gives
            // spawn index 18 + 2 = 20.
            int index = page * OBJECT_PAGE_SIZE + slot - 27;
            if (index < wave.spawns.size()) {
                openSpawnEditor(player, dungeon.id, waveIndex, wave.spawns.get(index).id, page);
            }
        } else if (slot >= 36 && slot <= 44) {
            int index = page * OBJECT_PAGE_SIZE + slot - 36;
            if (index < wave.gates.size()) {
                Gate gate = wave.gates.get(index);
                // A right-click opens the gate and removes it. Any other click flips
                // recloseOnNextWave. Either way the change is saved and the menu is redrawn.
                if (event.isRightClick()) {
                    gate.open();
                    wave.gates.remove(index);
                } else {
                    gate.recloseOnNextWave = !gate.recloseOnNextWave;
                }
                storage.save();
                openWave(player, dungeon.id, waveIndex, page);
            }
        } else if (slot == 45 && page > 0) {
            openWave(player, dungeon.id, waveIndex, page - 1);
        } else if (slot == 53 && (page + 1) * OBJECT_PAGE_SIZE < Math.max(wave.spawns.size(), wave.gates.size())) {
            openWave(player, dungeon.id, waveIndex, page + 1);
        } else if (slot == 49) {
            // Back goes to the dungeon page that contains this wave. Example: index 30 goes to
            // page 1.
            openDungeon(player, dungeon.id, waveIndex / WAVE_PAGE_SIZE);
        }
    }

    private void clickSpawn(Player player, MenuHolder menu, InventoryClickEvent event) {
        DungeonData dungeon = storage.get(menu.dungeonId);
        if (dungeon == null || menu.waveIndex < 0 || menu.waveIndex >= dungeon.waves.size()) {
            return;
        }
        WaveData wave = dungeon.waves.get(menu.waveIndex);
        // The point is looked up again by targetId. If it was removed meanwhile, the admin is sent
        // back to the wave menu.
        SpawnPoint point = findSpawn(wave, menu.targetId);
        if (point == null) {
            openWave(player, dungeon.id, menu.waveIndex, menu.page);
            return;
        }
        int slot = event.getRawSlot();
        if (slot == 10) {
            prompt(player, "MythicMob ID", point.mythicMob, value -> {
                point.mythicMob = value;
                saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
            });
        } else if (slot == 11) {
            // The upper bound comes from config when the prompt opens, so a lower configured limit
            // does not change amounts that are already stored.
            promptInt(player, "Jumlah Mob", point.amount, 1, maxMobsPerPoint(), value -> {
                point.amount = value;
                saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
            });
        } else if (slot == 12) {
            promptInt(player, "Level MythicMob", point.level, 1, 10000, value -> {
                point.level = value;
                saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
            });
        } else if (slot == 13) {
            // The role changes at once with no prompt, and each click moves one step through the
            // order of MobRole.next.
            point.role = point.role.next();
            saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
        } else if (slot == 14) {
            promptInt(player, "EXP (0 = default)", point.exp, 0, 1000000, value -> {
                point.exp = value;
                saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
            });
        } else if (slot == 15) {
            // The point moves to the admin's current position, which must be in the dungeon's
            // world.
            if (!validateWorld(player, dungeon, player.getLocation())) return;
            point.location = player.getLocation().clone();
            saveAndOpenSpawn(player, dungeon, menu.waveIndex, point, menu.page);
        } else if (slot == 16) {
            // A point without a location only closes the menu.
            if (point.location != null) {
                player.teleport(point.location);
            }
            player.closeInventory();
        } else if (slot == 22 && event.isShiftClick()) {
            wave.spawns.remove(point);
            storage.save();
            runtime.reset(dungeon.id, false);
            openWave(player, dungeon.id, menu.waveIndex, menu.page);
        } else if (slot == 49) {
            openWave(player, dungeon.id, menu.waveIndex, menu.page);
        }
    }

    /**
     * The location is captured and checked before any prompt, so moving while typing does not
     * change where the point goes. A wrong world stops the wizard before it starts.
     */
    private void beginSpawnWizard(Player player, DungeonData dungeon, int waveIndex, int returnPage) {
        Location location = player.getLocation().clone();
        if (!validateWorld(player, dungeon, location)) return;
        // Four prompts are chained: each callback opens the next one. An invalid number in any
        // step ends the chain with a message and creates no point.
        prompt(player, "MythicMob ID", "SkeletalKnight", mythicMob ->
                promptInt(player, "Jumlah Mob", 1, 1, maxMobsPerPoint(), amount ->
                        promptInt(player, "Level MythicMob", 1, 1, 10000, level ->
                                promptInt(player, "EXP (0 = default)", 0, 0, 1000000, exp -> {
                                    // Every wizard-made point starts with the WAVE role, which can
                                    // be changed afterwards in the spawn editor.
                                    SpawnPoint point = new SpawnPoint();
                                    point.location = location;
                                    point.mythicMob = mythicMob;
                                    point.amount = amount;
                                    point.level = level;
                                    point.role = MobRole.WAVE;
                                    point.exp = exp;
                                    // The wave is looked up by index again at the end, after all
                                    // four prompts have been answered.
                                    dungeon.waves.get(waveIndex).spawns.add(point);
                                    storage.save();
                                    runtime.reset(dungeon.id, false);
                                    openSpawnEditor(player, dungeon.id, waveIndex, point.id, returnPage);
                                }))));
    }

    /**
     * Only this class's anvil prompts are handled. A blank rename text leaves the result slot as
     * the anvil computed it.
     */
    void prepareAnvil(PrepareAnvilEvent event) {
        if (!(event.getInventory().getHolder() instanceof AnvilHolder)) {
            return;
        }
        AnvilInventory inventory = event.getInventory();
        String name = inventory.getRenameText();
        if (name == null || name.isBlank()) {
            return;
        }
        // The result is a paper carrying the typed text as its name. Setting the repair cost to 0
        // means no experience is needed.
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            paper.setItemMeta(meta);
        }
        inventory.setRepairCost(0);
        event.setResult(paper);
    }

    private void handleAnvilClick(InventoryClickEvent event, Player player, AnvilHolder holder) {
        event.setCancelled(true);
        // Only a click on the result slot, raw slot 2, counts as confirming. All other anvil
        // clicks are cancelled and ignored.
        if (event.getRawSlot() != 2) {
            return;
        }
        String name = ((AnvilInventory) event.getInventory()).getRenameText();
        // Empty or whitespace-only input keeps the anvil open and shows a message.
        if (name == null || name.trim().isEmpty()) {
            message(player, "&cInput tidak boleh kosong.");
            return;
        }
        player.closeInventory();
        // The callback runs on the next tick, after the anvil has closed, so it can open another
        // inventory. It receives the trimmed text.
        Bukkit.getScheduler().runTask(plugin, () -> holder.callback.accept(name.trim()));
    }

    /**
     * All drags in runtime loot inventories are cancelled, because a drag only places items, and
     * placing is never allowed there.
     */
    void handleDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof DungeonRuntimeManager.LootHolder) {
            event.setCancelled(true);
        }
    }

    void handleClose(InventoryCloseEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // Closing the editor in any way saves slots 0 to 44 as the pool. After the clear button
        // this saves an empty pool.
        if (holder instanceof LootHolder lootHolder) {
            saveLoot(lootHolder);
        }
        // The runtime manager is told when a player closes their loot inventory so it can deal
        // with the items left in it.
        if (holder instanceof DungeonRuntimeManager.LootHolder runtimeLoot
                && event.getPlayer() instanceof Player player) {
            runtime.returnRemainingLoot(runtimeLoot, player);
        }
    }

    private void saveLoot(LootHolder holder) {
        DungeonData dungeon = storage.get(holder.dungeonId);
        // Nothing is saved if the dungeon or wave is gone, or if the holder has no inventory yet.
        if (dungeon == null || holder.waveIndex < 0 || holder.waveIndex >= dungeon.waves.size() || holder.inventory == null) {
            return;
        }
        WaveData wave = dungeon.waves.get(holder.waveIndex);
        // The pool is rebuilt from scratch. Each non-empty slot adds one clone, so duplicates stay
        // as separate entries and the slot order becomes the pool order.
        wave.loot.clear();
        for (int i = 0; i < 45; i++) {
            ItemStack item = holder.inventory.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                wave.loot.add(item.clone());
            }
        }
        storage.save();
    }

    /**
     * The paper in slot 0 gives the anvil its starting text. Its display name is the initial value
     * the admin then edits.
     */
    private void prompt(Player player, String title, String initialName, Consumer<String> callback) {
        AnvilHolder holder = new AnvilHolder(callback);
        Inventory inventory = Bukkit.createInventory(holder, InventoryType.ANVIL, TextUtil.color("&5" + title));
        holder.inventory = inventory;
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(initialName);
            paper.setItemMeta(meta);
        }
        inventory.setItem(0, paper);
        player.openInventory(inventory);
    }

    /**
     * The number prompt reuses the text prompt and parses inside its callback. On failure the
     * admin gets a message and the anvil stays closed, with no menu reopened.
     */
    private void promptInt(Player player, String title, int current, int min, int max, Consumer<Integer> callback) {
        prompt(player, title, String.valueOf(current), input -> {
            try {
                // Only digits and minus signs are kept. Example: "12 detik" becomes "12", while
                // "1-2" stays "1-2" and fails to parse.
                String cleaned = input.replaceAll("[^0-9-]", "");
                if (cleaned.isBlank() || cleaned.equals("-")) {
                    throw new NumberFormatException();
                }
                // A value too large for an int also throws NumberFormatException and gets the same
                // range message.
                int value = Integer.parseInt(cleaned);
                // Both min and max are inclusive.
                if (value < min || value > max) {
                    throw new NumberFormatException();
                }
                callback.accept(value);
            } catch (NumberFormatException exception) {
                message(player, "&cMasukkan angka antara " + min + " sampai " + max + ".");
            }
        });
    }

    private SpawnPoint findSpawn(WaveData wave, String spawnId) {
        // A null id matches no point.
        if (spawnId == null) {
            return null;
        }
        for (SpawnPoint point : wave.spawns) {
            if (spawnId.equals(point.id)) {
                return point;
            }
        }
        return null;
    }

    private int maxMobsPerPoint() {
        // The default is 200. A value of 0 or below in config is raised to 1, so the amount prompt
        // always has a valid range.
        return Math.max(1, plugin.getConfig().getInt("limits.max-mobs-per-spawn-point", 200));
    }

    private boolean validateGateSize(Player player, Cuboid region) {
        // The default limit is 4096 blocks, never less than 1. The volume is a long, so very large
        // selections are still compared correctly.
        int max = Math.max(1, plugin.getConfig().getInt("limits.max-gate-blocks", 4096));
        long volume = region.volume();
        if (volume <= max) {
            return true;
        }
        message(player, "&cArea gate terlalu besar: &f" + volume + " blok&c. Maksimal &f" + max + " blok&c.");
        return false;
    }

    private boolean validateWorld(Player player, DungeonData dungeon, Location location) {
        // A null location or world fails without a message. Only a real world mismatch is
        // reported.
        return location != null && location.getWorld() != null
                && validateWorld(player, dungeon, location.getWorld().getName());
    }

    private boolean validateWorld(Player player, DungeonData dungeon, String world) {
        // This is a plain name comparison, and it assumes dungeon.world is never null.
        if (dungeon.world.equals(world)) {
            return true;
        }
        message(player, "&cLokasi harus berada di world dungeon: &f" + dungeon.world);
        return false;
    }

    /**
     * This save-reset-reopen order is shared by the three helpers. The runtime is reset only after
     * the new data is stored, and the menu is redrawn last.
     */
    private void saveAndOpenDungeon(Player player, DungeonData dungeon, int page) {
        storage.save();
        runtime.reset(dungeon.id, false);
        openDungeon(player, dungeon.id, page);
    }

    private void saveAndOpenWave(Player player, DungeonData dungeon, int waveIndex, int page) {
        storage.save();
        runtime.reset(dungeon.id, false);
        openWave(player, dungeon.id, waveIndex, page);
    }

    private void saveAndOpenSpawn(Player player, DungeonData dungeon, int waveIndex, SpawnPoint point, int page) {
        storage.save();
        runtime.reset(dungeon.id, false);
        openSpawnEditor(player, dungeon.id, waveIndex, point.id, page);
    }

    private void fill(Inventory inventory) {
        // The panes mark unused slots. Click handlers treat any slot without a matching branch as
        // a no-op.
        ItemStack filler = TextUtil.item(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }
    }

    private void addPagination(Inventory inventory, int page, int total, int pageSize, boolean backButton) {
        // The previous arrow shows only when page > 0, and the next arrow only when the next page
        // would start before total, the same conditions the click handlers check.
        if (page > 0) inventory.setItem(45, TextUtil.item(Material.ARROW, "&eHalaman Sebelumnya"));
        if ((page + 1) * pageSize < total) inventory.setItem(53, TextUtil.item(Material.ARROW, "&eHalaman Berikutnya"));
        // Example: 26 dungeons at 25 per page give ceil(1.04) = 2 pages. An empty list still shows
        // "1 / 1".
        int pages = Math.max(1, (int) Math.ceil(total / (double) pageSize));
        inventory.setItem(50, TextUtil.item(Material.PAPER, "&fHalaman " + (page + 1) + " / " + pages));
        if (backButton) inventory.setItem(49, TextUtil.item(Material.ARROW, "&fKembali"));
    }

    private int normalizePage(int requested, int total, int pageSize) {
        // This clamps to the range from 0 to the last page index. Example: 50 entries at 25 per
        // page give a last index of 49 / 25 = 1. For 0 entries, (0 - 1) / 25 is 0 in integer
        // division, so page 0 is kept.
        return Math.max(0, Math.min(requested, Math.max(0, (total - 1) / pageSize)));
    }

    private String locLore(Location location) {
        return location == null ? "&7Lokasi: &cBelum diatur" : "&7Lokasi: &f" + shortLoc(location);
    }

    private String regionLore(Cuboid region) {
        return region == null ? "&7Area: &cBelum diatur" : "&7Area: &f" + region;
    }

    private String shortLoc(Location location) {
        // This shows block coordinates only, and "-" when the location or its world is missing.
        return location == null || location.getWorld() == null ? "-"
                : location.getWorld().getName() + " " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    private void message(Player player, String text) {
        player.sendMessage(TextUtil.color("&8[&#8B5CF6EHD&8] " + text));
    }

    /**
     * This sets which click handler a MenuHolder's inventory is sent to.
     */
    enum MenuType {
        MAIN,
        DUNGEON,
        WAVE,
        SPAWN
    }

    /**
     * This carries the navigation state of one menu screen. waveIndex is -1 outside the wave and
     * spawn menus, targetId is set only for SPAWN, and for SPAWN the page is the wave page to
     * return to.
     */
    static final class MenuHolder implements InventoryHolder {
        final MenuType type;
        final String dungeonId;
        final int waveIndex;
        final int page;
        final String targetId;
        /**
         * This is set right after createInventory, because the inventory cannot exist before its
         * holder.
         */
        Inventory inventory;

        MenuHolder(MenuType type, String dungeonId, int waveIndex, int page, String targetId) {
            this.type = type;
            this.dungeonId = dungeonId;
            this.waveIndex = waveIndex;
            this.page = page;
            this.targetId = targetId;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * This identifies a loot editor inventory by dungeon id and wave index, so saveLoot can find
     * the wave when the editor is saved or closed.
     */
    static final class LootHolder implements InventoryHolder {
        final String dungeonId;
        final int waveIndex;
        Inventory inventory;

        LootHolder(String dungeonId, int waveIndex) {
            this.dungeonId = dungeonId;
            this.waveIndex = waveIndex;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * This keeps the pending action for one anvil prompt. handleAnvilClick calls the callback once
     * the result slot is clicked with non-blank text.
     */
    static final class AnvilHolder implements InventoryHolder {
        final Consumer<String> callback;
        Inventory inventory;

        AnvilHolder(Consumer<String> callback) {
            this.callback = callback;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
