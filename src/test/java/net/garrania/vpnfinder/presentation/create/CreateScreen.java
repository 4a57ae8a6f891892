/*
 * Drives CreateActivity under Robolectric the way the home list and a user would. server finds a
 * stored Server by name, link picks one of its link URLs by position, open starts the activity
 * with both as intent extras, and create fills the fields, solves any captcha through answer, taps
 * create and returns the new reply. Tests call these in that order: server and link first, then
 * open, then create on the activity it returns; text and type are the view accessors the others
 * share.
 */
package net.garrania.vpnfinder.presentation.create;

import static net.garrania.vpnfinder.Screen.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.garrania.vpnfinder.R;
import net.garrania.vpnfinder.Screen;
import net.garrania.vpnfinder.data.prefs.AppStorage;
import net.garrania.vpnfinder.domain.server.Server;
import net.garrania.vpnfinder.domain.server.ServerService;
import net.garrania.vpnfinder.standin.CaptchaReader;

/** Test helper: opens a server's create form as a row button does and fills it as a user would. */
public class CreateScreen {

    /**
     * Reloads the whole stored list through ServerService on every call and returns the first
     * server whose name matches exactly. A read failure, or a name that is absent, fails the test
     * with an AssertionError rather than returning null.
     */
    public static Server server(String name) {
        try {
            for (Server s : new ServerService().loadFromStorage(AppStorage.getServerListFile())) {
                if (s.getName().equals(name)) return s;
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no server " + name);
    }

    /**
     * The index follows the iteration order of the links map's key set, so index 1 is the second
     * key; a server with one link throws IndexOutOfBoundsException for it.
     */
    public static String link(Server server, int index) {
        return new ArrayList<>(server.getLinks().keySet()).get(index);
    }

    /** Opens the form for the server's link and waits for its page data or its error panel. */
    public static CreateActivity open(Server server, String link) {
        // These extra keys are the ones HomeTest reads from the intent a row button starts, so the
        // form gets the same input it would get from the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateActivity.class)
                .putExtra("server_object", server).putExtra("serverUrl", link);
        Screen.resetClickDebounce();
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class, intent).setup().visible().get();
        // Web-only servers are not waited on. For the rest, the wait ends on a non-empty title
        // (the page data arrived) or on a visible error panel, so open returns after either
        // outcome.
        if (!server.isWebOnly()) {
            waitFor(() -> text(activity, R.id.createTitleTxt).length() > 0
                    || activity.findViewById(R.id.createWebErrorView).getVisibility() == View.VISIBLE);
        }
        return activity;
    }

    public static String text(CreateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(CreateActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The captcha's answer, read off its image(s) and the operator between them. */
    public static String answer(CreateActivity activity) {
        String first = CaptchaReader.read((ImageView) activity.findViewById(R.id.captchaFrontImg));
        // With the back image hidden, the captcha is only the front image's digits, returned as
        // read.
        if (activity.findViewById(R.id.captchaBackImg).getVisibility() != View.VISIBLE) return first;
        // With two images, both are parsed as integers and combined by the operator text; parseInt
        // throws if a read yields anything but digits.
        int a = Integer.parseInt(first);
        int b = Integer.parseInt(CaptchaReader.read((ImageView) activity.findViewById(R.id.captchaBackImg)));
        String op = text(activity, R.id.captchaOperatorTxt);
        // Any operator other than "+" or "-" is treated as multiplication. For example, front 12,
        // operator "-" and back 5 give "7".
        return String.valueOf(op.equals("+") ? a + b : op.equals("-") ? a - b : a * b);
    }

    /** Fills the form (the captcha too when it shows), taps create and returns the answer shown. */
    public static String create(CreateActivity activity, String username, String password) {
        type(activity, R.id.usernameField, username);
        type(activity, R.id.passwordField, password);
        // The captcha is typed only when its field is shown.
        if (activity.findViewById(R.id.captchaField).getVisibility() == View.VISIBLE) {
            type(activity, R.id.captchaField, answer(activity));
        }
        // The reply text is captured before the tap so the wait can detect a change. A reply
        // identical to the previous text would never end the wait.
        String before = text(activity, R.id.createRespTxt);
        activity.findViewById(R.id.createBtn).performClick();
        waitFor(() -> !text(activity, R.id.createRespTxt).equals(before));
        return text(activity, R.id.createRespTxt);
    }
}
