// Stand-in for the Bukkit API's FileConfiguration: a flat YAML file's values over registered
// defaults, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final Options options = new Options();

    public static class Options {
        private boolean copyDefaults;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    public Options options() {
        return options;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public int getInt(String path) {
        Object value = get(path);
        // A value that is not a number gives 0 here, whereas Bukkit falls back to a numeric
        // default.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    private Object get(String path) {
        // Paths are flat keys here, whereas Bukkit reads dotted paths as nested sections.
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    public void load(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            Map<String, Object> read = new Yaml().load(Files.readString(file.toPath()));
            if (read != null) {
                values.putAll(read);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(File file) {
        Map<String, Object> out = new LinkedHashMap<>(values);
        if (options.copyDefaults) {
            defaults.forEach(out::putIfAbsent);
        }
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), new Yaml(style).dump(out));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
