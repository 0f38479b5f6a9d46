package ua.alravo.aconomy;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

import ua.alravo.aconomy.commands.Commands;

/**
 * @see - Main. The plugin: starts the executor, the account store, the command and the join listener.
 */
public class Main extends JavaPlugin {
    public ExecutorService exse;
    public Economy economy;
    // "name;balance" of the richest accounts, highest first, filled by the economy
    public volatile List<String> topPlayers;

    @Override
    public void onEnable() {
        // Copied before the Economy is made, because its constructor reads TopSize.
        saveDefaultConfig();
        exse = Executors.newFixedThreadPool(4);
        economy = new Economy(this);
        getCommand("aconomy").setExecutor(new Commands(this));
        getServer().getPluginManager().registerEvents(new Events(this), this);
    }

    @Override
    public void onDisable() {
        // Waiting for queued work, so no payment is lost at stop
        exse.shutdown();
        try {
            // Returns after a minute at most, whether or not the queued work is done.
            exse.awaitTermination(1, TimeUnit.MINUTES);
        }catch(InterruptedException e) {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
