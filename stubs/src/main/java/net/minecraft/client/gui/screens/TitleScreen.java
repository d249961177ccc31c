// Stand-in for Minecraft's title screen, the one the game starts on.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

	public TitleScreen() {
		super(Component.literal("Minecraft"));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		graphics.text(this.font, this.title.getString(), (this.width - this.font.width(this.title.getString())) / 2, 60, 0xFFFFFFFF);
	}
}
