/*
 * Gives each joining player an economy account if they lack one, and kicks them with the
 * CantCreateData message when creation fails.
 */
package ua.alravo.aconomy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 *  @see - Events. CN: creating player account when they join onto server.
 */
public class Events implements Listener {
    public Main main;

    public Events(Main main) {
        this.main = main;
    }



    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        main.exse.execute(() -> {
            if(!main.economy.hasAccount(p.getName())) {
                if(!main.economy.createPlayerAccount(p.getName())) {
                    // The kick goes through the Bukkit scheduler, which runs runTask work on the
                    // main server thread, rather than running inside the exse task.
                    Bukkit.getScheduler().runTask(main, () -> p.kickPlayer(main.getConfig().getString("Messages.CantCreateData").replace("&","§")));
                }
            }
        });

    }


}
