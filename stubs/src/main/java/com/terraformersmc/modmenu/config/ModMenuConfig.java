// Stand-in for Mod Menu's settings: the sorting, which libraries show and the mods it hides, read from
// <gameDir>/config/modmenu.json (keys sorting, show_libraries, hidden_mods) when present.
package com.terraformersmc.modmenu.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.util.mod.Mod;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.launch.Launcher;

public final class ModMenuConfig {

	public enum Sorting {
		ASCENDING, DESCENDING;

		public Comparator<Mod> getComparator() {
			Comparator<Mod> byName = Comparator.comparing(mod -> mod.getTranslatedName().toLowerCase(Locale.ROOT));
			return this == ASCENDING ? byName : byName.reversed();
		}
	}

	public enum ShowLibraries {
		FALSE, WITH_CONFIG, TRUE
	}

	public record Option<T>(T value) {
		public T getValue() {
			return this.value;
		}
	}

	private static final JsonObject FILE = read();

	public static final Option<Sorting> SORTING = new Option<>(Sorting.valueOf(setting("sorting", "ascending")));
	public static final Option<ShowLibraries> SHOW_LIBRARIES = new Option<>(ShowLibraries.valueOf(setting("show_libraries", "false")));
	/**
	 * Hidden mods are a plain set here, whereas Mod Menu keeps them in a string-set option read
	 * through getValue().
	 */
	public static final Set<String> HIDDEN_MODS = new HashSet<>();

	static {
		if (FILE.has("hidden_mods")) {
			for (JsonElement id : FILE.getAsJsonArray("hidden_mods")) HIDDEN_MODS.add(id.getAsString());
		}
	}

	private ModMenuConfig() {}

	private static JsonObject read() {
		Path file = Launcher.configDir().resolve("modmenu.json");
		try {
			return Files.exists(file) ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String setting(String key, String fallback) {
		return (FILE.has(key) ? FILE.get(key).getAsString() : fallback).toUpperCase(Locale.ROOT);
	}
}
