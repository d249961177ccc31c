/*
 * Filters Mod Menu search results after search returns, dropping every mod whose id GridMenu
 * reports as locked hidden, and replaces the returned list only when something was dropped.
 */
package com.renlavo.gridmenu.mixin;

import com.renlavo.gridmenu.GridMenu;
import com.terraformersmc.modmenu.gui.ModsScreen;
import com.terraformersmc.modmenu.util.mod.Mod;
import com.terraformersmc.modmenu.util.mod.ModSearch;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(value = ModSearch.class, remap = false)
public class ModSearchMixin {

	@Inject(method = "search", at = @At("RETURN"), cancellable = true)
	private static void gridmenu$dropLockedHidden(ModsScreen screen, String query, List<Mod> mods,
	                                              CallbackInfoReturnable<List<Mod>> cir) {
		List<Mod> result = cir.getReturnValue();
		if (result == null || result.isEmpty()) return;
		// The copy is made only at the first hidden mod, so the returned list itself is never
		// changed and the loop over it stays valid; for example [a, b, c] with b hidden yields [a,
		// c].
		List<Mod> filtered = null;
		for (var mod : result) {
			if (GridMenu.isLockedHidden(mod.getId())) {
				if (filtered == null) filtered = new ArrayList<>(result);
				filtered.remove(mod);
			}
		}
		if (filtered != null) cir.setReturnValue(filtered);
	}
}
