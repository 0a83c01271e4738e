/*
 * Handles the enderhavendungeon command: with no arguments it opens the admin GUI for a player
 * holding the admin permission and shows help to anyone else. Otherwise the first argument,
 * lowercased, selects a subcommand. Admin subcommands go through admin(), which sends the denial
 * message itself, and player-only subcommands check the sender type first. Every branch returns
 * true, so Bukkit never prints the command's usage text. Tab completion offers subcommands
 * according to permission and offers dungeon ids for join, reset and start.
 */
package id.braneza.dungeon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

final class EhdCommand implements CommandExecutor, TabCompleter {
    private final BraneZaDungeonPlugin plugin;
    private final DungeonStorage storage;
    private final SelectionManager selections;
    private final DungeonRuntimeManager runtime;
    private final AdminGuiManager gui;

    EhdCommand(BraneZaDungeonPlugin plugin, DungeonStorage storage, SelectionManager selections, DungeonRuntimeManager runtime, AdminGuiManager gui) {
        this.plugin = plugin; this.storage = storage; this.selections = selections; this.runtime = runtime; this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player && player.hasPermission("enderhavendungeon.admin")) gui.openMain(player);
            else help(sender);
            return true;
        }
        // Locale.ROOT keeps the match stable on servers whose default locale lowercases letters
        // differently, such as Turkish dotless i.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                if (!admin(sender)) return true;
                plugin.reloadEverything();
                return message(sender, "&aBraneZaDungeon berhasil direload.");
            }
            case "wand" -> {
                if (!admin(sender)) return true;
                if (!(sender instanceof Player player)) return message(sender, "&cHanya pemain.");
                player.getInventory().addItem(selections.createWand());
                return message(sender, "&aDungeon Wand diberikan.");
            }
            case "admin" -> {
                if (!admin(sender)) return true;
                if (!(sender instanceof Player player)) return message(sender, "&cHanya pemain.");
                gui.openMain(player);
                return true;
            }
            // Listing needs no permission and works from the console.
            case "list" -> {
                message(sender, "&dDungeon tersedia:");
                for (DungeonModels.DungeonData d : storage.all()) sender.sendMessage(TextUtil.color(" &8- &f" + d.id + " &7(" + d.name + ", " + d.waves.size() + " wave)"));
                return true;
            }
            case "join" -> {
                // The sender-type check comes before the permission check, so the console gets the
                // player-only message even without the permission.
                if (!(sender instanceof Player player)) return message(sender, "&cHanya pemain.");
                if (!sender.hasPermission("enderhavendungeon.use")) return message(sender, "&cKamu tidak memiliki permission.");
                if (args.length < 2) return message(sender, "&cGunakan /ehd join <dungeon>");
                // get() lowercases, so dungeon ids match in any case.
                DungeonModels.DungeonData data = storage.get(args[1]);
                if (data == null) return message(sender, "&cDungeon tidak ditemukan.");
                if (data.start == null || data.start.getWorld() == null) return message(sender, "&cTitik mulai belum diatur atau world belum aktif.");
                // The start point was checked above for a loaded world, so the teleport has a
                // valid destination once the player is registered.
                runtime.join(player, data);
                player.teleport(data.start);
                return message(sender, "&aTeleport ke " + data.name + ".");
            }
            case "leave" -> {
                if (!(sender instanceof Player player)) return message(sender, "&cHanya pemain.");
                // leave returns the dungeon the player was registered in, or null. Only a set exit
                // in a loaded world triggers a teleport; otherwise the player stays where they
                // are.
                DungeonModels.DungeonData old = runtime.leave(player);
                if (old != null && old.exit != null && old.exit.getWorld() != null) player.teleport(old.exit);
                return message(sender, old == null ? "&eKamu tidak sedang terdaftar di dungeon." : "&eKamu keluar dari dungeon.");
            }
            case "reset" -> {
                if (!admin(sender)) return true;
                // The dungeon must exist before reset runs; the id passed on is lowercased to
                // match the storage keys.
                if (args.length < 2 || storage.get(args[1]) == null) return message(sender, "&cGunakan /ehd reset <dungeon>");
                runtime.reset(args[1].toLowerCase(Locale.ROOT), true);
                return message(sender, "&aDungeon direset.");
            }
            case "start" -> {
                if (!admin(sender)) return true;
                if (args.length < 2) return message(sender, "&cGunakan /ehd start <dungeon> [wave]");
                int waveNumber = 1;
                // A wave argument that is not a number is ignored and wave 1 is used, so "start
                // crypt abc" starts wave 1.
                if (args.length >= 3) { try { waveNumber = Integer.parseInt(args[2]); } catch (NumberFormatException ignored) {} }
                // A console sender passes null as the player. A false return from startWave is
                // reported as an invalid dungeon or wave.
                if (!runtime.startWave(args[1].toLowerCase(Locale.ROOT), waveNumber, sender instanceof Player player ? player : null)) return message(sender, "&cDungeon/wave tidak valid.");
                return message(sender, "&aWave dimulai untuk testing.");
            }
            default -> { help(sender); return true; }
        }
    }

    /**
     * Sends the denial message itself, so callers only need to return.
     */
    private boolean admin(CommandSender sender) {
        if (sender.hasPermission("enderhavendungeon.admin")) return true;
        message(sender, "&cKamu tidak memiliki permission.");
        return false;
    }

    /**
     * Only the first line goes through message() and gets the prefix; the rest are sent
     * unprefixed.
     */
    private void help(CommandSender sender) {
        message(sender, "&d/ehd join <id> &7- masuk dungeon");
        sender.sendMessage(TextUtil.color("&d/ehd leave &7- keluar dungeon"));
        sender.sendMessage(TextUtil.color("&d/ehd list &7- daftar dungeon"));
        if (sender.hasPermission("enderhavendungeon.admin")) {
            sender.sendMessage(TextUtil.color("&d/ehd admin &7- GUI admin"));
            sender.sendMessage(TextUtil.color("&d/ehd wand &7- wand seleksi"));
            sender.sendMessage(TextUtil.color("&d/ehd start <id> [wave] &7- test wave"));
            sender.sendMessage(TextUtil.color("&d/ehd reset <id> &7- reset dungeon"));
            sender.sendMessage(TextUtil.color("&d/ehd reload &7- reload plugin"));
        }
    }

    /**
     * Always returns true so a branch can return it directly as the command result.
     */
    private boolean message(CommandSender sender, String text) { sender.sendMessage(TextUtil.color("&8[&#8B5CF6EHD&8] " + text)); return true; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> base = new ArrayList<>(List.of("join", "leave", "list"));
            // Admin entries are appended after the player entries, so suggestions keep that order.
            if (sender.hasPermission("enderhavendungeon.admin")) base.addAll(List.of("admin", "wand", "reload", "reset", "start"));
            return filter(base, args[0]);
        }
        // Dungeon ids are offered only for the second argument of join, reset or start; the
        // subcommand matches ignoring case.
        if (args.length == 2 && (args[0].equalsIgnoreCase("join") || args[0].equalsIgnoreCase("reset") || args[0].equalsIgnoreCase("start"))) {
            List<String> ids = new ArrayList<>();
            for (DungeonModels.DungeonData d : storage.all()) ids.add(d.id);
            return filter(ids, args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Removes non-matching entries from the list it is given and returns that same list, so
     * callers pass fresh lists. An empty prefix keeps everything.
     */
    private List<String> filter(List<String> values, String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        values.removeIf(v -> !v.toLowerCase(Locale.ROOT).startsWith(p));
        return values;
    }
}
