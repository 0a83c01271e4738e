// Stand-in for MythicMobs' API helper (no registry here serves it): spawns a mob type as a living
// entity of its Type, with its Display name and Health.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.exceptions.InvalidMobTypeException;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

import standin.StandInEntity;
import standin.StandInServer;

public final class BukkitAPIHelper {
    private final MythicBukkit plugin;

    BukkitAPIHelper(MythicBukkit plugin) { this.plugin = plugin; }

    public Entity spawnMythicMob(String mobName, Location location, int level) throws InvalidMobTypeException {
        ConfigurationSection mob = plugin.mobs.get(mobName);
        if (mob == null) throw new InvalidMobTypeException("Mob type " + mobName + " does not exist");
        StandInEntity.Living entity = (StandInEntity.Living) location.getWorld().spawnEntity(location, EntityType.valueOf(mob.getString("Type", "ZOMBIE")));
        entity.setHealth(mob.getDouble("Health") > 0 ? mob.getDouble("Health") : 20);
        entity.setCustomName(ChatColor.translateAlternateColorCodes('&', mob.getString("Display", mobName)));
        StandInServer.get().print("[" + location.getWorld().getName() + "] MythicMobs spawned " + entity.describe());
        return entity;
    }
}
