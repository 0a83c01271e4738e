// Stand-in for Minecraft inventories (no server can be had here): chest menus, chests, anvils
// and the 36 slots of a player.
package standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    final String title;
    private final ItemStack[] items;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType() == Material.AIR ? null : item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { java.util.Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    /** Fills similar stacks up to 64 first, then empty slots. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack rest = add[i].clone();
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (items[slot] == null || !items[slot].isSimilar(rest)) continue;
                int moved = Math.min(rest.getAmount(), rest.getMaxStackSize() - items[slot].getAmount());
                if (moved <= 0) continue;
                items[slot].setAmount(items[slot].getAmount() + moved);
                rest.setAmount(rest.getAmount() - moved);
            }
            for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                if (items[slot] != null) continue;
                ItemStack part = rest.clone();
                part.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                items[slot] = part;
                rest.setAmount(rest.getAmount() - part.getAmount());
            }
            if (rest.getAmount() > 0) leftover.put(i, rest);
        }
        return leftover;
    }

    public static final class Anvil extends StandInInventory implements AnvilInventory {
        String renameText;
        public Anvil(InventoryHolder holder, String title) { super(holder, 3, title); }
        @Override public String getRenameText() { return renameText; }
        /**
         * Ignored here, unlike Bukkit, which sets the level cost shown for the anvil result.
         */
        @Override public void setRepairCost(int levels) {}
    }

    public static final class Player extends StandInInventory implements PlayerInventory {
        int heldSlot;
        /**
         * Only the 36 storage slots, unlike Bukkit, whose player inventory also has armour and
         * off-hand slots.
         */
        Player(InventoryHolder holder) { super(holder, 36, "Inventory"); }
        @Override public ItemStack getItemInMainHand() { ItemStack item = getItem(heldSlot); return item == null ? new ItemStack(Material.AIR) : item; }
    }
}
