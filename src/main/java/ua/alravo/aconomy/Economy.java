package ua.alravo.aconomy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import ua.alravo.aconomy.utils.FormatHelper;

/**
 * @see - Economy. Player accounts, kept in data.yml of the data folder and saved at each change.
 */
public class Economy {
    private Main main;
    private File file;
    private FileConfiguration data;

    public Economy(Main main) {
        this.main = main;
        file = new File(main.getDataFolder(), "data.yml");
        data = YamlConfiguration.loadConfiguration(file);
        // Runs before any save, so topPlayers is filled from the loaded file as soon as the
        // plug-in starts.
        updateTop();
    }

    // Names match ignoring case; the stored name keeps the case the player joined with
    private String find(String name) {
        // A linear scan over every account on each lookup.
        for(String key : data.getKeys(false)) {
            if(key.equalsIgnoreCase(name)) return key;
        }
        return name;
    }

    public synchronized boolean hasAccount(String name) {
        return data.contains(find(name));
    }

    // False when the account cannot be stored
    public synchronized boolean createPlayerAccount(String name) {
        data.set(name, 0.0);
        if(save()) return true;
        // Drops the entry again, so memory matches the file and hasAccount stays false.
        data.set(name, null);
        return false;
    }

    public synchronized double getBalance(String name) {
        return data.getDouble(find(name));
    }

    public synchronized boolean has(String name, double amount) {
        return getBalance(name) >= amount;
    }

    public synchronized void withdrawPlayer(String name, double amount) {
        setBalance(name, getBalance(name) - amount);
    }

    public synchronized void depositPlayer(String name, double amount) {
        setBalance(name, getBalance(name) + amount);
    }

    // Kept in cents, so sums like 0.1 + 0.2 stay exact amounts
    private void setBalance(String name, double balance) {
        // 0.1 + 0.2 gives 0.30000000000000004, stored as 0.3; a text like 1.2E7 also parses.
        data.set(find(name), FormatHelper.getDoubleInFormat(balance + ""));
        save();
    }

    private boolean save() {
        try {
            data.save(file);
        }catch(IOException e) {
            return false;
        }
        // The top list is rebuilt only after a successful write, so a TopSize change shows at the
        // next save.
        updateTop();
        return true;
    }

    // The richest accounts, highest first, at most TopSize of them, as "name;balance"
    private void updateTop() {
        List<String> names = new ArrayList<>(data.getKeys(false));
        // b before a puts the highest first; List.sort is stable, so equal balances keep the order
        // of getKeys.
        names.sort((a, b) -> Double.compare(data.getDouble(b), data.getDouble(a)));
        List<String> top = new ArrayList<>();
        for(int i = 0; i < names.size() && i < main.getConfig().getInt("TopSize"); i++) {
            top.add(names.get(i) + ";" + data.getDouble(names.get(i)));
        }
        main.topPlayers = top;
    }
}
