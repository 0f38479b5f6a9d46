// Stand-in for the Bukkit API (not served by any registry here): only the members Aconomy calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// YAML reading and writing is done by snakeyaml
public class YamlConfiguration extends FileConfiguration {

    // An empty configuration when the file is missing or cannot be read
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if(file.exists()) {
            try(InputStream in = new FileInputStream(file)) {
                // Malformed YAML throws here, while Bukkit logs it and returns an empty
                // configuration.
                Map<String, Object> map = new Yaml().load(in);
                if(map != null) config.root = map;
            }catch(IOException e) {
                System.err.println("Cannot load " + file + ": " + e);
            }
        }
        return config;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(root);
    }
}
