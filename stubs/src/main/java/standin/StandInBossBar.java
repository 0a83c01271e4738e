// Stand-in for a Minecraft boss bar (no server can be had here): what a player would see is printed.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

public final class StandInBossBar implements BossBar {
    public final List<Player> players = new ArrayList<>();
    public String title;
    public double progress = 1;
    public boolean visible = true;

    public StandInBossBar(String title) { this.title = title; }

    @Override
    public void setTitle(String title) {
        if (!title.equals(this.title)) for (Player p : players) StandInServer.get().print("[" + p.getName() + "] boss bar: " + title);
        this.title = title;
    }

    /**
     * Bukkit rejects progress outside 0 to 1 with an IllegalArgumentException; this stores any
     * value.
     */
    @Override public void setProgress(double progress) { this.progress = progress; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public void addPlayer(Player player) { players.add(player); }

    @Override
    public void removeAll() {
        for (Player p : players) StandInServer.get().print("[" + p.getName() + "] boss bar gone");
        players.clear();
        StandInServer.get().bars.remove(this);
    }
}
