// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND, EXPERIENCE_ORB, DROPPED_ITEM, PLAYER, ZOMBIE, SKELETON, WITHER_SKELETON, HUSK, SPIDER, BLAZE }
