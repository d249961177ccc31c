package com.renlavo.gridmenu.config;

import java.util.HashSet;
import java.util.Set;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

/** Config stored with auto-config on disk, editable via the Mod Menu screen. */
@Config(name = "gridmenu")
public class GridMenuConfig implements ConfigData {

    /** Replace the mods screen with the grid menu. */
    @ConfigEntry.Gui.Tooltip
    public boolean replaceModsScreen = true;

    /** Whether hidden mods are shown. */
    @ConfigEntry.Gui.Excluded
    public boolean showHidden = false;

    /** Start in the grid view. Default on. */
    @ConfigEntry.Gui.Excluded
    public boolean preferGridView = true;

    /** Mod ids hidden from the Mods row. */
    @ConfigEntry.Gui.Excluded
    public Set<String> hiddenMods = new HashSet<>();

    /** Mod ids marked as favorites. */
    @ConfigEntry.Gui.Excluded
    public Set<String> favoriteMods = new HashSet<>();

    /** Privacy lock state. */
    @ConfigEntry.Gui.Excluded
    public boolean privacyLock = false;

    /** Mods moved out of the hidden list while the lock is on (the lock list). */
    @ConfigEntry.Gui.Excluded
    public Set<String> lockedHidden = new HashSet<>();
}
