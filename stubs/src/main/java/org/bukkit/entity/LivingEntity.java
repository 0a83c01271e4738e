// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.entity;

import org.bukkit.block.Block;

public interface LivingEntity extends Entity {
    double getHealth();
    double getMaxHealth();
    void setInvisible(boolean invisible);
    Block getTargetBlockExact(int maxDistance);
}
