// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

/**
 * Unlike Bukkit's, equals and hashCode are not overridden, so stacks compare by identity, and
 * getMaxStackSize gives 64 for every type.
 */
public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return 64; }

    /** A copy of the meta, or null for AIR. */
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new StandInItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }

    /** Same type and meta, any amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The map written to YAML under the "==" type key. */
    public Map<String, Object> serialize() {
        // Name and lore sit flat beside type and amount; Bukkit adds a data version and nests them
        // in a serialized meta entry.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) map.put("display-name", meta.getDisplayName());
        if (meta != null && meta.getLore() != null) map.put("lore", meta.getLore());
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.matchMaterial(String.valueOf(args.get("type"))),
                args.get("amount") instanceof Number n ? n.intValue() : 1);
        if (args.containsKey("display-name") || args.containsKey("lore")) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName((String) args.get("display-name"));
            meta.setLore((List<String>) args.get("lore"));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta != null && meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                + (meta != null && meta.getLore() != null ? " " + meta.getLore() : "");
    }
}
