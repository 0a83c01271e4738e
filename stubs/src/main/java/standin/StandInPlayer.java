// Stand-in for a Minecraft player and the client's actions (no server can be had here): what the
// player sees is printed, and each action fires the event a server would, then does what the
// server would unless the event was cancelled.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public final class StandInPlayer extends StandInEntity.Living implements Player {
    private final String name;
    private final boolean op;
    public final StandInInventory.Player inventory = new StandInInventory.Player(this);
    private final View crafting = new View(new StandInInventory(this, 5, "Crafting"));
    private View view = crafting;
    /** The item held on the cursor of an open view. */
    public ItemStack cursor;
    /** The block the player looks at. */
    public Block lookingAt;

    StandInPlayer(StandInServer server, String name, boolean op, Location location) {
        super(server, EntityType.PLAYER, location, 20);
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { server.print("[" + name + "] " + message); }
    @Override public boolean hasPermission(String permission) { return server.hasPermission(op, permission); }
    @Override public boolean isOnline() { return server.players.containsKey(getUniqueId()); }
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) { server.print("[" + name + "] hears " + sound); }
    @Override public StandInInventory.Player getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }

    @Override
    public boolean teleport(Location to) {
        server.print("[" + name + "] teleported to " + to);
        return super.teleport(to);
    }

    /** The looked-at block when it is solid and within the distance. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        if (lookingAt == null || lookingAt.getType() == Material.AIR || lookingAt.getWorld() != getWorld()) return null;
        Location b = lookingAt.getLocation().add(0.5, 0.5, 0.5);
        Location eye = getLocation().add(0, 1.62, 0);
        double dx = b.getX() - eye.getX(), dy = b.getY() - eye.getY(), dz = b.getZ() - eye.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= maxDistance ? lookingAt : null;
    }

    /** Opening a view while another is open closes the old one first. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new View(inventory);
        server.print("[" + name + "] opens \"" + view.getTitle() + "\"");
        return view;
    }

    /** Fires InventoryCloseEvent for an open view; the cursor item goes back to the inventory. */
    @Override
    public void closeInventory() {
        if (view == crafting) return;
        View old = view;
        view = crafting;
        server.callEvent(new InventoryCloseEvent(old));
        if (cursor != null) give(cursor);
        cursor = null;
    }

    /** Adds the item to the inventory and drops what does not fit. */
    public void give(ItemStack item) {
        for (ItemStack rest : inventory.addItem(item).values()) getWorld().dropItemNaturally(getLocation(), rest);
    }

    public boolean move(Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(this, to);
        server.callEvent(event);
        if (!event.isCancelled()) location = to.clone();
        return !event.isCancelled();
    }

    /** Left or right click on a block with the held item; a right-clicked chest opens. */
    public void interact(Action action, Block block) {
        ItemStack held = inventory.getItem(inventory.heldSlot);
        PlayerInteractEvent event = new PlayerInteractEvent(this, action, held, block, EquipmentSlot.HAND);
        server.callEvent(event);
        if (!event.isCancelled() && action == Action.RIGHT_CLICK_BLOCK && block.getState() instanceof Chest chest) openInventory(chest.getBlockInventory());
    }

    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block);
        server.callEvent(event);
        if (!event.isCancelled()) block.setType(Material.AIR);
        return !event.isCancelled();
    }

    /** An invulnerable target, such as a hologram stand, takes no hit. */
    public boolean hit(StandInEntity.Living target, double damage) {
        if (target.invulnerable) return false;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(this, target);
        server.callEvent(event);
        if (!event.isCancelled()) target.damage(damage);
        return !event.isCancelled();
    }

    public boolean hurt(double damage) {
        EntityDamageEvent event = new EntityDamageEvent(this);
        server.callEvent(event);
        if (!event.isCancelled()) damage(damage);
        return !event.isCancelled();
    }

    /** Types into the open anvil's name field; the server then prepares the result. */
    public void type(String text) {
        if (!(view.getTopInventory() instanceof StandInInventory.Anvil anvil)) return;
        anvil.renameText = text;
        anvil.setItem(2, null);
        server.callEvent(new PrepareAnvilEvent(view));
    }

    /** Clicks a raw slot of the open view: the top inventory first, then the 36 player slots. */
    public void click(int raw, ClickType click) {
        View clicked = view;
        Inventory top = clicked.getTopInventory();
        Inventory inv = raw < top.getSize() ? top : inventory;
        int slot = raw < top.getSize() ? raw : raw - top.getSize();
        ItemStack item = inv.getItem(slot);
        InventoryAction action;
        if (click == ClickType.SHIFT_LEFT) action = item == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        else if (cursor == null) action = item == null ? InventoryAction.NOTHING : click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        else if (item != null && !item.isSimilar(cursor)) action = InventoryAction.SWAP_WITH_CURSOR;
        else action = click == ClickType.RIGHT ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        InventoryClickEvent event = new InventoryClickEvent(clicked, raw, click, action);
        server.callEvent(event);
        if (event.isCancelled() || view != clicked) return;
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = inv == top ? inventory : top;
                inv.setItem(slot, other.addItem(item).get(0));
            }
            case PICKUP_ALL, SWAP_WITH_CURSOR -> { inv.setItem(slot, cursor); cursor = item; }
            case PICKUP_HALF -> {
                cursor = item.clone();
                cursor.setAmount((item.getAmount() + 1) / 2);
                item.setAmount(item.getAmount() - cursor.getAmount());
                if (item.getAmount() == 0) inv.setItem(slot, null);
            }
            case PLACE_ALL, PLACE_ONE -> {
                int amount = action == InventoryAction.PLACE_ONE ? 1 : cursor.getAmount();
                ItemStack placed = cursor.clone();
                placed.setAmount((item == null ? 0 : item.getAmount()) + amount);
                inv.setItem(slot, placed);
                cursor.setAmount(cursor.getAmount() - amount);
                if (cursor.getAmount() == 0) cursor = null;
            }
            default -> { }
        }
    }

    private final class View extends InventoryView {
        private final Inventory top;
        View(Inventory top) { this.top = top; }
        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return inventory; }
        @Override public HumanEntity getPlayer() { return StandInPlayer.this; }
        @Override public String getTitle() { return ((StandInInventory) top).title; }
    }
}
