// Stand-in for Paper's PluginMeta: the plug-in's version from plugin.yml.
package io.papermc.paper.plugin.configuration;

public interface PluginMeta {
    String getVersion();
}
