// Stand-in for Mod Menu's view of one mod, read from its fabric.mod.json.
package com.terraformersmc.modmenu.util.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.util.mod.fabric.FabricIconHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.renderer.texture.DynamicTexture;

/**
 * This stub is a class that reads fabric.mod.json directly, whereas Mod Menu declares Mod as an
 * interface with a separate Fabric implementation.
 */
public class Mod {

	public enum Badge {
		LIBRARY
	}

	private final JsonObject json;
	private final Path root;

	public Mod(Launcher.ModFile file) {
		this.json = JsonParser.parseString(file.json()).getAsJsonObject();
		this.root = file.root();
	}

	public String getId() {
		return this.json.get("id").getAsString();
	}

	/**
	 * This returns the raw name or id, whereas Mod Menu first looks for a modmenu.nameTranslation
	 * language key for the mod.
	 */
	public String getTranslatedName() {
		return this.json.has("name") ? this.json.get("name").getAsString() : this.getId();
	}

	public String getTranslatedDescription() {
		return this.json.has("description") ? this.json.get("description").getAsString() : "";
	}

	/** The description's first line. */
	public String getTranslatedSummary() {
		return this.getTranslatedDescription().lines().findFirst().orElse("");
	}

	public List<String> getAuthors() {
		List<String> authors = new ArrayList<>();
		if (this.json.has("authors")) {
			for (JsonElement author : this.json.getAsJsonArray("authors")) {
				authors.add(author.isJsonObject() ? author.getAsJsonObject().get("name").getAsString() : author.getAsString());
			}
		}
		return authors;
	}

	public Set<Badge> getBadges() {
		Set<Badge> badges = EnumSet.noneOf(Badge.class);
		JsonObject modmenu = this.modMenuData();
		if (modmenu.has("badges")) {
			for (JsonElement badge : modmenu.getAsJsonArray("badges")) {
				if (badge.getAsString().equals("library")) badges.add(Badge.LIBRARY);
			}
		}
		return badges;
	}

	/** The id in custom.modmenu.parent, or null. */
	public String getParent() {
		JsonElement parent = this.modMenuData().get("parent");
		if (parent == null) return null;
		return parent.isJsonObject() ? parent.getAsJsonObject().get("id").getAsString() : parent.getAsString();
	}

	public boolean isHidden() {
		return ModMenuConfig.HIDDEN_MODS.contains(this.getId());
	}

	/** The image that the mod's icon names, or null when it names none. */
	public DynamicTexture getIcon(FabricIconHandler iconHandler, int size) {
		if (!this.json.has("icon")) return null;
		try {
			return iconHandler.createIcon(Files.readAllBytes(this.root.resolve(this.json.get("icon").getAsString())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private JsonObject modMenuData() {
		JsonObject custom = this.json.getAsJsonObject("custom");
		return custom != null && custom.has("modmenu") ? custom.getAsJsonObject("modmenu") : new JsonObject();
	}
}
