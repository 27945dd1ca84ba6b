// Stand-in for the Paper API's Material: the constants BraneTix and the stand-in's worlds use.
package org.bukkit;

/**
 * Far fewer constants than Bukkit's Material, so values() and ordinals differ.
 */
public enum Material {
    AIR(false),
    STONE(true),
    WATER(false),
    LAVA(false),
    HOPPER(true),
    FURNACE(true),
    SPAWNER(true),
    CHEST(true),
    GRAY_STAINED_GLASS_PANE(true),
    LIGHT_GRAY_STAINED_GLASS_PANE(true),
    LIME_STAINED_GLASS_PANE(true),
    YELLOW_STAINED_GLASS_PANE(true),
    ORANGE_STAINED_GLASS_PANE(true),
    RED_STAINED_GLASS_PANE(true),
    BLACK_STAINED_GLASS_PANE(true),
    KNOWLEDGE_BOOK(false),
    RECOVERY_COMPASS(false),
    BARRIER(true),
    ARROW(false),
    ENDER_PEARL(false),
    COMPARATOR(false),
    CLOCK(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
