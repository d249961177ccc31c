// Stand-in for Mod Menu's icon loader: turns an icon's bytes into a texture.
package com.terraformersmc.modmenu.util.mod.fabric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.DynamicTexture;

public class FabricIconHandler {

	public DynamicTexture createIcon(byte[] bytes) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) throw new IOException("Not a readable image");
		return new DynamicTexture(image);
	}

	/** Nothing is held between icons, so there is nothing to free. */
	public void close() {
	}
}
