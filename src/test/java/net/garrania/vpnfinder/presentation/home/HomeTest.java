/*
 * Tests MainActivity's server list on the bundled servers, without calling Screen.useStandIn. The
 * tests cover spinner contents, row text, filters saved in FilterSettings and reapplied on
 * restart, reuse of Rx io threads, and row buttons opening CreateActivity. list and row are the
 * shared lookups: row scrolls first so RecyclerView lays out the wanted position before it is
 * read.
 */
package net.garrania.vpnfinder.presentation.home;

import static net.garrania.vpnfinder.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.data.prefs.FilterSettings;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.domain.server.ServerService;
import net.garrania.vpnfinder.presentation.MainActivity;
import net.garrania.vpnfinder.presentation.create.CreateActivity;

/** J2 server list, J3 filters and J5 opening a server, on the bundled list. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.serverRecycler);
    }

    private static View row(RecyclerView list, int position) {
        // RecyclerView only creates views for rows near the screen, so the test scrolls and then
        // waits until the layout manager has a view at that position.
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void showsBundledServersWithSpinners() {
        MainActivity activity = Screen.startMain();

        assertEquals("All, FastSSH, MyTunneling, SSHUDP, ServerVPN, GoodSSH, JetSSH, VPNJantit, VPNUDP",
                Screen.spinnerItems((Spinner) activity.findViewById(R.id.providerSpinner)));
        assertEquals("All, 7, 30, 3, 5", Screen.spinnerItems((Spinner) activity.findViewById(R.id.actDaySpinner)));
        assertEquals("All, Softether, SSH, OpenVPN, PPTP", Screen.spinnerItems((Spinner) activity.findViewById(R.id.vpnTypeSpinner)));
        assertTrue(Screen.spinnerItems((Spinner) activity.findViewById(R.id.countrySpinner)).startsWith("All, Singapore, Germany"));
        // The bundled list yields 14 rows, and the same total is toasted at start.
        assertEquals(14, list(activity).getAdapter().getItemCount());
        assertEquals("Total: 14", ShadowToast.getTextOfLatestToast());

        // Screen.texts joins every row's texts under a "-- row N" header, which the checks below
        // match against.
        String rows = Screen.texts(list(activity));
        assertTrue(rows, rows.startsWith("-- row 1\nSoftether Singapore 1\n\nIP: 203.0.113.11\n"));
        assertTrue(rows, rows.contains("SSH Indonesia 1\n\nIP: 203.0.113.21\nPort: 22, 443\n7 Days\n30 Days\n"));
        assertTrue(rows, rows.contains("PPTP Thailand 2\nWeb only\n"));
        // Splitting on the phrase and subtracting one counts its occurrences: one occurrence gives
        // two pieces, hence 1.
        assertEquals(1, rows.split("Web only").length - 1);
    }

    @Test
    public void aServerWithThreeLinksShowsItsFirstTwo() throws IOException {
        // Gson reads this single-quoted JSON. The server has three links, but only the first two
        // show on its row.
        Server three = new Gson().fromJson("{name:'t',hostName:'JetSSH',country:'Japan',type:'SSH',detail:{},"
                + "links:{'u1':'3-SSH','u2':'7-SSH','u3':'30-SSH'}}", Server.class);
        // Replaces the stored list, so the started activity shows just this server.
        new ServerService().saveToStorage(AppStorage.getServerListFile(), new ArrayList<>(Arrays.asList(three)));
        MainActivity activity = Screen.startMain();
        assertEquals("-- row 1\nt\n3 Days\n7 Days\n", Screen.texts(list(activity)));
    }

    @Test
    public void savedFiltersApplyAtStartAndNoMatchShowsMessage() {
        // The country filter is saved before start and must be applied on launch, leaving 2 rows.
        // Adding a provider filter on top of it leaves none, which shows the message.
        FilterSettings.setCountryFilter("Japan");
        MainActivity activity = Screen.startMain();
        assertEquals("Japan", ((Spinner) activity.findViewById(R.id.countrySpinner)).getSelectedItem());
        assertEquals(2, list(activity).getAdapter().getItemCount());

        FilterSettings.setProviderFilter("FastSSH");
        activity = Screen.startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeMessageTxt).getVisibility());
        assertEquals("No server found based on the filter", Screen.text(activity.getWindow().getDecorView(), R.id.homeMessageTxt));
    }

    @Test
    public void choosingAFilterSavesItAndFiltersAgain() {
        MainActivity activity = Screen.startMain();
        Spinner types = (Spinner) activity.findViewById(R.id.vpnTypeSpinner);
        // Index 4 in "All, Softether, SSH, OpenVPN, PPTP" is PPTP, which matches 2 servers.
        types.setSelection(4);
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals("PPTP", FilterSettings.getTypeFilter());

        MainActivity restarted = Screen.startMain();
        assertEquals("PPTP", ((Spinner) restarted.findViewById(R.id.vpnTypeSpinner)).getSelectedItem());
        assertEquals(2, list(restarted).getAdapter().getItemCount());
    }

    @Test
    public void filteringAgainAndAgainReusesTheBackgroundThreads() {
        MainActivity activity = Screen.startMain();
        Spinner types = (Spinner) activity.findViewById(R.id.vpnTypeSpinner);
        // Counts threads named RxIoScheduler before the loop, then alternates the filter six
        // times; fewer than 4 new threads must appear.
        long before = ioThreads();
        for (int i = 0; i < 6; i++) {
            types.setSelection(i % 2 == 0 ? 4 : 0);
            // Even passes select PPTP and expect 2 rows; odd passes select All and expect 14.
            int count = i % 2 == 0 ? 2 : 14;
            waitFor(() -> list(activity).getAdapter().getItemCount() == count);
        }
        assertTrue(ioThreads() - before < 4);
    }

    private static long ioThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("RxIoScheduler")).count();
    }

    @Test
    public void rowButtonsOpenTheServerForm() {
        MainActivity activity = Screen.startMain();
        RecyclerView list = list(activity);
        // Position 2 is the Indonesia SSH server, and its second button must carry its 30-day
        // link.
        row(list, 2).findViewById(R.id.serverBtn2).performClick();

        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), open.getComponent().getClassName());
        Server server = (Server) open.getSerializableExtra("server_object");
        assertEquals("SSH Indonesia 1", server.getName());
        assertEquals("30-SSH", server.getLinks().get(open.getStringExtra("serverUrl")));

        CreateActivity create = Robolectric.buildActivity(CreateActivity.class, open).setup().get();
        // A normal server gets the fragment tagged CREATE_NATIVE. Row 11's first button leads to
        // CREATE_WEB.
        assertTrue(create.getSupportFragmentManager().findFragmentByTag("CREATE_NATIVE") != null);

        row(list, 11).findViewById(R.id.serverBtn1).performClick();
        CreateActivity web = Robolectric.buildActivity(CreateActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(web.getSupportFragmentManager().findFragmentByTag("CREATE_WEB") != null);

        // An intent without the server extras must make the form toast that it has no URL.
        Robolectric.buildActivity(CreateActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class)).setup();
        assertEquals("Cannot detect the server url", ShadowToast.getTextOfLatestToast());
    }
}
