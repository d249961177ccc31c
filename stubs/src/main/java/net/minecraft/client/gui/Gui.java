// Stand-in for Minecraft's in-game overlay. This version has no setScreen, so nothing hooks it.
package net.minecraft.client.gui;

public class Gui {
}
