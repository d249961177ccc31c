// Stand-in for Minecraft's screen: its widgets, input routing, focus, resize and frame.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {

	protected final Component title;
	public int width;
	public int height;
	protected Font font;
	protected Minecraft minecraft;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Called by the game when the screen is shown. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.resize(width, height);
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		this.widgets.add(widget);
		return widget;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
		this.widgets.clear();
		this.focused = null;
		this.init();
	}

	public AbstractWidget getFocused() {
		return this.focused;
	}

	public boolean keyPressed(KeyEvent event) {
		// Escape always closes here; Minecraft asks shouldCloseOnEsc first.
		if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
			this.onClose();
			return true;
		}
		return this.focused != null && this.focused.keyPressed(event);
	}

	public boolean charTyped(char character) {
		return this.focused != null && this.focused.charTyped(character);
	}

	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : this.widgets) {
			// The first widget under the pointer takes the focus and the click even when it
			// returns false; Minecraft's screen tries each child in turn and focuses only one that
			// handles it.
			if (widget.isMouseOver(event.x(), event.y())) {
				this.focused = widget;
				return widget.mouseClicked(event);
			}
		}
		return false;
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		return false;
	}

	public void onClose() {
	}

	public void removed() {
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
	}

	/** One frame: the background, then the widgets. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		this.extractBackground(graphics, mouseX, mouseY, delta);
		for (AbstractWidget widget : this.widgets) {
			widget.render(graphics, this.font, mouseX, mouseY);
		}
	}
}
