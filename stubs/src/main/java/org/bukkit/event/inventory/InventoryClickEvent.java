// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancel;

    /**
     * Takes only a raw slot and no SlotType, unlike Spigot's constructor, which also works out a
     * converted slot.
     */
    public InventoryClickEvent(InventoryView view, int slot, ClickType click, InventoryAction action) {
        super(view); this.rawSlot = slot; this.click = click; this.action = action;
    }

    public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
    public int getRawSlot() { return rawSlot; }
    public InventoryAction getAction() { return action; }
    public boolean isShiftClick() { return click == ClickType.SHIFT_LEFT; }
    public boolean isRightClick() { return click == ClickType.RIGHT; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
