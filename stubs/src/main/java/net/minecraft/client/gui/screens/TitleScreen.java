// Stand-in for Minecraft's title screen, the one the game starts on.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {

	public TitleScreen() {
		super(Component.literal("Minecraft"));
	}
}
