// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    BukkitScheduler getScheduler();

    Player getPlayer(String name);

    PluginManager getPluginManager();
}
