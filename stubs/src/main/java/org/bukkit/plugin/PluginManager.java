// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
