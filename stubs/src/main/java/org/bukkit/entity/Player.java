// Stand-in for the Paper API's Player: only the members BraneTix calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    boolean teleport(Location location);
}
