/*
 * Tests the rules behind the home list without a screen. ServerService.filterServer is given four
 * servers built from JSON and checked one filter at a time. ServerListPresenter.initialize runs
 * against a fake interactor that returns those servers and a RecordingView that stores each list
 * the presenter shows. The application's onCreate is rerun to check how it copies the bundled raw
 * server list to the storage file.
 */
package net.garrania.vpnfinder.domain.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.VPNFinder;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.presentation.home.HomeContract;
import net.garrania.vpnfinder.presentation.home.ServerListPresenter;

/** The rules the home list rests on: filtering, the spinner lists and the first-start copy. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    /**
     * Builds a Server through Gson's lenient parsing of single-quoted JSON, so its fields are set
     * the way a parsed list sets them. Links maps each link to a days-and-type value such as
     * 30-SSH.
     */
    private static Server server(String name, String provider, String country, String type, String links) {
        return new Gson().fromJson("{name:'" + name + "',hostName:'" + provider + "',country:'" + country
                + "',type:'" + type + "',links:{" + links + "}}", Server.class);
    }

    /**
     * Two providers, two countries and three types, with link values chosen so that the days
     * filters 3, 7 and 30 each keep a different set.
     */
    private final List<Server> servers = Arrays.asList(
            server("a", "JetSSH", "Japan", "SSH", "'u1':'3-SSH','u2':'30-SSH'"),
            server("b", "GoodSSH", "Japan", "OpenVPN", "'u3':'7-OpenVPN'"),
            server("c", "JetSSH", "Germany", "SSH", "'u4':'7-SSH','u5':'14-SSH','u6':'21-SSH'"),
            server("d", "GoodSSH", "Germany", "PPTP", "'u7':'30-PPTP'"));

    private String names(List<Server> list) {
        StringBuilder out = new StringBuilder();
        for (Server s : list) out.append(s.getName());
        return out.toString();
    }

    @Test
    public void filterMatchesEachFilterExactlyAndSkipsAll() {
        ServerService service = new ServerService();
        // Both All and null leave a filter unused. The filter arguments run in the order provider,
        // country, days, type.
        assertEquals("abcd", names(service.filterServer(servers, null, "All", null, "All")));
        assertEquals("ac", names(service.filterServer(servers, "JetSSH", null, null, null)));
        assertEquals("cd", names(service.filterServer(servers, null, "Germany", null, null)));
        assertEquals("d", names(service.filterServer(servers, "GoodSSH", "Germany", "All", "PPTP")));
        // Matching is case-sensitive, so lower-case germany matches neither Germany server.
        assertEquals("", names(service.filterServer(servers, null, "germany", null, null)));
    }

    @Test
    public void daysFilterMatchesTheLinkPrefixOfServersWithOneOrTwoLinks() {
        ServerService service = new ServerService();
        // With days 3, server a is kept but d is not, even though d's only value, 30-PPTP, also
        // begins with 3. Server c, which has three links, is kept for 3, 7 and 30 alike.
        assertEquals("acd", names(service.filterServer(servers, null, null, "30", null)));
        assertEquals("ac", names(service.filterServer(servers, null, null, "3", null)));
        assertEquals("bc", names(service.filterServer(servers, null, null, "7", null)));
        // A one-character link value keeps the server, whichever link comes first.
        assertEquals("e", names(service.filterServer(Arrays.asList(
                server("e", "JetSSH", "Japan", "SSH", "'u8':'7','u9':'30-SSH'")), null, null, "3", null)));
    }

    @Test
    public void initializeBuildsDistinctListsWithAllFirst() {
        List<List<String>> shown = new ArrayList<>();
        List<Server> listed = new ArrayList<>();
        HomeContract.HomeView view = new RecordingView(shown, listed);
        // Answers at once: loadServers hands back the four servers and filterServers returns its
        // input unchanged, so every list the presenter shows comes straight from them.
        HomeContract.HomeInteractor interactor = new HomeContract.HomeInteractor() {
            public void loadServers(LoadCallback callback) {
                callback.onLoadSuccess(servers);
            }

            public void filterServers(List<Server> all, String c, String p, String a, String t, FilterCallback callback) {
                callback.onFilterSuccess(all);
            }

            public void saveServers(File file, SaveCallback callback) {
            }
        };
        new ServerListPresenter(view, interactor).initialize();
        // Waits until showServers has delivered all four servers before reading the recorded
        // lists.
        Screen.waitFor(() -> listed.size() == 4);

        // Each list starts with All and keeps distinct values in first-seen order. For days, a
        // gives 3 and 30, b adds 7, and c adds 14 and 21 after its repeated 7. Index 0 to 3 follow
        // the order in which the presenter calls the view.
        assertEquals(Arrays.asList("All", "JetSSH", "GoodSSH"), shown.get(0));
        assertEquals(Arrays.asList("All", "Japan", "Germany"), shown.get(1));
        assertEquals(Arrays.asList("All", "3", "30", "7", "14", "21"), shown.get(2));
        assertEquals(Arrays.asList("All", "SSH", "OpenVPN", "PPTP"), shown.get(3));
    }

    @Test
    public void firstStartCopiesTheBundledListAndKeepsAnExistingFile() throws IOException {
        VPNFinder app = (VPNFinder) RuntimeEnvironment.getApplication();
        File file = AppStorage.getServerListFile();
        byte[] bundled;
        try (InputStream raw = app.getResources().openRawResource(R.raw.serverlist)) {
            bundled = raw.readAllBytes();
        }
        // The file written at startup must match the raw resource byte for byte.
        assertArrayEquals(bundled, Files.readAllBytes(file.toPath()));

        // With the file present, rerunning onCreate leaves the overwritten bytes in place. Only
        // once the file is deleted is the bundled copy written again.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        app.onCreate();
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));

        assertEquals(true, file.delete());
        app.onCreate();
        assertArrayEquals(bundled, Files.readAllBytes(file.toPath()));
    }

    /**
     * Keeps what the presenter shows: every spinner list is appended to shown in call order, and
     * servers go into listed. The other callbacks do nothing.
     */
    private static final class RecordingView implements HomeContract.HomeView {
        private final List<List<String>> shown;
        private final List<Server> listed;

        RecordingView(List<List<String>> shown, List<Server> listed) {
            this.shown = shown;
            this.listed = listed;
        }

        public void hideProgress() { }
        public void showProgress(String message) { }
        public void showDialog(String title, String message) { }
        public void showServers(List<Server> servers) { listed.addAll(servers); }
        public void showVpnTypes(List<String> types) { shown.add(types); }
        public void showActDays(List<String> days) { shown.add(days); }
        public void showProviders(List<String> providers) { shown.add(providers); }
        public void showCountries(List<String> countries) { shown.add(countries); }
        public void showError(String message) { }
    }
}
