// Stand-in for a Minecraft world (no server can be had here): blocks kept per position (AIR
// unless set), a 27-slot inventory for each chest block, entities, and effects printed.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    final Map<String, Material> blocks = new HashMap<>();
    final Map<String, StandInInventory> chests = new HashMap<>();

    StandInWorld(StandInServer server, String name) { this.server = server; this.name = name; }

    @Override public String getName() { return name; }

    @Override
    public List<Entity> getEntities() {
        List<Entity> list = new ArrayList<>();
        for (StandInEntity entity : server.entities.values()) if (entity.getWorld() == this) list.add(entity);
        return list;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = switch (type) {
            case ARMOR_STAND -> new StandInEntity.Stand(server, location);
            case EXPERIENCE_ORB -> new StandInEntity.Orb(server, location);
            default -> new StandInEntity.Living(server, type, location, 20);
        };
        server.entities.put(entity.getUniqueId(), entity);
        return entity;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandInEntity.Drop drop = new StandInEntity.Drop(server, location, item.clone());
        server.entities.put(drop.getUniqueId(), drop);
        server.print("[" + name + "] dropped " + item + " at " + where(location));
        return drop;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only prints a line; volume and pitch are ignored and no player hears anything, unlike
        // Bukkit, which plays the sound to players near the location.
        server.print("[" + name + "] sound " + sound + " at " + where(location));
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        // Only prints the particle, count and block position; the offsets and extra are ignored
        // and nothing is shown to players, unlike Bukkit, which spreads the particles by those
        // offsets.
        server.print("[" + name + "] particles " + particle + " x" + count + " at " + where(location));
    }

    @Override
    public void strikeLightningEffect(Location location) { server.print("[" + name + "] lightning at " + where(location)); }

    @Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    static String where(Location l) { return l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ(); }

    /** A view of one block position; the world keeps its type and chest inventory. */
    static final class StandInBlock implements Block {
        private final StandInWorld world;
        private final int x, y, z;

        StandInBlock(StandInWorld world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

        private String key() { return x + "," + y + "," + z; }

        @Override public World getWorld() { return world; }
        @Override public Location getLocation() { return new Location(world, x, y, z, 0, 0); }
        @Override public Material getType() { return world.blocks.getOrDefault(key(), Material.AIR); }

        @Override
        public void setType(Material type) {
            if (type == Material.AIR) world.blocks.remove(key());
            else world.blocks.put(key(), type);
            if (type == Material.CHEST || type == Material.TRAPPED_CHEST) world.chests.computeIfAbsent(key(), k -> new StandInInventory(null, 27, "Chest"));
            else world.chests.remove(key());
        }

        /** A chest block answers a Chest state; any other block a plain state. */
        @Override
        public BlockState getState() {
            StandInInventory inventory = world.chests.get(key());
            return inventory == null ? new BlockState() {} : (Chest) () -> inventory;
        }
    }
}
