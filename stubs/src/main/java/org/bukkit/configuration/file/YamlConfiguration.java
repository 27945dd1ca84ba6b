// Stand-in for the Paper API's YamlConfiguration: parses with SnakeYAML and keeps leaf values under dotted keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void load(File file) throws IOException, InvalidConfigurationException {
        String text = Files.readString(file.toPath());
        Object root;
        try {
            root = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException(exception.getMessage(), exception);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("The top level of " + file.getName() + " is not a map", null);
        }
        values.clear();
        if (root != null) {
            flatten("", (Map<?, ?>) root);
        }
    }

    /** Every leaf under its dotted path, as BraneTix asks for with deep set. */
    public Map<String, Object> getValues(boolean deep) {
        return Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    private void flatten(String prefix, Map<?, ?> section) {
        section.forEach((key, value) -> {
            String path = prefix + key;
            if (value instanceof Map<?, ?> child) {
                flatten(path + ".", child);
            } else if (value != null) {
                // A key without a value is left out, as an unset path.
                values.put(path, value);
            }
        });
    }
}
