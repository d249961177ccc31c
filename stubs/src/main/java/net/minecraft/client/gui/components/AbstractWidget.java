// Stand-in for Minecraft's widget base: bounds, clicks, keys and typed characters, and its part of a frame.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public abstract class AbstractWidget {

	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;

	protected AbstractWidget(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean isMouseOver(double mouseX, double mouseY) {
		// No active or visible check, which Minecraft's widget makes first; the bounds are
		// half-open, so x + width lies outside.
		return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
	}

	public boolean mouseClicked(MouseButtonEvent event) {
		return false;
	}

	public boolean keyPressed(KeyEvent event) {
		return false;
	}

	public boolean charTyped(char character) {
		return false;
	}

	public abstract void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY);
}
