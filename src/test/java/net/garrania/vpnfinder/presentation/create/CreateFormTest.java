/*
 * Drives CreateActivity, the account creation form, for one server link at a time. open looks up a
 * named server and one of its links through CreateScreen and starts the form. menu calls
 * Screen.resetClickDebounce, clicks the more button and picks an entry by its text. The tests
 * cover the page data each provider returns, the field checks and sending, leaving mid-request,
 * the username and password lock in CreateSettings, the config dialog, the form menu and the web
 * form's buttons and link handling.
 */
package net.garrania.vpnfinder.presentation.create;

import static net.garrania.vpnfinder.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.data.prefs.CreateSettings;
import net.garrania.vpnfinder.domain.account.CreatedAccountRepository;
import net.garrania.vpnfinder.domain.server.Server;

/** J6 page data, J7 form rules, J8 lock, J9 configs, J10 form menu and J11 web form. */
@RunWith(RobolectricTestRunner.class)
public class CreateFormTest {

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    /**
     * Passes link to CreateScreen.link to choose which of the server's links the form opens.
     */
    private static CreateActivity open(String serverName, int link) {
        Server server = CreateScreen.server(serverName);
        return CreateScreen.open(server, CreateScreen.link(server, link));
    }

    private static void menu(CreateActivity activity, String entry) {
        Screen.resetClickDebounce();
        activity.findViewById(R.id.createMoreBtn).performClick();
        Screen.clickMenu(entry);
    }

    @Test
    public void pageDataShowsTitleMessageAndCaptchas() {
        // This server's page carries a captcha, so the form shows the captcha image, an operator
        // of +, - or x, and the answer field.
        CreateActivity fastSsh = open("Softether Singapore 1", 0);
        assertEquals("Softether Singapore 1", CreateScreen.text(fastSsh, R.id.createTitleTxt));
        assertEquals(View.VISIBLE, fastSsh.findViewById(R.id.captchaBackImg).getVisibility());
        assertTrue("+-x".contains(CreateScreen.text(fastSsh, R.id.captchaOperatorTxt)));
        assertEquals(View.VISIBLE, fastSsh.findViewById(R.id.captchaField).getVisibility());

        CreateActivity myTunneling = open("SSH Indonesia 1", 0);
        // A page without a captcha puts its own message in the response text, longer than the
        // default Fill all fields, and hides the captcha field.
        assertTrue(CreateScreen.text(myTunneling, R.id.createRespTxt).length() > "Fill all fields".length());
        assertEquals(View.GONE, myTunneling.findViewById(R.id.captchaField).getVisibility());

        // No creator supports this link, so the form shows the web error view, and its button
        // opens the web form fragment tagged CREATE_WEB.
        Server unsupported = new Gson().fromJson("{name:'x',hostName:'Other',country:'Peru',type:'SSH',"
                + "links:{'http://www.othervpn.example/create':'7-SSH'}}", Server.class);
        CreateActivity other = CreateScreen.open(unsupported, "http://www.othervpn.example/create");
        assertEquals(View.VISIBLE, other.findViewById(R.id.createWebErrorView).getVisibility());
        assertEquals("Error loading link try web version ?", CreateScreen.text(other, R.id.createWebErrorTitleTxt));
        other.findViewById(R.id.createWebErrorBtn).performClick();
        waitFor(() -> other.getSupportFragmentManager().findFragmentByTag("CREATE_WEB") != null);
    }

