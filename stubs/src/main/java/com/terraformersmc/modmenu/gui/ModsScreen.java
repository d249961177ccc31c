// Stand-in for Mod Menu's classic mods list: a search box over the names of the mods it does not hide,
// and back to the previous screen on close.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.ModMenu;
import com.terraformersmc.modmenu.config.ModMenuConfig;
import com.terraformersmc.modmenu.util.mod.Mod;
import com.terraformersmc.modmenu.util.mod.ModSearch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {

	private final Screen previousScreen;
	private String query = "";
	private List<Mod> shown = List.of();

	public ModsScreen(Screen previousScreen) {
		super(Component.literal("Mods"));
		this.previousScreen = previousScreen;
	}

	@Override
	protected void init() {
		EditBox search = new EditBox(this.font, 10, 22, 200, 20, Component.literal("Search"));
		search.setValue(this.query);
		search.setResponder(text -> {
			this.query = text;
			this.search();
		});
		this.addRenderableWidget(search);
		this.search();
	}

	/**
	 * Every mod that is not hidden is listed flat here, libraries and children included, whereas
	 * Mod Menu's list follows show_libraries and nests children under their parents.
	 */
	private void search() {
		List<Mod> mods = new ArrayList<>();
		for (Mod mod : ModMenu.MODS.values()) {
			if (!mod.isHidden()) mods.add(mod);
		}
		mods.sort(ModMenuConfig.SORTING.getValue().getComparator());
		this.shown = ModSearch.search(this, this.query, mods);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		return super.keyPressed(event);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		for (int i = 0; i < this.shown.size(); i++) {
			graphics.text(this.font, this.shown.get(i).getTranslatedName(), 14, 50 + i * 12, 0xFFFFFFFF);
		}
	}

	@Override
	public void onClose() {
		this.minecraft.setScreenAndShow(this.previousScreen);
	}
}
