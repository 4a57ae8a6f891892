/*
 * Builds the launcher activity, waits for its first load to end and prints it, then runs each step
 * and prints again. run acts on the current activity according to the step's prefix. It then
 * switches to any activity the step started and pushes the old one onto back, and a back step
 * returns to that one once the current activity finishes. show prints the visible texts, the
 * latest toast, any open dialog and a PNG numbered by shot.
 */
package net.garrania.vpnfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import net.garrania.vpnfinder.presentation.MainActivity;

/**
 * The README's start command: starts the stand-in sites, then the app as a phone's launcher would
 * (the Application from the manifest, then the launcher activity), and prints what the screen
 * shows, with a PNG of it. -Dsteps="a;b;..." taps on from there, printing the screen after each:
 * click:<id>, menu:<title>, type:<id>=<text>, row:<n>:<id> (a view in list row n), back.
 * -Dsteps=@<file> takes the steps from the lines added to that file while it runs, until "quit".
 * It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /**
     * The activity that steps act on; every lookup and print goes through it.
     */
    private Activity activity;
    /**
     * Activities left behind by the ones they started, newest on top.
     */
    private final Deque<Activity> back = new ArrayDeque<>();
    /**
     * Numbers the pictures in call order, so screen-0.png is the start screen.
     */
    private int shot;

    @BeforeClass
    public static void startStandIns() {
        Screen.useStandIn();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        // The first load ends either in a shown message or in an adapter set on the list.
        Screen.waitFor(() -> activity.findViewById(R.id.homeMessageTxt).getVisibility() == View.VISIBLE
                || ((RecyclerView) activity.findViewById(R.id.serverRecycler)).getAdapter() != null);
        show("start");
        String steps = System.getProperty("steps", "");
        if (steps.startsWith("@")) {
            follow(Paths.get(steps.substring(1)));
            return;
        }
        // Splitting an empty string would give one empty step, so no steps run instead.
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            run(step.trim());
            show(step);
        }
    }

    /** Runs the lines that are added to the file, one step each, until a line "quit". */
    private void follow(Path file) throws Exception {
        System.out.println("[waiting for steps in " + file.toAbsolutePath() + "]");
        int done = 0;
        while (true) {
            // Rereads the file each pass; done counts the lines already run, so only new lines are
            // taken, and a missing file counts as empty.
            List<String> lines = Files.exists(file) ? Files.readAllLines(file) : new ArrayList<>();
            for (; done < lines.size(); done++) {
                String step = lines.get(done).trim();
                if (step.equals("quit")) return;
                if (step.isEmpty()) continue;
                try {
                    run(step);
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("[step failed] " + e);
                }
                show(step);
            }
            Thread.sleep(300);
        }
    }

    private void run(String step) {
        // Splits into at most three parts: row:2:title gives row, 2 and title.
        String[] parts = step.split(":", 3);
        if (parts[0].equals("click")) {
            view(activity.getWindow().getDecorView(), parts[1]).performClick();
        } else if (parts[0].equals("menu")) {
            Screen.clickMenu(parts[1]);
        } else if (parts[0].equals("type")) {
            // Only the first '=' splits, so the typed text may itself contain '='.
            String[] field = parts[1].split("=", 2);
            ((EditText) view(activity.getWindow().getDecorView(), field[0])).setText(field[1]);
        } else if (parts[0].equals("row")) {
            RecyclerView list = Screen.find(activity.getWindow().getDecorView(), RecyclerView.class);
            // Steps count rows from 1 and the list from 0, so row:1 is position 0.
            list.scrollToPosition(Integer.parseInt(parts[1]) - 1);
            // A condition that is already true idles the looper once, so the scroll lays the row
            // out before it is looked up.
            Screen.waitFor(() -> true);
            View row = list.getLayoutManager().findViewByPosition(Integer.parseInt(parts[1]) - 1);
            view(row, parts[2]).performClick();
        } else if (parts[0].equals("back")) {
            activity.onBackPressed();
            // The previous activity comes back only if this one is finishing; otherwise the step
            // stays on the current activity.
            if (activity.isFinishing() && !back.isEmpty()) activity = back.pop();
        }
        // Checked after every kind of step; an intent without a component is only printed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            back.push(activity);
            activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().visible().get();
        } else if (next != null) {
            System.out.println("(started " + next + ")");
        }
        // Gives background work three seconds of looper idling, well inside waitFor's limit.
        long settle = System.currentTimeMillis() + 3000;
        Screen.waitFor(() -> System.currentTimeMillis() > settle);
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private View view(View root, String idName) {
        // Turns the id name from the step into a resource id; an unknown name gives 0, which
        // matches no view.
        return root.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private void show(String step) throws Exception {
        System.out.println("===== " + step + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(Screen.texts(activity.getWindow().getDecorView()));
        // Reset after printing, so each toast is shown once, under the step that raised it.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        if (Screen.dialogText() != null) System.out.println("[dialog]\n" + Screen.dialogText());
        View root = activity.getWindow().getDecorView();
        File png = new File("target/screen-" + (shot++) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Drawing relies on the NATIVE graphics mode; where it still fails, the error is
            // printed and the run goes on.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[screen] " + png.getAbsolutePath());
        } catch (RuntimeException | LinkageError e) {
            System.out.println("[screen] no picture here: " + e);
        }
    }
}
