// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }

    @Override
    public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException ex) { throw new AssertionError(ex); }
    }

    /**
     * Prints the world name and coordinates to one decimal, unlike Spigot's
     * Location{world=...,x=...} form, which also includes pitch and yaw.
     */
    @Override
    public String toString() { return (world == null ? "?" : world.getName()) + String.format(" %.1f,%.1f,%.1f", x, y, z); }
}
