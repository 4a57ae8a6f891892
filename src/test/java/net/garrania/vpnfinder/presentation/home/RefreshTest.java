/*
 * Tests the refresh button. The first test empties the stored list and sets a Japan filter, so the
 * message shows, then taps refresh and waits for 14 rows and the info dialog. The second points
 * both proxy ports at a closed port, expects an error dialog and finds the bundled list kept. The
 * third calls InfoScraper directly. Screen.useStandIn runs once before all three.
 */
package net.garrania.vpnfinder.presentation.home;

import static net.garrania.vpnfinder.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.data.prefs.FilterSettings;
import net.garrania.vpnfinder.data.scrape.InfoScraper;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.domain.server.ServerService;
import net.garrania.vpnfinder.presentation.MainActivity;

/** J4: the refresh button rewrites the stored list from the info page and the server API. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.serverRecycler);
    }

    @Test
    public void refreshRewritesTheListAndShowsTheMessage() throws Exception {
        ServerService service = new ServerService();
        // An empty stored list plus the Japan filter gives the no-server message before refresh
        // runs.
        service.saveToStorage(AppStorage.getServerListFile(), new ArrayList<Server>());
        FilterSettings.setCountryFilter("Japan");
        MainActivity activity = Screen.startMain();
        assertEquals("No server found based on the filter", Screen.text(activity.getWindow().getDecorView(), R.id.homeMessageTxt));

        activity.findViewById(R.id.homeRefreshNav).performClick();
        waitFor(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 14);
        // The dialog text is the info page's message followed by the button label.
        waitFor(() -> "14 free servers from 8 providers are listed.\nOk".equals(Screen.dialogText()));
        assertEquals(14, service.loadFromStorage(AppStorage.getServerListFile()).size());
        // Nine spinner entries: "All" plus the 8 providers named in the message.
        assertEquals(9, ((Spinner) activity.findViewById(R.id.providerSpinner)).getCount());
    }

    @Test
    public void unreachableSitesShowAnErrorAndKeepTheList() throws IOException {
        String http = System.getProperty("http.proxyPort");
        String https = System.getProperty("https.proxyPort");
        int closed;
        // Port 0 asks the operating system for a free port. Closing the socket leaves nothing
        // listening there, so connections through the proxy on that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            MainActivity activity = Screen.startMain();
            activity.findViewById(R.id.homeRefreshNav).performClick();
            waitFor(() -> Screen.dialogText() != null && Screen.dialogText().startsWith("Error\n"));
            // The list still has the 14 bundled rows, and the stored file still exists after the
            // failed refresh.
            assertEquals(14, list(activity).getAdapter().getItemCount());
            assertTrue(AppStorage.getServerListFile().exists());
        } finally {
            System.setProperty("http.proxyPort", http);
            System.setProperty("https.proxyPort", https);
        }
    }

    @Test
    public void infoScraperReadsEndpointAndMessage() throws IOException {
        // fetchInfo fills the values that the two getters then return.
        InfoScraper.fetchInfo();
        assertEquals("http://api.app-info.example/", InfoScraper.getEndpoint());
        assertEquals("14 free servers from 8 providers are listed.", InfoScraper.getMessage());
    }
}
