/*
 * Records the app's files directory and locates the server list file inside it.
 */
package net.garrania.vpnfinder.data.prefs;

import java.io.File;

public class AppStorage {

	private static File filesDir;

	public static void setFilesDir(File filesDir) {
		AppStorage.filesDir = filesDir;
		// The path is also saved in preferences. getFilesDir reads it back from there, not from
		// the static field.
		Preferences.getPrefs().edit().putString("FILES_DIR", AppStorage.filesDir.getAbsolutePath()).commit();
	}

	public static File getFilesDir() {
		String res = Preferences.getPrefs().getString("FILES_DIR", null);

		// Returns null until a path has been stored.
		return res == null ? null : new File(res);
	}

	public static File getServerListFile() {
		return new File(getFilesDir() + File.separator + "serverlist.serv");
	}
}
