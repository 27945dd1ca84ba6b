/*
 * Bukkit entry point that loads config.yml, builds and starts one runtime, and connects the
 * branetix command to open-map and reload callbacks. Reload stages the new file first. It then
 * gives the current runtime, a replacement factory and a rollback factory to the swap policy; the
 * rollback factory rebuilds from the old configuration. The plugin stores whatever runtime the
 * policy reports as active. The runtime field is shared by enable, disable, open and reload, and a
 * null value means BraneTix is unavailable to players.
 */
package dev.branetix;

import dev.branetix.config.BraneTixConfiguration;

import java.io.File;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/** Thin Bukkit adapter that stages a configuration before swapping runtimes. */
public final class BraneTixPlugin extends JavaPlugin {
    private final BraneTixConfigurationStager configurationStager = new BraneTixConfigurationStager();
    private BraneTixRuntime runtime;

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when none exists, so a first start has a file to
        // stage.
        saveDefaultConfig();
        final BraneTixConfiguration configuration;
        try {
            configuration = stageConfiguration();
        } catch (BraneTixConfigurationStager.StagingException exception) {
            // At enable there is no earlier runtime to fall back to, so startup is aborted rather
            // than running without a configuration.
            throw new IllegalStateException("BraneTix could not load its initial configuration", exception);
        }
        BraneTixRuntime initialRuntime = BraneTixRuntime.create(this, configuration);
        initialRuntime.start();
        // Assigned only after start returns, so a failed start leaves the field null and later
        // commands report unavailability.
        runtime = initialRuntime;
        BraneTixCommand commandHandler = new BraneTixCommand(this::openMap, this::reloadBraneTix);
        PluginCommand command = Objects.requireNonNull(
                getCommand("branetix"), "The branetix command is missing from plugin.yml");
        command.setExecutor(commandHandler);
        command.setTabCompleter(commandHandler);
        logEnabled(configuration);
    }

    @Override
    public void onDisable() {
        // Null when enable failed before assignment or when a reload ended with no active runtime.
        if (runtime != null) {
            runtime.close();
            runtime = null;
        }
        // Final sweep for any remaining tasks owned by this plugin after the runtime has cancelled
        // its own.
        getServer().getScheduler().cancelTasks(this);
        getLogger().info("BraneTix disabled; scanner tasks, queues, activity data, and GUI sessions were cleared.");
    }

    private void openMap(Player player) {
        // Read once into a local so the null check and the open call see the same runtime, even if
        // the field is reassigned.
        BraneTixRuntime active = runtime;
        if (active == null) {
            player.sendMessage("BraneTix is not currently available.");
            return;
        }
        active.open(player);
    }

    private BraneTixCommand.ReloadResult reloadBraneTix() {
        BraneTixRuntime previous = runtime;
        if (previous == null) {
            return BraneTixCommand.ReloadResult.failure("BraneTix is not currently available.");
        }
        // Captured before the swap, because the previous runtime is closed during it and rollback
        // must rebuild from this configuration.
        BraneTixConfiguration previousConfiguration = previous.configuration();
        final BraneTixConfiguration replacementConfiguration;
        try {
            // A parse or validation failure returns below before the swap policy runs, so the
            // running runtime is never touched.
            replacementConfiguration = stageConfiguration();
        } catch (BraneTixConfigurationStager.StagingException exception) {
            getLogger().log(Level.SEVERE,
                    "BraneTix configuration reload failed; the current runtime was kept.", exception);
            return BraneTixCommand.ReloadResult.failure(
                    "BraneTix reload failed; the previous configuration remains active. Check the server log.");
        }

        RuntimeSwapPolicy.Result<BraneTixRuntime> result = RuntimeSwapPolicy.replace(previous,
                () -> BraneTixRuntime.create(this, replacementConfiguration),
                () -> BraneTixRuntime.create(this, previousConfiguration),
                (operation, failure) -> getLogger().log(
                        Level.SEVERE, "BraneTix could not " + operation + ".", failure));
        // May be null when both the replacement and the rollback failed; open and reload then
        // report that BraneTix is unavailable.
        runtime = result.activeRuntime();

        return switch (result.status()) {
            case SUCCESS -> {
                getLogger().info(statusLine("BraneTix configuration reloaded", replacementConfiguration));
                yield BraneTixCommand.ReloadResult.success(
                        "BraneTix configuration reloaded (scan budget: "
                                + replacementConfiguration.chunksPerTick() + " chunks/tick, GUI refresh: "
                                + replacementConfiguration.guiRefreshTicks() + " ticks). Open views were reset.");
            }
            case PREVIOUS_RETAINED -> BraneTixCommand.ReloadResult.failure(
                    "BraneTix reload failed; the previous runtime remains active. Check the server log.");
            case ROLLED_BACK -> BraneTixCommand.ReloadResult.failure(
                    "BraneTix reload failed; the previous configuration was restored. Check the server log.");
            case UNAVAILABLE -> BraneTixCommand.ReloadResult.failure(
                    "BraneTix reload and rollback failed; BraneTix is unavailable. Check the server log.");
        };
    }

    private BraneTixConfiguration stageConfiguration() throws BraneTixConfigurationStager.StagingException {
        return configurationStager.load(new File(getDataFolder(), "config.yml"));
    }

    private void logEnabled(BraneTixConfiguration configuration) {
        getLogger().info(statusLine("BraneTix " + getPluginMeta().getVersion() + " enabled on "
                + getServer().getVersion(), configuration));
    }

    /**
     * Shared by the enable and reload log lines, for example "... (scan budget: 4 chunks/tick; GUI
     * refresh: 20 ticks; cache TTL: 5000 ms)."
     */
    private static String statusLine(String prefix, BraneTixConfiguration configuration) {
        return prefix
                + " (scan budget: " + configuration.chunksPerTick()
                + " chunks/tick; GUI refresh: " + configuration.guiRefreshTicks()
                + " ticks; cache TTL: " + configuration.cacheTtlMillis() + " ms).";
    }
}
