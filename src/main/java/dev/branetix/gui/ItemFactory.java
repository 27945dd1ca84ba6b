/*
 * Turns chunk samples, heat scores and server status into named, coloured inventory items for the
 * heatmap and detail views. Map tiles and detail items handle three cases: no sample yet, an
 * unloaded chunk, or a loaded chunk whose score is bucketed by level into a pane material and a
 * text colour. Every item goes through the private item builder, which sets a non-italic display
 * name, grey lore lines and an optional extra meta tweak. Control buttons are fixed items, and the
 * legend prints the same thresholds that level compares against.
 */
package dev.branetix.gui;

import dev.branetix.config.BraneTixConfiguration;
import dev.branetix.model.ChunkKey;
import dev.branetix.model.ChunkMetrics;
import dev.branetix.model.ChunkSample;
import dev.branetix.score.HeatLevel;
import dev.branetix.score.HeatScore;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the inventory items for the BraneTix GUIs. The three heat thresholds are copied once at
 * construction, so a later configuration change does not affect an existing factory.
 */
public final class ItemFactory {
  private final double warmThreshold;
  private final double hotThreshold;
  private final double severeThreshold;

  public ItemFactory(BraneTixConfiguration configuration) {
    Objects.requireNonNull(configuration, "configuration");
    this.warmThreshold = configuration.warmThreshold();
    this.hotThreshold = configuration.hotThreshold();
    this.severeThreshold = configuration.severeThreshold();
  }

  /**
   * Builds one heatmap tile; key and sample must be non-null, though sample may be empty.
   * currentChunk adds a ▶ prefix and turns the enchantment glint on, so the player's own chunk
   * stands out; for other tiles the glint is forced off.
   */
  public ItemStack mapTile(ChunkKey key, Optional<ChunkSample> sample, boolean currentChunk) {
    Objects.requireNonNull(key, "key");
    Objects.requireNonNull(sample, "sample");
    String prefix = currentChunk ? "▶ " : "";
    if (sample.isEmpty()) {
      return item(
          Material.LIGHT_GRAY_STAINED_GLASS_PANE,
          prefix + emptySampleTitle(key),
          NamedTextColor.GRAY,
          emptySampleLore(),
          meta -> meta.setEnchantmentGlintOverride(currentChunk));
    }
    // A present but unloaded sample is drawn grey with no score, so the orElseThrow calls below
    // run only for loaded samples.
    ChunkSample value = sample.orElseThrow();
    if (!value.loaded()) {
      return item(
          Material.GRAY_STAINED_GLASS_PANE,
          prefix + "Chunk " + key.x() + ", " + key.z() + " — UNLOADED",
          NamedTextColor.DARK_GRAY,
          List.of(
              "Chunk is not loaded",
              GuiCopy.unavailableHeatScore(),
              "No scan or teleport will load it"),
          meta -> meta.setEnchantmentGlintOverride(currentChunk));
    }
    // A loaded sample must carry both metrics and a heat score; if either is absent, orElseThrow
    // throws NoSuchElementException and no tile is built.
    ChunkMetrics metrics = value.metrics().orElseThrow();
    HeatScore score = value.heatScore().orElseThrow();
    HeatLevel level = level(score.value());
    List<String> lore = List.of(
        "Estimated Heat Score: " + GuiPresentation.decimal(score.value()) + " / 100",
        "Entities: " + metrics.totalEntities() + " (villagers " + metrics.villagers() + ")",
        "Hoppers: " + metrics.hoppers(),
        "Block entities: " + metrics.totalBlockEntities(),
        "Redstone events: " + metrics.redstoneEvents(),
        "Click for details");
    return item(
        material(level),
        prefix + "Chunk " + key.x() + ", " + key.z() + " — " + level,
        color(level),
        lore,
        meta -> meta.setEnchantmentGlintOverride(currentChunk));
  }

  public ItemStack status(ServerStatusSnapshot status, int pendingRequests) {
    Objects.requireNonNull(status, "status");
    return item(
        statusMaterial(),
        "BraneTix Status",
        NamedTextColor.AQUA,
        GuiPresentation.statusLore(status, pendingRequests));
  }

  public ItemStack refresh() {
    return item(refreshMaterial(), "Refresh", NamedTextColor.AQUA, List.of("Queue fresh scans for this view"));
  }

  public ItemStack legend() {
    return item(
        Material.KNOWLEDGE_BOOK,
        "Legend",
        NamedTextColor.WHITE,
        List.of(
            "COOL: below " + GuiPresentation.decimal(warmThreshold),
            "WARM: " + GuiPresentation.decimal(warmThreshold) + "+",
            "HOT: " + GuiPresentation.decimal(hotThreshold) + "+",
            "SEVERE: " + GuiPresentation.decimal(severeThreshold) + "+",
            "Estimated Heat Score, not CPU time"));
  }

  public ItemStack recenter() {
    return item(Material.RECOVERY_COMPASS, "Recenter", NamedTextColor.GREEN, List.of("Center on your current chunk"));
  }

  public ItemStack close() {
    return item(Material.BARRIER, "Close", NamedTextColor.RED, List.of());
  }

