// Stand-in for the Paper API's JavaPlugin: the host hands it its server, description, folder, logger and commands.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private Map<String, PluginCommand> commands;

    /** Called once by the host after it constructs the plug-in's main class. */
    public final void init(Server server, PluginMeta meta, File dataFolder, URLClassLoader loader, Logger logger,
            Map<String, PluginCommand> commands) {
        if (this.server != null) {
            throw new IllegalStateException("plugin already initialized");
        }
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
        this.commands = Map.copyOf(commands);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    public final PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /** Copies the bundled config.yml into the data folder unless a file is already there. */
    public void saveDefaultConfig() {
        File target = new File(dataFolder, "config.yml");
        if (target.exists()) {
            return;
        }
        // findResource searches only the plug-in's own URLs, while Paper's JavaPlugin loads
        // resources through getResource, which asks parent loaders first.
        URL bundled = loader.findResource("config.yml");
        if (bundled == null) {
            throw new IllegalArgumentException("The plug-in bundles no config.yml");
        }
        try (InputStream in = bundled.openStream()) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, target.toPath());
        } catch (IOException exception) {
            // A failed copy throws here; Paper's saveResource logs it at SEVERE and returns.
            throw new UncheckedIOException("Could not save config.yml", exception);
        }
    }
}
