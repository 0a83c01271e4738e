package id.braneza.dungeon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Hands out the selection wand and keeps each player's two corners, Pos1 and Pos2.
 */
final class SelectionManager {
    // The same name the main menu shows for the wand.
    private static final String WAND_NAME = "&d&lDungeon Wand";
    private final Map<UUID, Location> pos1 = new HashMap<>();
    private final Map<UUID, Location> pos2 = new HashMap<>();

    ItemStack createWand() {
        return TextUtil.item(Material.BLAZE_ROD, WAND_NAME, "&7Klik kiri blok: &fPos1", "&7Klik kanan blok: &fPos2");
    }

    /**
     * A wand is a blaze rod carrying the wand's name.
     */
    boolean isWand(ItemStack item) {
        if (item == null || item.getType() != Material.BLAZE_ROD) return false;
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.hasDisplayName() && meta.getDisplayName().equals(TextUtil.color(WAND_NAME));
    }

    void setPos1(Player player, Location location) { pos1.put(player.getUniqueId(), location); }

    void setPos2(Player player, Location location) { pos2.put(player.getUniqueId(), location); }

    /**
     * Returns null while a corner is missing or the two lie in different worlds.
     */
    DungeonModels.Cuboid getCuboid(Player player) {
        Location a = pos1.get(player.getUniqueId());
        Location b = pos2.get(player.getUniqueId());
        if (a == null || b == null || !a.getWorld().equals(b.getWorld())) return null;
        return new DungeonModels.Cuboid(a.getWorld().getName(), a.getBlockX(), a.getBlockY(), a.getBlockZ(), b.getBlockX(), b.getBlockY(), b.getBlockZ());
    }
}
