/*
 * Connects a server row's views to its ServerViewHolder. The constructor looks up the title, the
 * description, two buttons and the web-only label, and stores each one in the holder's fields.
 * Each button gets a debouncing listener that calls the holder's serverBtn1() or serverBtn2().
 * unbind() clears the fields and detaches both listeners. It can run only once, since a second
 * call throws IllegalStateException.
 */
package net.garrania.vpnfinder.presentation.home.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class ServerAdapter$ServerViewHolder_ViewBinding implements Unbinder {

    /**
     * Becomes null after unbind(); it is checked there to reject a second call.
     */
    private ServerAdapter.ServerViewHolder target;

    /**
     * The button views are kept so unbind() can remove their click listeners.
     */
    private View serverBtn1View;
    private View serverBtn2View;

    public ServerAdapter$ServerViewHolder_ViewBinding(final ServerAdapter.ServerViewHolder target, View source) {
        this.target = target;

        target.serverTitle = Utils.findRequiredViewAsType(source, R.id.serverTitle, "field 'serverTitle'", TextView.class);
        target.serverDescription = Utils.findRequiredViewAsType(source, R.id.serverDescription, "field 'serverDescription'", TextView.class);
        View view;
        // findRequiredView fails when the row has no view with this id; the text names the field
        // and the method for that error.
        view = Utils.findRequiredView(source, R.id.serverBtn1, "field 'serverBtn1' and method 'serverBtn1'");
        target.serverBtn1 = Utils.castView(view, R.id.serverBtn1, "field 'serverBtn1'", Button.class);
        serverBtn1View = view;
        // The debouncing listener stops quick double taps from starting the activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.serverBtn1();
            }
        });
        view = Utils.findRequiredView(source, R.id.serverBtn2, "field 'serverBtn2' and method 'serverBtn2'");
        target.serverBtn2 = Utils.castView(view, R.id.serverBtn2, "field 'serverBtn2'", Button.class);
        serverBtn2View = view;
        // Same wiring as the first button, calling serverBtn2() instead.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.serverBtn2();
            }
        });
        target.webOnlySign = Utils.findRequiredViewAsType(source, R.id.webOnlySign, "field 'webOnlySign'", TextView.class);
    }

    public void unbind() {
        ServerAdapter.ServerViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.serverTitle = null;
        target.serverDescription = null;
        target.serverBtn1 = null;
        target.serverBtn2 = null;
        target.webOnlySign = null;

        // Detaching the listeners stops the buttons from holding a reference to the holder after
        // unbinding.
        serverBtn1View.setOnClickListener(null);
        serverBtn1View = null;
        serverBtn2View.setOnClickListener(null);
        serverBtn2View = null;

        this.target = null;
    }
}
