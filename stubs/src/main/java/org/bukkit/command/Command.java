// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
