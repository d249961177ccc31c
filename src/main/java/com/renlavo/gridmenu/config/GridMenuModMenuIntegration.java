/*
 * Gives Mod Menu a factory that builds the auto-config edit screen for GridMenuConfig, returning
 * to the parent screen when closed.
 */
package com.renlavo.gridmenu.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import me.shedaniel.autoconfig.AutoConfigClient;

public class GridMenuModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Fields marked Gui.Excluded are left off this screen, so only replaceModsScreen can be
        // edited here.
        return parent -> AutoConfigClient.getConfigScreen(GridMenuConfig.class, parent).get();
    }
}
