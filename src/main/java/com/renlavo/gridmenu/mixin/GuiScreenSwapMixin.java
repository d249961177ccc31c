/*
 * Rewrites the screen argument of Gui.setScreen on entry: a ModsScreen becomes a GridScreen with
 * the same previous screen when the config checks allow it, and any other screen passes through.
 */
package com.renlavo.gridmenu.mixin;

import com.renlavo.gridmenu.GridMenu;
import com.renlavo.gridmenu.gui.GridScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Gui.class)
public class GuiScreenSwapMixin {

	/**
	 * require = 0 lets startup continue when no setScreen target is found in Gui.
	 */
	@ModifyVariable(
			method = "setScreen",
			at = @At("HEAD"),
			argsOnly = true,
			require = 0
	)
	private Screen gridmenu$swapOnSetScreen(Screen screen) {
		if (screen instanceof ModsScreen modsScreen
				&& GridMenu.replaceModsScreen()
				&& GridMenu.preferGridView()
				&& !GridMenu.suppressSwap) {
			Screen previous = ((ModsScreenAccessor) modsScreen).gridmenu$getPreviousScreen();
			return new GridScreen(previous);
		}
		return screen;
	}
}
