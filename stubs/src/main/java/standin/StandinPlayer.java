// Stand-in for a player on a Minecraft server: prints what the plug-in sends and keeps it.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public class StandinPlayer implements Player {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final StandinServer server;
    private final String name;

    StandinPlayer(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    // plugin.yml's default: true is every player, op ops only, false nobody; an undeclared node is ops only
    @Override
    public boolean hasPermission(String node) {
        Map<String, Object> permission = server.permissions.get(node);
        // A default of not op grants ops here; Bukkit grants non-ops.
        String value = permission == null ? "op" : String.valueOf(permission.get("default"));
        return value.equals("true") || !value.equals("false") && isOp();
    }

    @Override
    public boolean isOp() {
        return server.ops.contains(name.toLowerCase());
    }

    @Override
    public void kickPlayer(String message) {
        server.online.remove(name.toLowerCase());
        received.add(message);
        System.out.println(name + " was kicked: " + message);
    }
}
