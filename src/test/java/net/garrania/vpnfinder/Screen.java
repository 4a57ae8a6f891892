package net.garrania.vpnfinder;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import net.garrania.vpnfinder.presentation.MainActivity;
import net.garrania.vpnfinder.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: lets the app's background work finish and reads what a screen shows. */
public class Screen {

    /** Runs the main looper until the condition holds (RxJava's io threads post back to it). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Points this JVM at the stand-in sites of stubs/sites, started once per JVM: the default
     * SSL context keeps the first trust store it reads.
     */
    public static synchronized void useStandIn() {
        if (System.getProperty("standin.port") != null) return;
        try {
            StandIn standIn = StandIn.start();
            StandIn.useFromThisJvm(standIn);
            System.setProperty("standin.port", String.valueOf(standIn.port()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the launcher does and waits until the home list (or its message) shows. */
    public static MainActivity startMain() {
        resetClickDebounce();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitFor(() -> activity.findViewById(R.id.homeMessageTxt) != null
                && (activity.findViewById(R.id.homeMessageTxt).getVisibility() == View.VISIBLE
                || ((RecyclerView) activity.findViewById(R.id.serverRecycler)).getAdapter() != null));
        return activity;
    }

    /**
     * ButterKnife drops clicks until a runnable it posted runs; a test that ends before it runs
     * leaves its static flag off for the next test, whose looper starts empty.
     */
    public static void resetClickDebounce() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the entry with this title in the popup menu that is showing. */
    public static void clickMenu(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(popup.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                list.performItemClick(list.getChildAt(i), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the newest dialog (title and message), or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        return texts(dialog.getWindow().getDecorView()).trim();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All texts shown under the view, one per line, in tree order. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            out.append("[spinner ").append(spinnerItems(spinner)).append(" selected: ")
                    .append(spinner.getSelectedItem()).append("]\n");
        } else if (view instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) view;
            RecyclerView.Adapter adapter = recycler.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.append("-- row ").append(i + 1).append('\n').append(texts(holder.itemView));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static String spinnerItems(Spinner spinner) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
        }
        return items.toString();
    }
}
