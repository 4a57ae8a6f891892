/*
 * Runs two tests against each provider row of providers(). The constructor resolves the row's
 * server by name and its link by index through CreateScreen. One test creates an account, then
 * checks the shown reply and the account that CreatedAccountRepository stored. The other creates
 * the same username twice and checks that the provider's own duplicate-name text reaches the form.
 * Screen.useStandIn runs once before any test in the class.
 */
package net.garrania.vpnfinder.presentation.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.domain.account.CreatedAccount;
import net.garrania.vpnfinder.domain.account.CreatedAccountRepository;
import net.garrania.vpnfinder.domain.server.Server;

/** J7 for each provider: page data, create and the parsed account, and its own error text. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Each run is labelled by server name and link index, so rows that share a server but use
     * different links stay distinct.
     */
    @Parameters(name = "{1} {2}")
    public static Collection<Object[]> providers() {
        // Columns: provider name as stored on the account, server name, link index, host expected
        // in the reply, and a fragment of that provider's duplicate-name message.
        return Arrays.asList(new Object[][] {
                {"SSHUDP", "SSH UDP Singapore 2", 0, "203.0.113.31", "already exists"},
                {"JetSSH", "SSH Netherlands 1", 0, "198.51.100.31", "already exists"},
                {"JetSSH", "SSH Netherlands 1", 1, "198.51.100.31", "already exists"},
                {"MyTunneling", "SSH Indonesia 1", 0, "203.0.113.21", "already exists"},
                {"MyTunneling", "SSH Indonesia 1", 1, "203.0.113.21", "already exists"},
                {"MyTunneling", "OpenVPN United States 1", 0, "203.0.113.22", "already exists"},
                {"MyTunneling", "OpenVPN United States 1", 1, "203.0.113.22", "already exists"},
                {"VPNJantit", "Softether Thailand 1", 0, "198.51.100.41", "is already used"},
                {"VPNJantit", "SSH Vietnam 1", 0, "198.51.100.42", "is already used"},
                {"GoodSSH", "SSH Japan 1", 1, "198.51.100.21", "has already been taken"},
                {"ServerVPN", "SSH Germany 1", 0, "198.51.100.11", "has already been taken"},
                {"FastSSH", "Softether Singapore 1", 0, "203.0.113.11", "is already taken"},
                {"VPNUDP", "OpenVPN UDP Singapore 1", 0, "192.0.2.11", "is already used"},
        });
    }

    private final String provider;
    private final Server server;
    private final String link;
    private final String host;
    private final String takenText;

    /**
     * JUnit builds a fresh instance for every test, so each test reads the stored list again; an
     * unknown server name fails here, before the test body runs.
     */
    public ProvidersTest(String provider, String serverName, int link, String host, String takenText) {
        this.provider = provider;
        this.server = CreateScreen.server(serverName);
        this.link = CreateScreen.link(server, link);
        this.host = host;
        this.takenText = takenText;
    }

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    private String days() {
        // A link value such as "7-SSH" splits on "-" to "7", the account's length in days.
        return server.getLinks().get(link).split("-")[0];
    }

    @Test
    public void pageDataThenCreateShowsAndStoresTheAccount() {
        CreateActivity activity = CreateScreen.open(server, link);
        assertTrue(CreateScreen.text(activity, R.id.createTitleTxt).contains(server.getCountry()));

        // The remainder keeps at most six digits, so names like user483921 differ between runs and
        // between tests.
        String user = "user" + System.nanoTime() % 1000000;
        String shown = CreateScreen.create(activity, user, "pass123");
        // The reply must begin with exactly these three lines in this order; the failure message
        // prints the whole reply.
        assertTrue(shown, shown.startsWith("Username: " + user + "\nPassword: pass123\nHost: " + host + "\n"));

        // The first stored account is read as the one just created.
        CreatedAccount stored = new CreatedAccountRepository(RuntimeEnvironment.getApplication()).findAll().get(0);
        assertEquals(provider, stored.getProvider());
        // The stored username and expiry are compared after trim, so surrounding whitespace in
        // them is ignored.
        assertEquals(user, stored.getUsername().trim());
        Calendar expiry = Calendar.getInstance();
        // Expected expiry is today plus the link's days, for example 30 days ahead for a "30-..."
        // link.
        expiry.add(Calendar.DAY_OF_MONTH, Integer.parseInt(days()));
        // One provider writes the expiry with slashes, the rest with dashes. The date is formatted
        // in Locale.US so the digits do not depend on the machine's locale.
        String pattern = provider.equals("VPNJantit") ? "yyyy/MM/dd" : "yyyy-MM-dd";
        assertEquals(new SimpleDateFormat(pattern, Locale.US).format(expiry.getTime()), stored.getExpired().trim());
        // Only for that provider's Softether server does the reply also carry port and hub lines.
        if (server.getType().equals("Softether") && provider.equals("VPNJantit")) {
            assertTrue(shown, shown.contains("\nPort: 443\nHub: VPN\n"));
        }
    }

    @Test
    public void providersOwnErrorTextReachesTheForm() {
        String user = "taken" + System.nanoTime() % 1000000;
        // The first create registers the name. The second opens a fresh form with the same name
        // and another password, so the provider rejects it.
        CreateScreen.create(CreateScreen.open(server, link), user, "pass123");

        String shown = CreateScreen.create(CreateScreen.open(server, link), user, "other");
        assertTrue(shown, shown.contains(user) && shown.contains(takenText));
        // Still one stored account: the rejected create must not add an entry.
        assertEquals(1, new CreatedAccountRepository(RuntimeEnvironment.getApplication()).findAll().size());
    }
}
