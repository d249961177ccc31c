// Stand-in for Minecraft's texture made at run time: it holds its image.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture {

	private final BufferedImage image;

	public DynamicTexture(BufferedImage image) {
		this.image = image;
	}
}
