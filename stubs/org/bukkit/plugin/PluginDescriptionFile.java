// Stand-in for the Bukkit API's PluginDescriptionFile: what plugin.yml says of a plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream stream) {
        // Unlike Bukkit, a plugin.yml lacking name, version or main passes here.
        yml = new Yaml().load(stream);
    }

    public String getName() {
        return yml.get("name").toString();
    }

    public String getVersion() {
        return yml.get("version").toString();
    }

    public String getMain() {
        return yml.get("main").toString();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return (Map<String, Object>) yml.get("commands");
    }
}
