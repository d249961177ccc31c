package com.renlavo.gridmenu;

import com.renlavo.gridmenu.config.GridMenuConfig;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.ConfigHolder;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Entry point and shared state for GridMenu. */
public final class GridMenu {

    /** Shared flag for suppressing a swap. */
    public static volatile boolean suppressSwap = false;

    // Registered at client init.
    private static ConfigHolder<GridMenuConfig> holder;

    private GridMenu() {}

    /** Register the config; invoked from the client-init entrypoint. */
    public static void init() {
        holder = AutoConfig.register(GridMenuConfig.class, GsonConfigSerializer::new);
    }

    public static GridMenuConfig config() {
        // Before init, each call returns a fresh default config, so edits to it are lost and never
        // saved.
        return holder == null ? new GridMenuConfig() : holder.getConfig();
    }

    public static void saveConfig() {
        if (holder != null) holder.save();
    }

    public static boolean replaceModsScreen() {
        // Reads false before init, even though the config default is true.
        return holder != null && holder.getConfig().replaceModsScreen;
    }

    public static boolean preferGridView() {
        return holder != null && holder.getConfig().preferGridView;
    }

    /** Privacy lock: locking moves the hidden mods into the lock list, unlocking restores them as hidden. */
    public static void togglePrivacyLock() {
        // Sets are merged with addAll, so an id already in the target set appears once. Each
        // toggle is saved immediately.
        GridMenuConfig c = config();
        if (c.privacyLock) {
            c.hiddenMods.addAll(c.lockedHidden);
            c.lockedHidden.clear();
            c.privacyLock = false;
        } else {
            c.lockedHidden.addAll(c.hiddenMods);
            c.hiddenMods.clear();
            c.privacyLock = true;
        }
        saveConfig();
    }

    /** True if the lock is on and the mod is in the lock list. */
    public static boolean isLockedHidden(String id) {
        GridMenuConfig c = config();
        return c.privacyLock && c.lockedHidden.contains(id);
    }

    /** Navigate to a screen, trying setScreenAndShow first and then setScreen. */
    public static void openScreen(Minecraft mc, Screen s) {
        // Tries the names in order; only a missing name falls through to the next. An exception
        // thrown inside the invoked method, or neither name existing, is thrown to the caller.
        for (String name : new String[] {"setScreenAndShow", "setScreen"}) {
            try {
                mc.getClass().getMethod(name, Screen.class).invoke(mc, s);
                return;
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not open " + s, e);
            }
        }
        throw new IllegalStateException("No setScreenAndShow or setScreen on " + mc.getClass());
    }
}
