// Stand-in for Paper's PluginMeta: the plug-in's name and version from plugin.yml.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getName();

    String getVersion();
}
