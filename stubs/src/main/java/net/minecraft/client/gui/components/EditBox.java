// Stand-in for Minecraft's text field: takes typed characters and Backspace while focused and tells its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {

	private String value = "";
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height);
	}

	public void setValue(String value) {
		this.value = value;
		if (this.responder != null) this.responder.accept(value);
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event) {
		return true;
	}

	@Override
	public boolean charTyped(char character) {
		// Always appends at the end, with no cursor and no length cap; Minecraft's box inserts at
		// its cursor and stops at 32 characters by default.
		this.setValue(this.value + character);
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() != GLFW.GLFW_KEY_BACKSPACE || this.value.isEmpty()) return false;
		this.setValue(this.value.substring(0, this.value.length() - 1));
		return true;
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
		if (!this.value.isEmpty()) graphics.text(font, this.value, this.x + 4, this.y + (this.height - 8) / 2, 0xFFE0E0E0);
	}
}
