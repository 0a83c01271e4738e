/*
 * Runs the live state of each stored dungeon as a Session keyed by dungeon id, which holds the
 * current wave, its state, tracked mobs, participants and who has opened each wave's loot. A wave
 * starts when a player enters the current wave's trigger region (onMove) or through startWave;
 * startCurrentWave spawns mobs and onMobDeath removes them until the last death calls
 * completeWave, which opens the gates and a timed loot window. tick is meant to be called
 * repeatedly; it closes an expired loot window and then either moves to the next wave or marks the
 * dungeon completed and later resets it. handleChest gives each participant a private rolled loot
 * inventory tagged with a LootHolder, which canUseLoot and returnRemainingLoot check. Per-player
 * boss bars live in bossDisplays and are refreshed by tick.
 */
package id.braneza.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import id.braneza.dungeon.DungeonModels.DungeonData;
import id.braneza.dungeon.DungeonModels.Gate;
import id.braneza.dungeon.DungeonModels.MobRole;
import id.braneza.dungeon.DungeonModels.SessionState;
import id.braneza.dungeon.DungeonModels.SpawnPoint;
import id.braneza.dungeon.DungeonModels.WaveData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Both maps are plain HashMaps with no locking, so every method here must run on the same thread.
 */
final class DungeonRuntimeManager {
    private final BraneZaDungeonPlugin plugin;
    private final DungeonStorage storage;
    private final MythicBridge mythic;
    /**
     * One session per dungeon id; reset replaces it with a fresh instance instead of mutating it.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Keyed by player UUID, so a player sees one bar at a time, pointed at the last tracked mob
     * passed to showBossBar.
     */
    private final Map<UUID, BossDisplay> bossDisplays = new HashMap<>();

    /**
     * Builds a fresh session for every stored dungeon and closes gates and empties chests, with no
     * announcement because new sessions have no participants.
     */
    DungeonRuntimeManager(BraneZaDungeonPlugin plugin, DungeonStorage storage, MythicBridge mythic) {
        this.plugin = plugin;
        this.storage = storage;
        this.mythic = mythic;
        for (DungeonData dungeon : storage.all()) reset(dungeon.id, false);
    }

    Session getSession(String id) { return sessions.get(id); }

    /**
     * shutdown removes tracked mobs and boss bars first, so clearing the map does not leave
     * spawned mobs untracked; sessions are then rebuilt only for dungeons still in storage.
     */
    void reloadSessions() {
        shutdown();
        sessions.clear();
        for (DungeonData dungeon : storage.all()) reset(dungeon.id, false);
    }