  public ItemStack back() {
    return item(Material.ARROW, "Back to BraneTix", NamedTextColor.YELLOW, List.of());
  }

  public ItemStack teleport() {
    return item(
        Material.ENDER_PEARL,
        "Safe Teleport",
        NamedTextColor.LIGHT_PURPLE,
        List.of("Requires branetix.teleport", "Never loads an unloaded chunk"));
  }

  public ItemStack decoration() {
    return item(Material.BLACK_STAINED_GLASS_PANE, " ", NamedTextColor.BLACK, List.of());
  }

  /**
   * Package-private and static, so other classes in the package can read this material without
   * building an ItemStack or a factory.
   */
  static Material statusMaterial() {
    return Material.COMPARATOR;
  }

  static Material refreshMaterial() {
    return Material.CLOCK;
  }

  /**
   * Shared by mapTile and detail, so an unscanned chunk has the same title in both views; mapTile
   * only adds its prefix.
   */
  static String emptySampleTitle(ChunkKey key) {
    Objects.requireNonNull(key, "key");
    return "Chunk " + key.x() + ", " + key.z();
  }

  static List<String> emptySampleLore() {
    return List.of("No measurement available yet");
  }

  /**
   * Same three cases as mapTile but without the prefix or glint; a loaded chunk gets the fuller
   * lore from GuiPresentation.detailLore, which also receives the world name.
   */
  public ItemStack detail(ChunkKey key, Optional<ChunkSample> sample, String worldName) {
    Objects.requireNonNull(key, "key");
    Objects.requireNonNull(sample, "sample");
    Objects.requireNonNull(worldName, "worldName");
    if (sample.isEmpty()) {
      return item(Material.LIGHT_GRAY_STAINED_GLASS_PANE, emptySampleTitle(key), NamedTextColor.GRAY, emptySampleLore());
    }
    ChunkSample value = sample.orElseThrow();
    if (!value.loaded()) {
      return item(
          Material.GRAY_STAINED_GLASS_PANE,
          "Chunk " + key.x() + ", " + key.z() + " — UNLOADED",
          NamedTextColor.DARK_GRAY,
          List.of("This chunk is not loaded", GuiCopy.unavailableHeatScore()));
    }
    ChunkMetrics metrics = value.metrics().orElseThrow();
    HeatScore score = value.heatScore().orElseThrow();
    HeatLevel level = level(score.value());
    return item(
        material(level),
        "Chunk " + key.x() + ", " + key.z() + " — " + level,
        color(level),
        GuiPresentation.detailLore(key, metrics, score, worldName));
  }

  /**
   * Tests the highest threshold first, so a score gets the highest level it reaches. With
   * thresholds 40, 70 and 90, a score of 75 fails the SEVERE test, passes HOT and returns HOT;
   * exactly 40 returns WARM because every test is inclusive.
   */
  private HeatLevel level(double score) {
    if (score >= severeThreshold) {
      return HeatLevel.SEVERE;
    }
    if (score >= hotThreshold) {
      return HeatLevel.HOT;
    }
    if (score >= warmThreshold) {
      return HeatLevel.WARM;
    }
    return HeatLevel.COOL;
  }

  /**
   * The switch has no default, so adding a HeatLevel constant makes this switch expression fail to
   * compile until a case is added.
   */
  private static Material material(HeatLevel level) {
    return switch (level) {
      case COOL -> Material.LIME_STAINED_GLASS_PANE;
      case WARM -> Material.YELLOW_STAINED_GLASS_PANE;
      case HOT -> Material.ORANGE_STAINED_GLASS_PANE;
      case SEVERE -> Material.RED_STAINED_GLASS_PANE;
    };
  }

  private static NamedTextColor color(HeatLevel level) {
    return switch (level) {
      case COOL -> NamedTextColor.GREEN;
      case WARM -> NamedTextColor.YELLOW;
      case HOT -> NamedTextColor.GOLD;
      case SEVERE -> NamedTextColor.RED;
    };
  }

  /**
   * Overload for items with no extra meta change; the no-op consumer keeps a single build path.
   */
  private static ItemStack item(
      Material material, String name, NamedTextColor color, List<String> lore) {
    return item(material, name, color, lore, ignored -> {});
  }

  private static ItemStack item(
      Material material,
      String name,
      NamedTextColor color,
      List<String> lore,
      Consumer<ItemMeta> customizer) {
    ItemStack item = new ItemStack(material);
    ItemMeta meta = item.getItemMeta();
    // Italic is turned off explicitly because the client renders custom item names and lore in
    // italics by default.
    meta.displayName(Component.text(name, color).decoration(TextDecoration.ITALIC, false));
    meta.lore(
        lore.stream()
            .<TextComponent>map(line -> Component.text(line, NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false))
            .toList());
    // The customizer runs after name and lore are set and before setItemMeta, so its changes are
    // stored; getItemMeta hands out a copy, and edits made after setItemMeta would not reach the
    // stack.
    customizer.accept(meta);
    item.setItemMeta(meta);
    return item;
  }
}
