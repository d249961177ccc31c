// Stand-in for Minecraft's font: every character advances the same width.
package net.minecraft.client.gui;

public class Font {

	private static final int ADVANCE = 6;

	public int width(String text) {
		return text.length() * ADVANCE;
	}

	public String plainSubstrByWidth(String text, int maxWidth) {
		return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / ADVANCE)));
	}
}
