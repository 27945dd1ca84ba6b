// Stand-in for the Paper API's Command: a command the server runs.
package org.bukkit.command;

public class Command {
}
