package dev.branetix.gui;

final class GuiCopy {
    private GuiCopy() { }

    static String unavailableHeatScore() { return "Estimated Heat Score: unavailable"; }
}
