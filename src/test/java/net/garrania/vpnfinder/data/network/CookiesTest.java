/*
 * Exercises PersistentCookieStore in two ways: through the shared HTTP client, and directly. The
 * first test makes a request that should set a session cookie and checks that the cookie lands in
 * the cookieStore preferences. It then reruns the application's onCreate to act as a restart,
 * reads the cookie back through a fresh store and posts a form with it. The second test adds
 * cookies by hand to pin down domain-suffix and path-prefix matching, the dropping of expired
 * cookies and reloading from preferences.
 */
package net.garrania.vpnfinder.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.VPNFinder;

/** J15: provider cookies are kept in preferences and sent again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class CookiesTest {

    private static final URI CREATE = URI.create("https://www.fastssh.com/create-softether.php");

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    /**
     * Returns the response body as text. A non-null post turns the request into a form-encoded
     * POST; otherwise it is a GET. Try-with-resources closes the response once the body has been
     * read.
     */
    private static String fetch(String url, String post) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (post != null) request.post(okhttp3.RequestBody.create(
                okhttp3.MediaType.get("application/x-www-form-urlencoded"), post));
        try (Response response = NetworkClient.getClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void providerCookieSurvivesARestart() throws Exception {
        VPNFinder app = (VPNFinder) RuntimeEnvironment.getApplication();
        fetch("https://www.fastssh.com/softether/create/sg1", null);
        // The single response that sets a cookie must leave exactly one entry in the store's
        // preferences file.
        assertEquals(1, app.getSharedPreferences("cookieStore", Context.MODE_PRIVATE).getAll().size());

        // Running onCreate again acts as the restart, and the new store below has to read the
        // cookie from preferences rather than from memory.
        app.onCreate();
        List<HttpCookie> kept = new PersistentCookieStore(app).get(CREATE);
        assertEquals(1, kept.size());
        HttpCookie cookie = kept.get(0);
        assertEquals("fastssh_session", cookie.getName());
        assertEquals("www.fastssh.com", cookie.getDomain());
        assertEquals("/", cookie.getPath());
        // Accepts any max-age above 3500 and at most 3600 seconds, so the check does not hang on
        // the exact number kept after the reload.
        assertTrue(cookie.getMaxAge() > 3500 && cookie.getMaxAge() <= 3600);

        // The expected text is the page's answer to empty fields. If it differs, the assertion
        // message prints the whole body.
        String answer = fetch(CREATE.toString(), "username=&password=");
        assertTrue(answer, answer.contains("Please fill in username, password and captcha."));
    }

    @Test
    public void matchesDomainSuffixAndPathPrefixAndDropsExpired() {
        PersistentCookieStore store = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        HttpCookie session = new HttpCookie("s", "1");
        session.setDomain(".a.com");
        session.setPath("/app");
        store.add(URI.create("http://a.com/app"), session);
        HttpCookie old = new HttpCookie("old", "2");
        old.setDomain("a.com");
        old.setPath("/app");
        // A max-age of 0 marks the cookie as expired, so none of the lookups below return it, even
        // those on its own host and path.
        old.setMaxAge(0);
        store.add(URI.create("http://a.com/app"), old);

        // Domain .a.com matches both the subdomain b.a.com and the bare host, but not ba.com,
        // which only ends in the same letters. Path /app matches /app/page and /app itself, but
        // neither /apple nor /.
        assertEquals(1, store.get(URI.create("http://b.a.com/app/page")).size());
        assertEquals(1, store.get(URI.create("http://a.com/app")).size());
        assertEquals(0, store.get(URI.create("http://ba.com/app")).size());
        assertEquals(0, store.get(URI.create("http://a.com/apple")).size());
        assertEquals(0, store.get(URI.create("http://a.com/")).size());
        assertEquals("s", store.get(URI.create("http://a.com/app/x")).get(0).getName());

        // A second store over the same context finds the session cookie, so the cookie is read
        // back from preferences.
        PersistentCookieStore restarted = new PersistentCookieStore(RuntimeEnvironment.getApplication());
        assertEquals("1", restarted.get(URI.create("http://a.com/app/x")).get(0).getValue());
    }
}