    /**
     * Unknown ids are ignored. The announcement is sent before the old session is removed because
     * broadcast reads that session's participants; the replacement session starts with none.
     */
    void reset(String dungeonId, boolean announce) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null) return;
        if (announce) broadcast(dungeon, "&dDungeon direset. Masuki area trigger Wave 1 untuk memulai.");
        Session old = sessions.remove(dungeon.id);
        if (old != null) {
            // Mobs that Bukkit cannot find by UUID are skipped rather than treated as an error.
            for (UUID uuid : old.aliveMobs) {
                Entity entity = Bukkit.getEntity(uuid);
                if (entity != null) entity.remove();
            }
        }
        // The new session starts at wave index 0 in WAITING_TRIGGER with empty participant and
        // opener sets.
        sessions.put(dungeon.id, new Session(dungeon.id));
        // Every wave's gates are closed and chests emptied, not only the current one.
        for (WaveData wave : dungeon.waves) {
            for (Gate gate : wave.gates) gate.close();
            clearPhysicalChest(wave);
        }
    }

    /**
     * The wave number is 1-based; with 3 waves only 1 to 3 pass, and 2 becomes index 1. The
     * dungeon is reset first, dropping running mobs and earlier participants, then only the
     * trigger player is added. Returns true even when startCurrentWave leaves the session waiting
     * because spawning failed.
     */
    boolean startWave(String dungeonId, int oneBasedWave, Player trigger) {
        DungeonData dungeon = storage.get(dungeonId);
        if (dungeon == null || oneBasedWave < 1 || oneBasedWave > dungeon.waves.size()) return false;
        reset(dungeonId, false);
        Session session = sessions.get(dungeon.id);
        session.currentWave = oneBasedWave - 1;
        if (trigger != null) session.participants.add(trigger.getUniqueId());
        startCurrentWave(dungeon, session);
        return true;
    }

    void onMove(Player player, Location to) {
        if (to == null || to.getWorld() == null) return;
        for (DungeonData dungeon : storage.all()) {
            if (!dungeon.world.equals(to.getWorld().getName()) || dungeon.waves.isEmpty()) continue;
            // Creates a session lazily for a dungeon that has none yet.
            Session session = sessions.computeIfAbsent(dungeon.id, Session::new);
            // Skips a session whose index no longer fits the wave list, for example after the list
            // shrank.
            if (session.currentWave < 0 || session.currentWave >= dungeon.waves.size()) continue;
            WaveData wave = dungeon.waves.get(session.currentWave);
            // Only a waiting session whose current wave has a trigger region containing the
            // destination starts; the player is added before the start so they get its broadcast.
            if (session.state != SessionState.WAITING_TRIGGER || wave.trigger == null || !wave.trigger.contains(to)) continue;
            session.participants.add(player.getUniqueId());
            startCurrentWave(dungeon, session);
        }
    }

    /**
     * A second call while IN_PROGRESS does nothing. Gates of the previous wave close only when
     * flagged recloseOnNextWave, while the current wave's gates are always closed.
     */
    private void startCurrentWave(DungeonData dungeon, Session session) {
        if (session.state == SessionState.IN_PROGRESS || session.currentWave >= dungeon.waves.size()) return;
        WaveData wave = dungeon.waves.get(session.currentWave);
        if (session.currentWave > 0) {
            WaveData previous = dungeon.waves.get(session.currentWave - 1);
            for (Gate gate : previous.gates) if (gate.recloseOnNextWave) gate.close();
        }
        for (Gate gate : wave.gates) gate.close();
        clearPhysicalChest(wave);

        // Counts each spawn point as at least one mob, the same floor the spawn loop uses; amounts
        // 0, 3 and 5 give 1+3+5 = 9. A long keeps the sum from overflowing.
        long requested = 0;
        for (SpawnPoint spawn : wave.spawns) requested += Math.max(1, spawn.amount);
        // Limit comes from config with a default of 500 and is never below 1.
        int maxMobs = Math.max(1, plugin.getConfig().getInt("limits.max-total-mobs-per-wave", 500));
        // Over the limit nothing spawns and the session stays WAITING_TRIGGER, so the trigger can
        // fire again.
        if (requested > maxMobs) {
            session.state = SessionState.WAITING_TRIGGER;
            plugin.getLogger().warning("Wave " + wave.name + " pada dungeon " + dungeon.id + " memiliki " + requested + " mob, melebihi batas keselamatan " + maxMobs + ".");
            broadcast(dungeon, "&cWave gagal dimulai: jumlah mob melebihi batas keselamatan server.");
            return;
        }
        // State and mob tracking are reset before spawning so onMobDeath sees only this wave's
        // mobs.
        session.state = SessionState.IN_PROGRESS;
        session.aliveMobs.clear();
        session.mobInfo.clear();
        broadcast(dungeon, "&#A78BFA&l" + wave.name + " &ftelah dimulai!");
        for (SpawnPoint spawn : wave.spawns) {
            // A spawn point with no location is skipped and adds nothing to the alive set.
            if (spawn.location == null) continue;
            for (int i = 0; i < Math.max(1, spawn.amount); i++) {
                Location target = spawn.location.clone();
                // A single mob spawns exactly on the point; several are spread by up to 1.2 blocks
                // on X and Z with Y unchanged.
                if (spawn.amount > 1) {
                    target.add(ThreadLocalRandom.current().nextDouble(-1.2, 1.2), 0, ThreadLocalRandom.current().nextDouble(-1.2, 1.2));
                }
                Entity entity = mythic.spawn(spawn.mythicMob, target, spawn.level);
                // Only living entities are tracked. If the first spawn at a point does not yield
                // one, the rest of that point is skipped; a later failure just leaves that mob
                // uncounted.
                if (entity instanceof LivingEntity) {
                    session.aliveMobs.add(entity.getUniqueId());
                    session.mobInfo.put(entity.getUniqueId(), spawn);
                } else if (i == 0) {
                    break;
                }
            }
        }
        // With nothing tracked no death could ever complete the wave, so it falls back to
        // WAITING_TRIGGER.
        if (session.aliveMobs.isEmpty()) {
            session.state = SessionState.WAITING_TRIGGER;
            plugin.getLogger().warning("Wave " + wave.name + " pada dungeon " + dungeon.id + " dibatalkan karena tidak ada MythicMob yang berhasil di-spawn. Periksa ID mob, lokasi, dan instalasi MythicMobs.");
            broadcast(dungeon, "&cWave gagal dimulai: tidak ada MythicMob yang berhasil muncul. Hubungi admin.");
        }
    }

    /**
     * aliveMobs.remove returns true only once per UUID, so a repeated death event for the same mob
     * is ignored. Non-WAVE roles get the boss death effect, and the wave completes only when the
     * last tracked mob dies while IN_PROGRESS. The method stops after the first session that owned
     * the mob.
     */
    void onMobDeath(LivingEntity entity) {
        for (DungeonData dungeon : storage.all()) {
            Session session = sessions.get(dungeon.id);
            if (session == null || !session.aliveMobs.remove(entity.getUniqueId())) continue;
            SpawnPoint spawn = session.mobInfo.remove(entity.getUniqueId());
            if (spawn != null && spawn.role != MobRole.WAVE) {
                playBossDeath(entity.getLocation(), spawn);
            }
            if (session.aliveMobs.isEmpty() && session.state == SessionState.IN_PROGRESS) completeWave(dungeon, session);
            return;
        }
    }

    private void completeWave(DungeonData dungeon, Session session) {
        if (session.currentWave < 0 || session.currentWave >= dungeon.waves.size()) return;
        WaveData wave = dungeon.waves.get(session.currentWave);
        session.state = SessionState.LOOT_OPEN;
        // The loot window lasts at least 5 seconds: chestOpenSeconds 0 gives now+5000 ms, 30 gives
        // now+30000 ms.
        int openSeconds = Math.max(5, wave.chestOpenSeconds);
        session.lootClosesAt = System.currentTimeMillis() + openSeconds * 1000L;
        for (Gate gate : wave.gates) gate.open();
        broadcast(dungeon, "&a" + wave.name + " selesai! &fLoot chest terbuka selama &e" + openSeconds + " detik&f.");
        // Only the last wave plays the finish sound and particles, at its chest or else the
        // dungeon exit.
        if (session.currentWave == dungeon.waves.size() - 1) {
            Location effectLocation = wave.chest != null ? wave.chest : dungeon.exit;
            if (effectLocation != null && effectLocation.getWorld() != null) {
                effectLocation.getWorld().playSound(effectLocation, Sound.UI_TOAST_CHALLENGE_COMPLETE, 2f, .8f);
                effectLocation.getWorld().spawnParticle(Particle.TOTEM, effectLocation.clone().add(.5, 1, .5), 80, 1.4, 1.2, 1.4, .15);
            }
        }
    }

    /**
     * For each session, an expired loot window is closed and the session then advances or
     * completes; a completed session resets once resetAt passes. Boss bars are refreshed once per
     * call regardless of sessions.
     */
    void tick() {
        long now = System.currentTimeMillis();
        for (DungeonData dungeon : storage.all()) {
            Session session = sessions.get(dungeon.id);
            if (session == null) continue;
            if (session.state == SessionState.LOOT_OPEN && now >= session.lootClosesAt) {
                // Runs while currentWave still names the expired wave, so the inventories and
                // chest of that wave are the ones closed.
                closeExpiredLootInventories(dungeon.id, session.currentWave);
                if (session.currentWave >= 0 && session.currentWave < dungeon.waves.size()) {
                    clearPhysicalChest(dungeon.waves.get(session.currentWave));
                }
                // With 3 waves, ending index 1 moves to index 2 in WAITING_TRIGGER; ending index 2
                // sets COMPLETED.
                if (session.currentWave + 1 < dungeon.waves.size()) {
                    session.currentWave++;
                    session.state = SessionState.WAITING_TRIGGER;
                    broadcast(dungeon, "&eLoot chest terkunci kembali. &fLanjutkan ke trigger " + dungeon.waves.get(session.currentWave).name + ".");
                } else {
                    session.state = SessionState.COMPLETED;
                    // Reset delay is at least 10 seconds: autoResetSeconds 5 gives now+10000 ms.
                    session.resetAt = now + Math.max(10, dungeon.autoResetSeconds) * 1000L;
                    broadcast(dungeon, "&#C084FC&lDungeon selesai! &fDungeon akan reset otomatis.");
                }
            } else if (session.state == SessionState.COMPLETED && session.resetAt > 0 && now >= session.resetAt) {
                reset(dungeon.id, true);
            }
        }
        updateBossBars(now);
    }

    /**
     * Returns true for any block that is a configured wave chest, even when loot is refused, and
     * false for all other blocks. Loot needs that wave to be current with its window open and
     * unexpired, the player to be a participant, and no earlier opening by that player for this
     * wave.
     */
    boolean handleChest(Player player, Block block) {
        if (block == null || block.getWorld() == null) return false;
        for (DungeonData dungeon : storage.all()) {
            for (int i = 0; i < dungeon.waves.size(); i++) {
                WaveData wave = dungeon.waves.get(i);
                if (!sameBlock(wave.chest, block.getLocation())) continue;
                Session session = sessions.get(dungeon.id);
                if (session == null || session.currentWave != i || session.state != SessionState.LOOT_OPEN || System.currentTimeMillis() >= session.lootClosesAt) {
                    player.sendMessage(message("messages.chest-locked", "&cChest masih terkunci. Selesaikan wave terlebih dahulu."));
                    return true;
                }
                if (!session.participants.contains(player.getUniqueId())) {
                    player.sendMessage(message("messages.chest-not-participant", "&cKamu bukan peserta wave dungeon ini."));
                    return true;
                }
                // The opener is recorded before loot is rolled, so each player gets one roll per
                // wave per session; reset creates a new session and clears this.
                Set<UUID> openers = session.openedByWave.computeIfAbsent(i, ignored -> new HashSet<>());
                if (!openers.add(player.getUniqueId())) {
                    player.sendMessage(message("messages.chest-already-opened", "&cKamu sudah mengambil loot wave ini."));
                    return true;
                }
                session.participants.add(player.getUniqueId());
                // Every opener rolls independently into a 45-slot inventory; items past the 45th
                // slot are not placed.
                List<ItemStack> loot = rollLoot(wave);
                LootHolder holder = new LootHolder(dungeon.id, i, player.getUniqueId());
                Inventory inventory = Bukkit.createInventory(holder, 45, TextUtil.color("&5Loot • " + wave.name));
                // Set after creation because createInventory needs the holder first.
                holder.inventory = inventory;
                for (int slot = 0; slot < Math.min(inventory.getSize(), loot.size()); slot++) inventory.setItem(slot, loot.get(slot));
                player.openInventory(inventory);
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1, 1.2f);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the owner may use the inventory, and only while the same wave's loot window is open and
     * before its deadline.
     */
    boolean canUseLoot(LootHolder holder, Player player) {
        if (holder == null || player == null || !holder.owner.equals(player.getUniqueId())) return false;
        Session session = sessions.get(holder.dungeonId);
        return session != null && session.currentWave == holder.waveIndex && session.state == SessionState.LOOT_OPEN && System.currentTimeMillis() < session.lootClosesAt;
    }

    /**
     * If the window has closed or the player is not the owner, the contents are discarded.
     * Otherwise each stack goes to the player, and whatever addItem returns as not fitting is
     * dropped at their feet. The inventory is cleared in both cases so items cannot be handed out
     * twice.
     */
    void returnRemainingLoot(LootHolder holder, Player player) {
        if (holder == null || holder.inventory == null || player == null) return;
        if (!canUseLoot(holder, player)) {
            holder.inventory.clear();
            return;
        }
        for (ItemStack item : holder.inventory.getContents()) {
            if (item == null || item.getType() == Material.AIR) continue;
            for (ItemStack leftover : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }
        holder.inventory.clear();
    }

    private void closeExpiredLootInventories(String dungeonId, int waveIndex) {
        // Matches by the holder of each online player's top inventory, which is how loot
        // inventories are told apart from others.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (online.getOpenInventory().getTopInventory().getHolder() instanceof LootHolder holder
                    && holder.dungeonId.equals(dungeonId) && holder.waveIndex == waveIndex) {
                online.closeInventory();
                online.sendMessage(message("messages.chest-expired", "&cWaktu loot habis. Chest telah terkunci kembali."));
            }
        }
    }

    /**
     * An empty loot table gives a fixed 8 experience bottles and 4 gold ingots. Otherwise
     * lootRolls draws (at least 1) pick uniformly with replacement, so lootRolls 3 over 2 entries
     * can repeat an item. Null or AIR entries yield nothing, so results can be shorter than the
     * roll count.
     */
    private List<ItemStack> rollLoot(WaveData wave) {
        List<ItemStack> result = new ArrayList<>();
        if (wave.loot.isEmpty()) {
            result.add(new ItemStack(Material.EXPERIENCE_BOTTLE, 8));
            result.add(new ItemStack(Material.GOLD_INGOT, 4));
            return result;
        }
        for (int i = 0; i < Math.max(1, wave.lootRolls); i++) {
            ItemStack base = wave.loot.get(ThreadLocalRandom.current().nextInt(wave.loot.size()));
            if (base != null && base.getType() != Material.AIR) {
                // Cloned so the player's copy is separate from the loot table entry.
                result.add(base.clone());
            }
        }
        return result;
    }

    /**
     * Ignores mobs not tracked by any session. The player becomes a participant, which lets them
     * receive broadcasts and open the wave chest. One bar per player is reused, pointed at the
     * latest entity and kept for 6 seconds after the last call.
     */
    void showBossBar(Player player, LivingEntity entity) {
        if (player == null || entity == null) return;
        Session session = findSessionByMob(entity.getUniqueId());
        if (session == null) return;
        session.participants.add(player.getUniqueId());
        BossDisplay display = bossDisplays.computeIfAbsent(player.getUniqueId(), uuid -> {
            BossBar bar = Bukkit.createBossBar("", BarColor.PURPLE, BarStyle.SEGMENTED_10);
            bar.addPlayer(player);
            return new BossDisplay(bar);
        });
        display.entity = entity.getUniqueId();
        display.expiresAt = System.currentTimeMillis() + 6000L;
        updateBossBar(display, entity);
        display.bar.setVisible(true);
    }

    private void updateBossBars(long now) {
        Iterator<Map.Entry<UUID, BossDisplay>> iterator = bossDisplays.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BossDisplay> row = iterator.next();
            Player player = Bukkit.getPlayer(row.getKey());
            BossDisplay display = row.getValue();
            // Offline players and expired displays lose the bar entirely; a dead or missing entity
            // only hides it until expiry.
            if (player == null || !player.isOnline() || now >= display.expiresAt) {
                display.bar.removeAll();
                iterator.remove();
                continue;
            }
            Entity entity = Bukkit.getEntity(display.entity);
            if (entity instanceof LivingEntity living && !entity.isDead()) updateBossBar(display, living);
            else display.bar.setVisible(false);
        }
    }

    /**
     * Health is rounded up for the title, so 12.3 of 40 shows 13/40 with progress 0.3075. Max is
     * floored at 1 to avoid dividing by zero, and progress is clamped because BossBar.setProgress
     * accepts only 0 to 1.
     */
    private void updateBossBar(BossDisplay display, LivingEntity entity) {
        double max = Math.max(1, entity.getMaxHealth());
        double current = Math.max(0, entity.getHealth());
        String name = entity.getCustomName();
        // Without a custom name the entity type is used, so CAVE_SPIDER shows as CAVE SPIDER.
        if (name == null || name.isBlank()) name = entity.getType().name().replace('_', ' ');
        display.bar.setTitle(TextUtil.color("&#C084FC&l" + name + " &8• &f" + (int) Math.ceil(current) + "&7/&f" + (int) Math.ceil(max) + " ❤"));
        display.bar.setProgress(Math.max(0D, Math.min(1D, current / max)));
    }

    /**
     * Linear search over all sessions; null when no session tracks the UUID.
     */
    private Session findSessionByMob(UUID uuid) {
        for (Session session : sessions.values()) if (session.aliveMobs.contains(uuid)) return session;
        return null;
    }

    /**
     * True if the location lies in any dungeon's safe region.
     */
    boolean isSafe(Location location) {
        for (DungeonData dungeon : storage.all()) {
            if (dungeon.safeRegion != null && dungeon.safeRegion.contains(location)) return true;
        }
        return false;
    }

    /**
     * True for a block that is a wave chest or lies inside any gate region of any dungeon.
     */
    boolean isConfiguredBlock(Block block) {
        for (DungeonData dungeon : storage.all()) {
            for (WaveData wave : dungeon.waves) {
                if (sameBlock(wave.chest, block.getLocation())) return true;
                for (Gate gate : wave.gates) if (gate.region != null && gate.region.contains(block.getLocation())) return true;
            }
        }
        return false;
    }

    /**
     * Shows the open line only while this wave is current and in LOOT_OPEN; every other case uses
     * the locked line from config.
     */
    String hologramLine1(DungeonData dungeon, int waveIndex) {
        Session session = sessions.get(dungeon.id);
        if (session != null && session.currentWave == waveIndex && session.state == SessionState.LOOT_OPEN) {
            return plugin.getConfig().getString("hologram.open-line", "&#55FF88&lCHEST TERBUKA");
        }
        return plugin.getConfig().getString("hologram.locked-line", "&#FF5555&lCHEST TERKUNCI");
    }

    String hologramLine2(DungeonData dungeon, int waveIndex) {
        Session session = sessions.get(dungeon.id);
        if (session != null && session.currentWave == waveIndex && session.state == SessionState.LOOT_OPEN) {
            // Remaining time is rounded up: 1500 ms gives (1500+999)/1000 = 2 seconds, and any
            // negative result is clamped to 0.
            long seconds = Math.max(0, (session.lootClosesAt - System.currentTimeMillis() + 999L) / 1000L);
            return plugin.getConfig().getString("hologram.countdown-line", "&fTerkunci lagi dalam &e%seconds%s").replace("%seconds%", String.valueOf(seconds));
        }
        return plugin.getConfig().getString("hologram.locked-subline", "&7Selesaikan wave untuk membuka");
    }

    /**
     * leave runs first, so a player belongs to at most one session after joining.
     */
    void join(Player player, DungeonData dungeon) {
        leave(player);
        Session session = sessions.computeIfAbsent(dungeon.id, Session::new);
        session.participants.add(player.getUniqueId());
    }

    /**
     * Removes the player from every session and returns the dungeon of the first one found in map
     * order, or null if none. Their boss bar is removed too.
     */
    DungeonData leave(Player player) {
        DungeonData left = null;
        for (Session session : sessions.values()) {
            if (session.participants.remove(player.getUniqueId()) && left == null) left = storage.get(session.dungeonId);
        }
        BossDisplay display = bossDisplays.remove(player.getUniqueId());
        if (display != null) display.bar.removeAll();
        return left;
    }

    /**
     * Removes tracked mobs and all boss bars but keeps the session map; reloadSessions clears it
     * afterwards.
     */
    void shutdown() {
        for (Session session : sessions.values()) {
            for (UUID uuid : session.aliveMobs) {
                Entity entity = Bukkit.getEntity(uuid);
                if (entity != null) entity.remove();
            }
        }
        for (BossDisplay display : bossDisplays.values()) display.bar.removeAll();
        bossDisplays.clear();
    }

    private void playBossDeath(Location location, SpawnPoint spawn) {
        World world = location.getWorld();
        if (world == null) return;
        Location center = location.clone().add(0, 1.0, 0);
        boolean finalBoss = spawn.role == MobRole.FINAL_BOSS;
        world.playSound(location, Sound.ENTITY_ENDER_DRAGON_DEATH, 3f, finalBoss ? .7f : 1.1f);
        world.strikeLightningEffect(location);
        // Spawn exp overrides the role default when positive.
        int totalExp = spawn.exp > 0 ? spawn.exp : spawn.role.defaultExp;
        int bursts = finalBoss ? 6 : 3;
        int maxOrbs = finalBoss ? 60 : 30;
        // Orbs are exp/25, raised to 5, capped at 30 (60 for a final boss) and at the exp itself.
        // 1000 exp gives 30 orbs of 33 plus a remainder of 10, so the first 10 orbs carry 34 and
        // the total stays 1000; 3 exp gives 3 orbs of 1.
        int orbs = Math.max(1, Math.min(totalExp, Math.min(maxOrbs, Math.max(5, totalExp / 25))));
        int expPerOrb = Math.max(1, totalExp / orbs);
        int remainder = Math.max(0, totalExp - expPerOrb * orbs);
        // Bursts are delayed 5 ticks apart, or 8 for a final boss, starting at once.
        for (int pulse = 0; pulse < bursts; pulse++) {
            final int burst = pulse;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (center.getWorld() == null) return;
                world.spawnParticle(Particle.DRAGON_BREATH, center, finalBoss ? 55 : 28, 1.5, 1.2, 1.5, .05);
                world.spawnParticle(Particle.PORTAL, center, finalBoss ? 70 : 35, 1.8, 1.5, 1.8, .5);
                world.spawnParticle(Particle.TOTEM, center, finalBoss ? 18 : 8, 1.2, 1.0, 1.2, .12);
                // Burst b spawns orbs from b*orbs/bursts up to (b+1)*orbs/bursts; 30 orbs over 3
                // bursts gives 0-9, 10-19 and 20-29, so each orb spawns exactly once.
                int firstOrb = burst * orbs / bursts;
                int endOrb = (burst + 1) * orbs / bursts;
                for (int i = firstOrb; i < endOrb; i++) {
                    Location spawnAt = location.clone().add(ThreadLocalRandom.current().nextDouble(-1.4, 1.4), ThreadLocalRandom.current().nextDouble(.3, 1.3), ThreadLocalRandom.current().nextDouble(-1.4, 1.4));
                    Entity entity = world.spawnEntity(spawnAt, EntityType.EXPERIENCE_ORB);
                    if (entity instanceof ExperienceOrb orb) orb.setExperience(expPerOrb + (i < remainder ? 1 : 0));
                }
            }, burst * (finalBoss ? 8L : 5L));
        }
    }

    /**
     * Empties only a real chest block at the configured location; any other block is left alone.
     */
    private void clearPhysicalChest(WaveData wave) {
        if (wave.chest == null || wave.chest.getWorld() == null) return;
        Block block = wave.chest.getBlock();
        if (!(block.getState() instanceof Chest chest)) return;
        chest.getBlockInventory().clear();
    }

    /**
     * Same world and same integer block coordinates; fractional positions inside the block are
     * ignored.
     */
    private boolean sameBlock(Location a, Location b) {
        return a != null && b != null && a.getWorld() != null && b.getWorld() != null && a.getWorld().equals(b.getWorld())
                && a.getBlockX() == b.getBlockX() && a.getBlockY() == b.getBlockY() && a.getBlockZ() == b.getBlockZ();
    }

    /**
     * Sends only to participants who are online, with the shared prefix.
     */
    private void broadcast(DungeonData dungeon, String text) {
        Session session = sessions.get(dungeon.id);
        String message = TextUtil.color("&8[&#8B5CF6EHD&8] " + text);
        if (session == null || session.participants.isEmpty()) return;
        for (UUID uuid : session.participants) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null && player.isOnline()) player.sendMessage(message);
        }
    }

    /**
     * Reads a config message with a fallback and adds the same prefix as broadcast.
     */
    private String message(String path, String fallback) {
        return TextUtil.color("&8[&#8B5CF6EHD&8] " + plugin.getConfig().getString(path, fallback));
    }

    /**
     * currentWave is a 0-based index into the dungeon's waves; lootClosesAt and resetAt are epoch
     * milliseconds, and resetAt stays 0 until completion.
     */
    static final class Session {
        final String dungeonId;
        int currentWave = 0;
        SessionState state = SessionState.WAITING_TRIGGER;
        final Set<UUID> aliveMobs = new HashSet<>();
        /**
         * Keeps each tracked mob's spawn point so its role and exp are known when it dies.
         */
        final Map<UUID, SpawnPoint> mobInfo = new HashMap<>();
        final Set<UUID> participants = new HashSet<>();
        /**
         * Opener sets keyed by wave index, so opening one wave's chest does not block another
         * wave's.
         */
        final Map<Integer, Set<UUID>> openedByWave = new HashMap<>();
        long lootClosesAt;
        long resetAt;
        Session(String dungeonId) { this.dungeonId = dungeonId; }
    }

    /**
     * Tags a loot inventory with its dungeon, wave index and the one player allowed to use it.
     */
    static final class LootHolder implements InventoryHolder {
        final String dungeonId;
        final int waveIndex;
        final UUID owner;
        Inventory inventory;
        LootHolder(String dungeonId, int waveIndex, UUID owner) {
            this.dungeonId = dungeonId;
            this.waveIndex = waveIndex;
            this.owner = owner;
        }
        @Override public Inventory getInventory() { return inventory; }
    }

    /**
     * expiresAt is epoch milliseconds; entity is the UUID of the mob whose health the bar shows.
     */
    private static final class BossDisplay {
        final BossBar bar;
        UUID entity;
        long expiresAt;
        BossDisplay(BossBar bar) { this.bar = bar; }
    }
}
