/*
 * Static teleport guards: permitted returns the permission flag as given, and requireServerThread
 * throws IllegalStateException off the primary thread.
 */
package dev.branetix.gui;

final class TeleportPolicy {
  private TeleportPolicy() {}

  static boolean permitted(boolean hasPermission) {
    return hasPermission;
  }

  static void requireServerThread(boolean primaryThread) {
    if (!primaryThread) {
      throw new IllegalStateException("Teleport safety may only inspect Bukkit on the server thread");
    }
  }
}
