// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    List<Entity> getEntities();
    Entity spawnEntity(Location location, EntityType type);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void strikeLightningEffect(Location location);
    Item dropItemNaturally(Location location, ItemStack item);
    Block getBlockAt(int x, int y, int z);
}
