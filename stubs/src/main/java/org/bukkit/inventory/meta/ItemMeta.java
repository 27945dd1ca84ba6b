// Stand-in for the Paper API's ItemMeta: name, lore and glint of an item.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore = List.of();
    private Boolean glintOverride;

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? List.of() : List.copyOf(lore);
    }

    /**
     * Gives an empty list when no lore is set, where Paper gives null.
     */
    public List<Component> lore() {
        return lore;
    }

    public void setEnchantmentGlintOverride(Boolean override) {
        this.glintOverride = override;
    }

    public Boolean getEnchantmentGlintOverride() {
        return glintOverride;
    }

    public ItemMeta copy() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore;
        copy.glintOverride = glintOverride;
        return copy;
    }
}
