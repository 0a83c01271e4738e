/*
 * Routes server events to three managers and holds no state of its own. A main-hand block click
 * with the wand sets a selection corner. Any other right click on a block is offered to the
 * runtime, which may claim it as a wave chest. Movement, mob deaths, player hits, damage and block
 * breaks go to the runtime. Every inventory click, drag, close and anvil preparation goes to the
 * admin menu manager unfiltered.
 */
package id.braneza.dungeon;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Passes server events on to the wand selection, the runtime and the admin menus.
 */
final class DungeonListener implements Listener {
    private final SelectionManager selections;
    private final DungeonRuntimeManager runtime;
    private final AdminGuiManager gui;

    DungeonListener(SelectionManager selections, DungeonRuntimeManager runtime, AdminGuiManager gui) {
        this.selections = selections; this.runtime = runtime; this.gui = gui;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // The off hand fires a second event for the same click, so only the main hand counts.
        Block block = event.getClickedBlock();
        if (block == null || event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        Action action = event.getAction();
        // The wand test comes first, so right-clicking a wave chest while holding the wand sets
        // Pos2 instead of opening the loot view. A left click picks Pos1 and a right click picks
        // Pos2.
        if (selections.isWand(event.getItem()) && (action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK)) {
            // Cancelled so the wand neither breaks nor uses the block.
            event.setCancelled(true);
            Location location = block.getLocation();
            boolean first = action == Action.LEFT_CLICK_BLOCK;
            if (first) selections.setPos1(player, location);
            else selections.setPos2(player, location);
            // Reports whole block coordinates, so clicking the block at -7,61,3 prints "-7,61,3".
            player.sendMessage(TextUtil.color("&8[&#8B5CF6EHD&8] &a" + (first ? "Pos1" : "Pos2") + " diatur: &f"
                    + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ()));
        } else if (action == Action.RIGHT_CLICK_BLOCK && runtime.handleChest(player, block)) {
            // The wave chest shows the personal loot view instead of its own inventory.
            event.setCancelled(true);
        }
    }

    /**
     * Passes the destination rather than the starting point, so the runtime judges where the
     * player is about to be.
     */
    @EventHandler
    public void onMove(PlayerMoveEvent event) { runtime.onMove(event.getPlayer(), event.getTo()); }

    @EventHandler
    public void onDeath(EntityDeathEvent event) { runtime.onMobDeath(event.getEntity()); }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        // Only a player as the direct damager counts. For an arrow, Bukkit reports the projectile
        // as the damager, so ranged hits show no boss bar.
        if (event.getDamager() instanceof Player player && event.getEntity() instanceof LivingEntity target) runtime.showBossBar(player, target);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        // Every damage cause is cancelled while the player stands inside a safe region. Other
        // entities still take damage there.
        if (event.getEntity() instanceof Player player && runtime.isSafe(player.getLocation())) event.setCancelled(true);
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        // Wave chests and gate blocks cannot be broken.
        if (runtime.isConfiguredBlock(event.getBlock())) event.setCancelled(true);
    }

    /**
     * Each inventory event is handed over as it is, whichever inventory it concerns.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) { gui.handleClick(event); }

    @EventHandler
    public void onDrag(InventoryDragEvent event) { gui.handleDrag(event); }

    @EventHandler
    public void onClose(InventoryCloseEvent event) { gui.handleClose(event); }

    @EventHandler
    public void onAnvil(PrepareAnvilEvent event) { gui.prepareAnvil(event); }
}
