/*
 * Adds a Grid button to Mod Menu's mods screen that saves the grid preference and opens a
 * GridScreen with the same previous screen, and makes the A key toggle GridMenu's privacy lock and
 * rebuild the screen.
 */
package com.renlavo.gridmenu.mixin;

import com.renlavo.gridmenu.GridMenu;
import com.renlavo.gridmenu.gui.GridScreen;
import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(ModsScreen.class)
public abstract class ModsScreenGridButtonMixin extends Screen {

	/**
	 * Needed only so the mixin can extend Screen and use width and addRenderableWidget; mixin
	 * constructors are not merged into the target.
	 */
	protected ModsScreenGridButtonMixin(Component title) {
		super(title);
	}

	@Inject(method = "init", at = @At("TAIL"), remap = false)
	private void gridmenu$addGridViewButton(CallbackInfo ci) {
		Screen previous = ((ModsScreenAccessor) this).gridmenu$getPreviousScreen();
		Button button = Button.builder(Component.literal("Grid"), b -> {
			// Saved before opening, so later openings of ModsScreen can also be swapped to the
			// grid.
			GridMenu.config().preferGridView = true;
			GridMenu.saveConfig();
			GridMenu.openScreen(Minecraft.getInstance(), new GridScreen(previous));
		}).bounds(this.width - 52, 22, 48, 20).tooltip(Tooltip.create(Component.literal("Grid view"))).build();
		this.addRenderableWidget(button);
	}

	@Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true, remap = false)
	private void gridmenu$togglePrivacyLock(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
		// Runs before ModsScreen's own key handling. Returning true consumes A, so ModsScreen
		// never handles that key, unless a text field has focus and takes it as typing.
		if (event.key() == GLFW.GLFW_KEY_A && !(this.getFocused() instanceof EditBox)) {
			GridMenu.togglePrivacyLock();
			// Resizing to the same size rebuilds the screen's widgets under the new lock state.
			this.resize(this.width, this.height);
			cir.setReturnValue(true);
		}
	}
}
