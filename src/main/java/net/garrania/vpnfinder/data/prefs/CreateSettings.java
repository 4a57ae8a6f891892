/*
 * Reads and writes create settings in the shared preferences: a server URL, a lock flag, a
 * username and a password. Each is stored under its own key with a synchronous commit.
 */
package net.garrania.vpnfinder.data.prefs;

public class CreateSettings {

	public static void setServerUrl(String serverUrl) {
		Preferences.getPrefs().edit().putString("create_serverurl", serverUrl).commit();
	}

	public static void setLockUserPass(boolean lockUserPass) {
		Preferences.getPrefs().edit().putBoolean("create_lockuserpass", lockUserPass).commit();
	}

	/**
	 * Defaults to false when the key was never written. The string getters default to null in the
	 * same way.
	 */
	public static boolean isLockUserPass() {
		return Preferences.getPrefs().getBoolean("create_lockuserpass", false);
	}

	public static void setUsername(String username) {
		Preferences.getPrefs().edit().putString("create_username", username).commit();
	}

	public static String getUsername() {
		return Preferences.getPrefs().getString("create_username", null);
	}

	public static void setPassword(String password) {
		Preferences.getPrefs().edit().putString("create_password", password).commit();
	}

	public static String getPassword() {
		return Preferences.getPrefs().getString("create_password", null);
	}
}