    @Test
    public void formNeedsItsFieldsThenSendsFromTheKeyboardAndRunsTheCountdown() {
        CreateActivity activity = open("SSH Germany 1", 0);
        // With both fields empty, create only shows a toast asking for them.
        activity.findViewById(R.id.createBtn).performClick();
        assertEquals("Enter username and password", ShadowToast.getTextOfLatestToast());

        // The nanoTime suffix makes it unlikely that the username repeats between runs.
        CreateScreen.type(activity, R.id.usernameField, "imeuser" + System.nanoTime() % 100000);
        CreateScreen.type(activity, R.id.passwordField, "pw");
        ((EditText) activity.findViewById(R.id.passwordField)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> CreateScreen.text(activity, R.id.createRespTxt).startsWith("Username: imeuser"));
        // The latest dialog is the countdown started after success. The test waits for it to
        // close, and one stored account afterwards shows that the result was saved.
        ProgressDialog countdown = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !countdown.isShowing());
        assertEquals(1, new CreatedAccountRepository(RuntimeEnvironment.getApplication()).findAll().size());

        // On a captcha server, create still stops at a toast asking for the captcha once username
        // and password are set.
        CreateActivity captcha = open("OpenVPN UDP Singapore 1", 0);
        CreateScreen.type(captcha, R.id.usernameField, "u");
        CreateScreen.type(captcha, R.id.passwordField, "p");
        captcha.findViewById(R.id.createBtn).performClick();
        assertEquals("Enter the captcha", ShadowToast.getTextOfLatestToast());
        // An answer of 0 is sent from the keyboard, and the page's wrong-captcha text becomes the
        // response.
        CreateScreen.type(captcha, R.id.captchaField, "0");
        ((EditText) captcha.findViewById(R.id.captchaField)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> CreateScreen.text(captcha, R.id.createRespTxt).equals("Wrong captcha code."));
    }

    @Test
    public void leavingWhileCreatingCallsNothingBack() {
        Server server = CreateScreen.server("SSH Germany 1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class)
                .putExtra("server_object", server).putExtra("serverUrl", CreateScreen.link(server, 0));
        // Built through ActivityController rather than open, so the test can drive the lifecycle
        // itself.
        ActivityController<CreateActivity> form = Robolectric.buildActivity(CreateActivity.class, intent).setup();
        waitFor(() -> CreateScreen.text(form.get(), R.id.createTitleTxt).length() > 0);
        CreateScreen.type(form.get(), R.id.usernameField, "leaver" + System.nanoTime() % 100000);
        CreateScreen.type(form.get(), R.id.passwordField, "pw");
        TextView response = (TextView) form.get().findViewById(R.id.createRespTxt);
        String before = response.getText().toString();
        Screen.resetClickDebounce();
        form.get().findViewById(R.id.createBtn).performClick();
        // The form is destroyed straight after the click. Three seconds of wall time give the
        // request time to come back, and the response text must still be what it was.
        form.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(before, response.getText().toString());
    }

    @Test
    public void lockKeepsUsernameAndPasswordForTheNextForm() {
        CreateActivity first = open("SSH Japan 1", 0);
        CreateScreen.type(first, R.id.usernameField, "locked");
        CreateScreen.type(first, R.id.passwordField, "secret");
        // Locking sets the flag and switches the button to the closed-lock icon.
        first.findViewById(R.id.lockUserPassBtn).performClick();
        assertTrue(CreateSettings.isLockUserPass());
        assertEquals(R.drawable.ic_lock_white_18dp, shadowOf(((ImageButton) first.findViewById(R.id.lockUserPassBtn)).getDrawable()).getCreatedFromResId());

        CreateActivity next = open("SSH Germany 1", 0);
        // The next form opens with the locked values filled in. Typing a new password clears the
        // lock and brings back the open-lock icon.
        assertEquals("locked", CreateScreen.text(next, R.id.usernameField));
        assertEquals("secret", CreateScreen.text(next, R.id.passwordField));
        CreateScreen.type(next, R.id.passwordField, "changed");
        assertFalse(CreateSettings.isLockUserPass());
        assertEquals(R.drawable.ic_lock_open_18dp, shadowOf(((ImageButton) next.findViewById(R.id.lockUserPassBtn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void configDialogListsConfigsOrExplainsOrToasts() {
        CreateActivity jetSsh = open("SSH Netherlands 1", 0);
        // For this server the dialog lists configs, and clicking the first row starts a view
        // intent for a download on the provider's host.
        menu(jetSsh, "Config");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView configs = (RecyclerView) dialog.findViewById(R.id.configRecycle);
        waitFor(() -> configs.getAdapter() != null && configs.getChildCount() > 0);
        configs.getChildAt(0).performClick();
        Intent download = shadowOf(jetSsh).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().startsWith("http://www.jetssh.com/"));

        CreateActivity softether = open("Softether Thailand 1", 0);
        menu(softether, "Config");
        // For a Softether server the dialog explains instead of listing, and no toast is involved.
        assertTrue(Screen.dialogText().startsWith("There's no config available for softether/pptp account"));

        Server fastSsh = new Gson().fromJson("{name:'SSH Singapore',hostName:'FastSSH',country:'Singapore',type:'SSH',"
                + "links:{'https://www.fastssh.com/softether/create/sg1':'7-SSH'}}", Server.class);
        // A supported server with no configs gets only a toast. The toast may arrive after the
        // click returns, hence the waitFor.
        CreateActivity none = CreateScreen.open(fastSsh, "https://www.fastssh.com/softether/create/sg1");
        menu(none, "Config");
        waitFor(() -> "No config available, config list is either null/empty".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formMenuRefreshesPageDataAndOpensTheWebForm() {
        CreateActivity activity = open("OpenVPN UDP Japan 2", 0);
        // The captcha answer is recorded and the response is overwritten, so the refresh can be
        // seen to replace both: a different captcha and the default message return.
        String firstCaptcha = CreateScreen.answer(activity);
        ((TextView) activity.findViewById(R.id.createRespTxt)).setText("Wrong captcha code.");
        menu(activity, "Refresh");
        waitFor(() -> !CreateScreen.answer(activity).equals(firstCaptcha));
        assertEquals("Fill all fields", CreateScreen.text(activity, R.id.createRespTxt));

        // Open web version loads the server's link into the web view of the CREATE_WEB fragment.
        menu(activity, "Open web version");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CREATE_WEB") != null);
        WebView web = (WebView) activity.findViewById(R.id.createWebView);
        assertEquals("https://www.vpnudp.com/create/jp2", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webFormLoadsTheLinkAndKeepsItsHostInTheView() {
        // This server's form opens directly as the web form, loading its link at once.
        CreateActivity activity = open("PPTP Thailand 2", 0);
        WebView web = (WebView) activity.findViewById(R.id.createWebView);
        String url = "http://www.vpnjantit.com/create-free-account?server=th2&type=PPTP";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A click reloads the current page. A long click loads the original link again, even after
        // another page has been loaded.
        activity.findViewById(R.id.createWebRefreshNav).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        web.loadUrl("about:blank");
        activity.findViewById(R.id.createWebRefreshNav).performLongClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        Screen.resetClickDebounce();
        // Open in browser starts an outside activity with the form's link.
        activity.findViewById(R.id.createOpenBrowserNav).performClick();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());

        Screen.resetClickDebounce();
        activity.findViewById(R.id.createWebInfoNav).performClick();
        // The info dialog shows the server name, country, provider and link, one per line.
        assertEquals("PPTP Thailand 2\nThailand\nVPNJantit\n" + url, Screen.dialogText());

        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        CreateActivity other = open("OpenVPN UDP Japan 2", 0);
        menu(other, "Open web version");
        waitFor(() -> other.getSupportFragmentManager().findFragmentByTag("CREATE_WEB") != null);
        // These checks use the first form's web view after a second form has opened its own, so
        // the host kept is that of the first link. A link on that host is loaded in the view; a
        // link to another host starts exactly one outside activity. Both calls return true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vpnjantit.com/free"));
        assertEquals("http://www.vpnjantit.com/free", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/"));
        assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
