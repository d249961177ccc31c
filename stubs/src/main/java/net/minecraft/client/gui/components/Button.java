// Stand-in for Minecraft's button: a label that runs its action on a left click, with an optional tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {

	public interface OnPress {
		void onPress(Button button);
	}

	private final Component message;
	private final OnPress onPress;
	private final Tooltip tooltip;

	private Button(Builder builder) {
		super(builder.x, builder.y, builder.width, builder.height);
		this.message = builder.message;
		this.onPress = builder.onPress;
		this.tooltip = builder.tooltip;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event) {
		if (event.button() != 0) return false;
		// Runs the action with no active check and no click sound, both of which Minecraft's
		// button has.
		this.onPress.onPress(this);
		return true;
	}

	@Override
	public void render(GuiGraphicsExtractor graphics, Font font, int mouseX, int mouseY) {
		String label = this.message.getString();
		// Only the label is drawn; Minecraft's button also draws its background sprite.
		graphics.text(font, label, this.x + (this.width - font.width(label)) / 2, this.y + (this.height - 8) / 2, 0xFFFFFFFF);
		if (this.tooltip != null && this.isMouseOver(mouseX, mouseY)) {
			graphics.setTooltipForNextFrame(font, this.tooltip.message(), mouseX, mouseY);
		}
	}

	public static final class Builder {
		private final Component message;
		private final OnPress onPress;
		private int x;
		private int y;
		private int width;
		private int height;
		private Tooltip tooltip;

		private Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder bounds(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder tooltip(Tooltip tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public Button build() {
			return new Button(this);
		}
	}
}
