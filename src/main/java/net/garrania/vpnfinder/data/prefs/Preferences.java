/*
 * Holds one process-wide SharedPreferences instance that the settings classes read through
 * getPrefs. It is null until setPrefs runs.
 */
package net.garrania.vpnfinder.data.prefs;

import android.content.SharedPreferences;

public class Preferences {

    private static SharedPreferences prefs;

    public static void setPrefs(SharedPreferences prefs) {
        Preferences.prefs = prefs;
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }
}
