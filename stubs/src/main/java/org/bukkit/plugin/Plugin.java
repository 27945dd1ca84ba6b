// Stand-in for the Paper API's Plugin: only the members BraneTix calls.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();
}
