// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit.event;

public interface Listener {
}
