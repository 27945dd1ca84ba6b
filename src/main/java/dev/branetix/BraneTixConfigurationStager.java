/*
 * Parses a YAML file and converts all of its values, nested paths included, through the strict
 * configuration factory. I/O, YAML syntax and validation failures become one checked exception, so
 * a caller can keep its current runtime when the file is bad.
 */
package dev.branetix;

import dev.branetix.config.BraneTixConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Keeps full configuration parsing separate from activating a replacement runtime. */
final class BraneTixConfigurationStager {
    BraneTixConfiguration load(File file) throws StagingException {
        Objects.requireNonNull(file, "file");
        YamlConfiguration yaml = new YamlConfiguration();
        try {
            yaml.load(file);
            return BraneTixConfiguration.fromStrict(yaml.getValues(true));
        } catch (IOException | InvalidConfigurationException | IllegalArgumentException exception) {
            // The original exception is kept as the cause so the log shows the underlying parser
            // or validation error.
            throw new StagingException("Could not parse and validate " + file.getName(), exception);
        }
    }

    static final class StagingException extends Exception {
        private StagingException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
