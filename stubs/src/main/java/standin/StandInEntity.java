// Stand-in for Minecraft entities (no server can be had here): ids, numbers for the console,
// locations, tags and names; living ones have health and die at 0.
package standin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

public class StandInEntity implements Entity {
    final StandInServer server;
    public final int number;
    private final UUID id = UUID.randomUUID();
    private final EntityType type;
    private final Set<String> tags = new HashSet<>();
    Location location;
    private String customName;
    private boolean dead;
    boolean invulnerable;

    StandInEntity(StandInServer server, EntityType type, Location location) {
        this.server = server;
        this.number = server.nextEntityNumber++;
        this.type = type;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public EntityType getType() { return type; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    @Override public boolean isDead() { return dead; }
    @Override public Set<String> getScoreboardTags() { return tags; }
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public String getCustomName() { return customName; }
    @Override public void setCustomName(String name) { customName = name; }
    /**
     * Ignored here, unlike Bukkit, where it decides whether the custom name shows above the
     * entity.
     */
    @Override public void setCustomNameVisible(boolean visible) {}
    @Override public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Ignored here, unlike Bukkit, where turning gravity off stops the entity falling.
     */
    @Override public void setGravity(boolean gravity) {}

    @Override
    public void remove() {
        dead = true;
        server.entities.remove(id);
    }

    /** One console line: number, type, name, health and position. */
    public String describe() {
        return "#" + number + " " + type + (customName == null ? "" : " \"" + customName + "\"") + " at " + location;
    }

    public static class Living extends StandInEntity implements LivingEntity {
        double health, maxHealth;

        public Living(StandInServer server, EntityType type, Location location, double health) {
            super(server, type, location);
            this.health = this.maxHealth = health;
        }

        @Override public double getHealth() { return health; }
        @Override public double getMaxHealth() { return maxHealth; }
        /** Sets both health and maximum health, as a spawned mob type does. */
        public void setHealth(double health) { this.health = this.maxHealth = health; }
        /**
         * Ignored here, unlike Bukkit, which hides the entity.
         */
        @Override public void setInvisible(boolean invisible) {}
        @Override public Block getTargetBlockExact(int maxDistance) { return null; }

        /** Takes the damage; a mob at 0 health dies (EntityDeathEvent, then removed). */
        public void damage(double amount) {
            health = Math.max(0, health - amount);
            // A player at 0 health never dies here, unlike Bukkit, where players die as well.
            if (health > 0 || isDead() || this instanceof StandInPlayer) return;
            server.callEvent(new EntityDeathEvent(this));
            server.print("[" + getWorld().getName() + "] " + getType() + (getCustomName() == null ? "" : " \"" + getCustomName() + "\"") + " died");
            remove();
        }

        @Override
        public String describe() { return super.describe() + " health " + health + "/" + maxHealth; }
    }

    static final class Stand extends Living implements ArmorStand {
        Stand(StandInServer server, Location location) { super(server, EntityType.ARMOR_STAND, location, 20); }
        /**
         * Both setters are ignored here, unlike Bukkit, which changes the stand's size and hitbox.
         */
        @Override public void setMarker(boolean marker) {}
        @Override public void setSmall(boolean small) {}
    }

    static final class Orb extends StandInEntity implements ExperienceOrb {
        private int experience;
        Orb(StandInServer server, Location location) { super(server, EntityType.EXPERIENCE_ORB, location); }
        @Override public int getExperience() { return experience; }
        @Override public void setExperience(int value) { experience = value; }
        @Override public String describe() { return super.describe() + " exp " + experience; }
    }

    static final class Drop extends StandInEntity implements Item {
        private final ItemStack item;
        Drop(StandInServer server, Location location, ItemStack item) { super(server, EntityType.DROPPED_ITEM, location); this.item = item; }
        @Override public String describe() { return super.describe() + " " + item; }
    }
}
