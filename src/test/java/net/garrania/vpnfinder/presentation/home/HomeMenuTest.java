/*
 * Tests the home screen's overflow menu. Each test starts MainActivity through Screen, taps
 * homeMoreNav, picks an item by its title, then inspects the latest dialog or the intents that
 * were started. The about test checks the version, the credit list and its link intents. The
 * feedback test checks the chooser wrapping a mail intent, then makes unresolvable intents fail
 * and expects a toast instead.
 */
package net.garrania.vpnfinder.presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.presentation.MainActivity;

/** J13 and J14: the home menu's about dialog and feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @BeforeClass
    public static void useStandIn() {
        Screen.useStandIn();
    }

    @Test
    public void aboutShowsVersionCreditsAndOpensLinks() {
        MainActivity activity = Screen.startMain();
        activity.findViewById(R.id.homeMoreNav).performClick();
        Screen.clickMenu("About");

        Dialog about = ShadowDialog.getLatestDialog();
        RecyclerView credits = (RecyclerView) about.findViewById(R.id.creditRecycle);
        // Credit rows appear asynchronously, so the test waits for the first child before reading
        // any row.
        Screen.waitFor(() -> credits.getChildCount() > 0);
        assertEquals("Version 1.1.0", Screen.text(about.getWindow().getDecorView(), R.id.aboutVersionTxt));
        // The adapter's count covers every credit, including rows that are not laid out.
        assertEquals(8, credits.getAdapter().getItemCount());
        ImageView fastSshLogo = (ImageView) credits.getChildAt(0).findViewById(R.id.creditIconImg);
        // The first credit's logo arrives later and is waited for; the second row is asserted to
        // have no drawable at all.
        Screen.waitFor(() -> fastSshLogo.getDrawable() != null);
        assertNull(((ImageView) credits.getChildAt(1).findViewById(R.id.creditIconImg)).getDrawable());

        about.findViewById(R.id.aboutAppLogoWrapper).performClick();
        Intent logo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, logo.getAction());
        assertEquals("https://social.example/app-page/", logo.getDataString());

        credits.getChildAt(0).findViewById(R.id.creditTitleTxt).performClick();
        // The credit title's intent is read from the application's shadow, not the activity's as
        // for the logo.
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://www.fastssh.com", site.getDataString());
    }

    @Test
    public void feedbackOpensMailChooserOrToastsWithoutMailApp() {
        MainActivity activity = Screen.startMain();
        activity.findViewById(R.id.homeMoreNav).performClick();
        Screen.clickMenu("Feedback");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("developer@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("VPNFinder Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, Robolectric rejects starting an intent that no activity
        // resolves, which drives the menu into its no-mail-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Screen.waitFor(() -> true);
        activity.findViewById(R.id.homeMoreNav).performClick();
        Screen.clickMenu("Feedback");
        assertEquals("Cannot open email app try again later", Screen.lastToast());
    }
}
