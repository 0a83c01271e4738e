// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.entity;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    UUID getUniqueId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    void remove();
    boolean isDead();
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    String getCustomName();
    void setCustomName(String name);
    void setCustomNameVisible(boolean visible);
    void setInvulnerable(boolean invulnerable);
    void setGravity(boolean gravity);
}
