/*
 * Sets up shared app state when the process starts: the network client, the preference store and
 * the files directory. It then copies the bundled server list into that directory on first run.
 */
package net.garrania.vpnfinder;

import android.app.Application;
import android.preference.PreferenceManager;

import java.io.IOException;

import net.garrania.vpnfinder.data.file.StreamUtils;
import net.garrania.vpnfinder.data.network.NetworkClient;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.data.prefs.Preferences;

public class VPNFinder extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		NetworkClient.initialize(this);
		// Preferences must be set before AppStorage.setFilesDir, because that method writes the
		// directory path through them.
		Preferences.setPrefs(PreferenceManager.getDefaultSharedPreferences(this));
		AppStorage.setFilesDir(getFilesDir());
		copyServerList();
	}

	private void copyServerList() {
		// The copy runs only when the file is absent, so a list already on disk is kept.
		if (!AppStorage.getServerListFile().exists()) {
			try {
				StreamUtils.saveToFile(getResources().openRawResource(R.raw.serverlist), getFilesDir(), "serverlist.serv");
			} catch (IOException e) {
				e.printStackTrace();
				// A partial copy is removed, so the next start copies the list again.
				AppStorage.getServerListFile().delete();
			}
		}
	}
}
