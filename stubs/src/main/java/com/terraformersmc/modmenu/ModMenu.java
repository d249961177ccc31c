// Stand-in for Mod Menu's main class: every loaded mod, the parent → children map and the mods' config screens,
// filled at client init from the loader's mods and their modmenu entrypoints.
package com.terraformersmc.modmenu;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.util.mod.Mod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.launch.Launcher;
import net.minecraft.client.gui.screens.Screen;

public class ModMenu implements ClientModInitializer {

	public static final Map<String, Mod> MODS = new LinkedHashMap<>();
	public static final Multimap<String, Mod> PARENT_MAP = LinkedHashMultimap.create();
	private static final Map<String, ConfigScreenFactory<?>> CONFIG_SCREEN_FACTORIES = new HashMap<>();

	@Override
	public void onInitializeClient() {
		// Only each entrypoint's own factory is taken here, whereas Mod Menu also gathers the
		// factories an entrypoint provides for other mods through
		// getProvidedConfigScreenFactories.
		for (Launcher.ModFile file : Launcher.mods()) {
			Mod mod = new Mod(file);
			MODS.put(mod.getId(), mod);
			if (mod.getParent() != null) PARENT_MAP.put(mod.getParent(), mod);
		}
		for (Map.Entry<String, Object> entrypoint : Launcher.entrypoints("modmenu")) {
			ConfigScreenFactory<?> factory = ((ModMenuApi) entrypoint.getValue()).getModConfigScreenFactory();
			if (factory != null) CONFIG_SCREEN_FACTORIES.put(entrypoint.getKey(), factory);
		}
	}

	public static boolean hasConfigScreen(String modId) {
		return CONFIG_SCREEN_FACTORIES.containsKey(modId);
	}

	public static Screen getConfigScreen(String modId, Screen parent) {
		ConfigScreenFactory<?> factory = CONFIG_SCREEN_FACTORIES.get(modId);
		return factory == null ? null : factory.create(parent);
	}
}
