/*
 * Checks a cold start under Robolectric. The application object built from the manifest must
 * already have created the shared network client and the server list file before any screen opens.
 * MainActivity, once set up, must then hold HomeFragment in its main container. The banner ad
 * container must have no child views.
 */
package net.garrania.vpnfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.garrania.vpnfinder.data.network.NetworkClient;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.presentation.MainActivity;
import net.garrania.vpnfinder.presentation.home.HomeFragment;

/** J1: the Application from the manifest starts the app and MainActivity shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartShowsHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof VPNFinder);
        assertTrue(NetworkClient.getClient() != null);
        assertTrue(AppStorage.getServerListFile().exists());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks pending on the main looper so that fragment work queued during setup is
        // done before the container is looked up.
        ShadowLooper.idleMainLooper();

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(home instanceof HomeFragment);
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.mainBannerAdContainer)).getChildCount());
    }
}
