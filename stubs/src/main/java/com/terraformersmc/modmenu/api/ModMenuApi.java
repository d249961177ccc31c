// Stand-in for Mod Menu's entrypoint type (key "modmenu").
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
	ConfigScreenFactory<?> getModConfigScreenFactory();
}
