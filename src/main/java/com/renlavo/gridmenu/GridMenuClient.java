package com.renlavo.gridmenu;

import net.fabricmc.api.ClientModInitializer;

/** Client entry point: registers the config. */
public class GridMenuClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Until this runs, config() returns unsaved defaults and saveConfig does nothing.
        GridMenu.init();
    }
}
