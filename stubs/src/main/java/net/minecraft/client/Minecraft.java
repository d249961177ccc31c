// Stand-in for Minecraft's client: no renderer; a window of a set size, one screen at a time, typed commands as
// the player's input, and each frame printed as text.
package net.minecraft.client;

import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class Minecraft {

	private static Minecraft instance;

	public final Font font = new Font();
	private final ResourceManager resourceManager = new ResourceManager();
	private final TextureManager textureManager = new TextureManager();
	private Screen screen;
	private int width = 854;
	private int height = 480;
	private int mouseX;
	private int mouseY;

	public static Minecraft getInstance() {
		return instance;
	}

	public void setScreenAndShow(Screen screen) {
		if (this.screen != null) this.screen.removed();
		this.screen = screen;
		// The screen gets the window's size as it is, with no GUI scale; Minecraft passes the
		// GUI-scaled size.
		screen.init(this, this.width, this.height);
	}

	public ResourceManager getResourceManager() {
		return this.resourceManager;
	}

	public TextureManager getTextureManager() {
		return this.textureManager;
	}

	/** Calls the client entrypoints, opens the title screen, then runs one command a line from standard input. */
	public static void main(String[] args) throws IOException {
		// The entrypoints run before instance is set, so getInstance() gives null inside
		// onInitializeClient, unlike Minecraft, whose constructor sets it before Fabric calls
		// them.
		for (Map.Entry<String, Object> entrypoint : Launcher.entrypoints("client")) {
			((ClientModInitializer) entrypoint.getValue()).onInitializeClient();
		}
		instance = new Minecraft();
		instance.setScreenAndShow(new TitleScreen());
		instance.printFrame();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			instance.run(line.trim());
			instance.printFrame();
		}
	}

	private void run(String command) {
		String[] words = command.split("\\s+");
		switch (words[0]) {
			// Mod Menu's Mods button on the title screen.
			case "mods" -> this.setScreenAndShow(new ModsScreen(this.screen));
			case "move" -> this.moveMouse(words);
			case "click" -> {
				this.moveMouse(words);
				this.screen.mouseClicked(new MouseButtonEvent(this.mouseX, this.mouseY, words.length > 3 ? Integer.parseInt(words[3]) : 0), false);
			}
			case "key" -> this.screen.keyPressed(new KeyEvent(switch (words[1]) {
				case "A" -> GLFW.GLFW_KEY_A;
				case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
				case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
				default -> Integer.parseInt(words[1]);
			}));
			// As on a real keyboard, each character comes first as its key's press (GLFW letter codes are the capitals).
			case "type" -> command.substring("type ".length()).chars().forEach(c -> {
				this.screen.keyPressed(new KeyEvent(Character.toUpperCase(c)));
				this.screen.charTyped((char) c);
			});
			case "scroll" -> {
				this.moveMouse(words);
				this.screen.mouseScrolled(this.mouseX, this.mouseY, 0, Double.parseDouble(words[3]));
			}
			case "resize" -> {
				this.width = Integer.parseInt(words[1]);
				this.height = Integer.parseInt(words[2]);
				this.screen.resize(this.width, this.height);
			}
			default -> System.out.println("unknown command: " + command);
		}
	}

	private void moveMouse(String[] words) {
		this.mouseX = Integer.parseInt(words[1]);
		this.mouseY = Integer.parseInt(words[2]);
	}

	private void printFrame() {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
		this.screen.extractRenderState(graphics, this.mouseX, this.mouseY, 0);
		StringBuilder out = new StringBuilder("screen: ").append(this.screen.getClass().getSimpleName()).append('\n');
		graphics.drawn().forEach(line -> out.append(line).append('\n'));
		if (!this.textureManager.textures.isEmpty()) out.append("textures: ").append(this.textureManager.textures.keySet()).append('\n');
		System.out.print(out);
		System.out.flush();
	}

	/** The game's resources: what the class path and the mods hold under assets/. */
	public static final class ResourceManager {
		public Optional<URL> getResource(Identifier id) {
			// Gives the URL of assets/namespace/path from the class loader, not Minecraft's
			// Resource, and knows no resource packs.
			return Optional.ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.path()));
		}
	}

	/** The textures registered at run time. */
	public static final class TextureManager {
		private final Map<Identifier, DynamicTexture> textures = new LinkedHashMap<>();

		public void register(Identifier id, DynamicTexture texture) {
			this.textures.put(id, texture);
		}

		public void release(Identifier id) {
			// Only forgets the texture; Minecraft's release also closes it.
			this.textures.remove(id);
		}
	}
}
