/*
 * Connects a credit row's views to its CreditViewHolder. The constructor looks up the title text
 * and the icon image in the row view and stores them in the holder's fields. It also makes a title
 * tap call the holder's creditTitleTxt() through a debouncing listener. unbind() clears all of
 * this and can run only once.
 */
package net.garrania.vpnfinder.presentation.home.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreditAdapter$CreditViewHolder_ViewBinding implements Unbinder {

    /**
     * Becomes null after unbind(), so a second unbind() throws.
     */
    private CreditAdapter.CreditViewHolder target;

    private View creditTitleTxtView;

    public CreditAdapter$CreditViewHolder_ViewBinding(final CreditAdapter.CreditViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is missing from the row, and this text names the
        // field and the method in that error.
        view = Utils.findRequiredView(source, R.id.creditTitleTxt, "field 'creditTitleTxt' and method 'creditTitleTxt'");
        target.creditTitleTxt = Utils.castView(view, R.id.creditTitleTxt, "field 'creditTitleTxt'", TextView.class);
        // Kept so that unbind() can remove the click listener.
        creditTitleTxtView = view;
        // A debouncing listener so rapid repeated taps on the title do not each open the link.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.creditTitleTxt();
            }
        });
        target.creditIconImg = Utils.findRequiredViewAsType(source, R.id.creditIconImg, "field 'creditIconImg'", ImageView.class);
    }

    public void unbind() {
        CreditAdapter.CreditViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.creditTitleTxt = null;
        target.creditIconImg = null;

        // Detaches the listener so the row view stops holding a reference to the holder.
        creditTitleTxtView.setOnClickListener(null);
        creditTitleTxtView = null;

        this.target = null;
    }
}
