// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.event.inventory;

import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends InventoryEvent {
    public PrepareAnvilEvent(InventoryView inventory) { super(inventory); }

    @Override public AnvilInventory getInventory() { return (AnvilInventory) super.getInventory(); }
    /** The result is shown in the anvil result slot, raw slot 2. */
    public void setResult(ItemStack result) { getInventory().setItem(2, result); }
}
