/*
 * Exposes the previousScreen field of ModsScreen as a getter, which the swap mixins and the Grid
 * button read to give GridScreen the same parent.
 */
package com.renlavo.gridmenu.mixin;

import com.terraformersmc.modmenu.gui.ModsScreen;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(value = ModsScreen.class, remap = false)
public interface ModsScreenAccessor {
	@Accessor("previousScreen")
	Screen gridmenu$getPreviousScreen();
}
