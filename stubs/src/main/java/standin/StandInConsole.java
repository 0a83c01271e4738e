// Stand-in for a Minecraft server's console and its players' clients (no server can be had here):
// loads the plug-in jars, ticks 20 times a second in real time and carries out one line of standard
// input at a time. It only does what a server and a player's client would do.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class StandInConsole {
    private static final String END = "\0end";
    private final StandInServer server;

    private StandInConsole(StandInServer server) { this.server = server; }

    /** Arguments: the server folder, then the plug-in jars. */
    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(new File(args.length > 0 ? args[0] : "run"));
        server.loadMythicMobs();
        for (int i = 1; i < args.length; i++) server.load(new File(args[i]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        StandInConsole console = new StandInConsole(server);
        long nextTick = System.currentTimeMillis() + 50;
        long waitUntil = 0;
        while (true) {
            long now = System.currentTimeMillis();
            // When the loop falls behind, every missed tick runs back to back with no input read
            // in between, so no tick is dropped, whereas a vanilla server skips ticks once it lags
            // far enough.
            if (now >= nextTick) {
                server.tick();
                nextTick += 50;
                continue;
            }
            if (now < waitUntil) {
                Thread.sleep(nextTick - now);
                continue;
            }
            String line = lines.poll(nextTick - now, TimeUnit.MILLISECONDS);
            if (line == null) continue;
            if (line.equals(END) || line.trim().equals("stop")) break;
            if (line.isBlank() || line.startsWith("#")) continue;
            server.print("> " + line);
            if (line.startsWith("wait ")) {
                waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(line.substring(5).trim()) * 1000);
                continue;
            }
            try {
                console.run(line.stripLeading());
            } catch (RuntimeException ex) {
                server.print("error: " + ex);
            }
        }
        server.stop();
        System.exit(0);
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.dispatch(server.console, line);
            return;
        }
        String[] w = line.split(" +");
        StandInPlayer p = w.length > 1 ? server.player(w[1]) : null;
        switch (w[0]) {
            case "player" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "entities" -> { for (StandInEntity e : server.entities.values()) server.print(e.describe()); }
            case "setblock" -> server.worlds.get(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4])).setType(Material.valueOf(w[5].toUpperCase()));
            case "block" -> server.print("[" + w[1] + "] block " + w[2] + "," + w[3] + "," + w[4] + ": " + server.worlds.get(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4])).getType());
            case "move" -> p.move(new Location(w.length > 5 ? server.worlds.get(w[5]) : p.getWorld(), d(w[2]), d(w[3]), d(w[4]), 0, 0));
            case "look" -> p.lookingAt = block(p, w);
            case "hold" -> p.inventory.heldSlot = i(w[2]);
            case "give" -> p.give(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? i(w[3]) : 1));
            case "left" -> p.interact(Action.LEFT_CLICK_BLOCK, block(p, w));
            case "right" -> p.interact(Action.RIGHT_CLICK_BLOCK, block(p, w));
            case "break" -> server.print("[" + p.getName() + "] " + (p.breakBlock(block(p, w)) ? "broke the block" : "cannot break the block"));
            case "click" -> p.click(i(w[2]), w.length < 4 ? ClickType.LEFT : w[3].equals("shift") ? ClickType.SHIFT_LEFT : ClickType.RIGHT);
            case "type" -> {
                String[] text = line.split(" +", 3);
                p.type(text.length > 2 ? text[2] : "");
            }
            case "close" -> p.closeInventory();
            case "hit" -> p.hit(living(i(w[2])), d(w[3]));
            case "hurt" -> server.print("[" + p.getName() + "] " + (p.hurt(d(w[2])) ? "health " + p.getHealth() : "takes no damage"));
            case "view" -> show(p.getOpenInventory().getTitle(), p.getOpenInventory().getTopInventory(), true);
            case "inv" -> show("inventory of " + p.getName() + ", cursor " + p.cursor, p.inventory, false);
            case "bars" -> {
                for (StandInBossBar bar : server.bars) if (bar.players.contains(p)) server.print("[" + p.getName() + "] boss bar " + (bar.visible ? "" : "(hidden) ") + bar.title + " " + Math.round(bar.progress * 100) + "%");
            }
            default -> {
                StandInPlayer sender = server.player(w[0]);
                if (sender == null) server.print("unknown line");
                else if (w[1].equals("tab")) server.print("[" + sender.getName() + "] tab: " + server.complete(sender, line.substring(line.indexOf('/'))));
                else server.dispatch(sender, line.substring(line.indexOf('/')));
            }
        }
    }

    /** Prints every slot but the blank filler panes of menus. */
    private void show(String title, Inventory inventory, boolean skipFiller) {
        server.print("== " + title);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || skipFiller && item.getType() == Material.BLACK_STAINED_GLASS_PANE) continue;
            server.print(slot + ": " + item);
        }
    }

    private StandInEntity.Living living(int number) {
        for (StandInEntity e : server.entities.values()) if (e.number == number && e instanceof StandInEntity.Living l) return l;
        throw new IllegalArgumentException("no living entity #" + number);
    }

    private static Block block(StandInPlayer p, String[] w) { return p.getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4])); }
    private static int i(String s) { return Integer.parseInt(s); }
    private static double d(String s) { return Double.parseDouble(s); }
}
