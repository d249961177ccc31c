/*
 * Applies the same ModsScreen-to-GridScreen swap to the screen passed into
 * Minecraft.setScreenAndShow, through a static helper that checks the config settings and
 * suppressSwap.
 */
package com.renlavo.gridmenu.mixin;

import com.renlavo.gridmenu.GridMenu;
import com.renlavo.gridmenu.gui.GridScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Minecraft.class)
public class ScreenSwapMixin {

	@ModifyVariable(
			method = "setScreenAndShow",
			at = @At("HEAD"),
			argsOnly = true
	)
	private Screen gridmenu$swapOnSetScreenAndShow(Screen screen) {
		return gridmenu$swap(screen);
	}

	@Unique
	private static Screen gridmenu$swap(Screen screen) {
		// A ModsScreen passes through unchanged while suppressSwap is set or either config check
		// is false.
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
