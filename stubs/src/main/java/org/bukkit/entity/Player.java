// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    boolean hasPermission(String name);

    boolean isOp();

    void kickPlayer(String message);
}
