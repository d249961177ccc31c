// Stand-in for Minecraft's GUI drawing context: no renderer; it records each text, blit and sprite of a frame
// with its position and colour, and the frame's tooltip.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {

	private final List<String> drawn = new ArrayList<>();
	private String tooltip;

	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public void outline(int x, int y, int width, int height, int color) {
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
	}

	public void disableScissor() {
	}

	public void text(Font font, String text, int x, int y, int color) {
		this.drawn.add(String.format("text %d,%d %08x %s", x, y, color, text));
	}

	/** The uWidth x vHeight region at u,v, drawn width x height. */
	public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int uWidth, int vHeight, int textureWidth, int textureHeight) {
		this.blit(pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight, 0xFFFFFFFF);
	}

	public void blit(Object pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
		this.drawn.add(String.format("blit %d,%d %08x %s", x, y, color, texture));
	}

	public void blitSprite(Object pipeline, Identifier sprite, int x, int y, int width, int height) {
		this.drawn.add(String.format("sprite %d,%d %s", x, y, sprite));
	}

	public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
		this.tooltip = text.getString();
	}

	/** What the frame drew, in order, then its tooltip. */
	public List<String> drawn() {
		List<String> lines = new ArrayList<>(this.drawn);
		if (this.tooltip != null) lines.add("tooltip " + this.tooltip);
		return lines;
	}
}
