/*
 * Resolves string resource ids through the PlayerApplication instance, which must exist first; an
 * unknown id makes Resources throw NotFoundException.
 */
package com.fenvitor.player.library.managers;

import com.fenvitor.player.library.PlayerApplication;

/**
 * The app's strings, from its resources.
 */
public class StringsManager {

    private static final StringsManager instance = new StringsManager();

    public static StringsManager getInstance() {
        return instance;
    }

    public String getString(int id) {
        return PlayerApplication.getInstance().getString(id);
    }
}
