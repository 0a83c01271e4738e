// Stand-in for the Spigot 1.20.4 API (no registry here serves it): only what BraneZaDungeon calls.
package org.bukkit;

public enum Sound { UI_TOAST_CHALLENGE_COMPLETE, BLOCK_CHEST_OPEN, ENTITY_ENDER_DRAGON_DEATH }
