// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, DIRT, GLASS, DIAMOND, IRON_SWORD, IRON_BARS, CHEST, TRAPPED_CHEST, EXPERIENCE_BOTTLE, GOLD_INGOT, EMERALD,
    BLAZE_ROD, CLOCK, BOOK, END_PORTAL_FRAME, NAME_TAG, RESPAWN_ANCHOR, ENDER_PEARL, SHIELD, REDSTONE_TORCH, TNT,
    LIME_DYE, RED_DYE, SPAWNER, HEAVY_WEIGHTED_PRESSURE_PLATE, HOPPER, DROPPER, COMPASS, ZOMBIE_HEAD, ROTTEN_FLESH,
    NETHER_STAR, DRAGON_EGG, SLIME_BALL, BARRIER, ARROW, PAPER, BLACK_STAINED_GLASS_PANE, OAK_FENCE;

    /** The constant named by a name such as "iron_bars" or "minecraft:iron_bars", or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
