// Stand-in for Mod Menu's search: the mods whose name or id holds the query, in any case.
package com.terraformersmc.modmenu.util.mod;

import com.terraformersmc.modmenu.gui.ModsScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ModSearch {

	private ModSearch() {}

	public static List<Mod> search(ModsScreen screen, String query, List<Mod> mods) {
		String lowerQuery = query.toLowerCase(Locale.ROOT);
		List<Mod> found = new ArrayList<>();
		for (Mod mod : mods) {
			if (mod.getTranslatedName().toLowerCase(Locale.ROOT).contains(lowerQuery)
					|| mod.getId().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
				found.add(mod);
			}
		}
		return found;
	}
}
