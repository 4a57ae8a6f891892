/*
 * Wires HomeFragment's @BindView and @OnClick members to the fragment layout. The constructor
 * looks up every required view by id, casts it to the field's type, and attaches click listeners
 * to the refresh and more buttons that call the fragment's handler methods. Those two views are
 * also kept here, so unbind can remove their listeners after setting the fragment's fields to
 * null.
 */
package net.garrania.vpnfinder.presentation.home;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * The clicked views are held here, apart from the fragment's fields, so unbind can still reach
   * them after those fields are nulled.
   */
  private View homeRefreshNavView;

  private View homeMoreNavView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.homeToolbar = Utils.findRequiredViewAsType(source, R.id.homeToolbar, "field 'homeToolbar'", Toolbar.class);
    target.toolbarTitleTxt = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTxt, "field 'toolbarTitleTxt'", TextView.class);
    // The lookup fails with an exception naming the field and the method if the layout lacks this
    // id.
    view = Utils.findRequiredView(source, R.id.homeRefreshNav, "field 'homeRefreshNav' and method 'homeRefreshNav'");
    target.homeRefreshNav = Utils.castView(view, R.id.homeRefreshNav, "field 'homeRefreshNav'", ImageButton.class);
    homeRefreshNavView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap runs the refresh once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.homeRefreshNav();
      }
    });
    view = Utils.findRequiredView(source, R.id.homeMoreNav, "field 'homeMoreNav' and method 'homeMoreNav'");
    target.homeMoreNav = Utils.castView(view, R.id.homeMoreNav, "field 'homeMoreNav'", ImageButton.class);
    homeMoreNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam casts the clicked view to ImageButton to match the handler's parameter, and
        // fails with a message naming the method if the view is not one.
        target.homeMoreNav(Utils.castParam(v, "doClick", 0, "homeMoreNav", 0, ImageButton.class));
      }
    });
    target.serverRecycler = Utils.findRequiredViewAsType(source, R.id.serverRecycler, "field 'serverRecycler'", RecyclerView.class);
    target.providerSpinner = Utils.findRequiredViewAsType(source, R.id.providerSpinner, "field 'providerSpinner'", Spinner.class);
    target.countrySpinner = Utils.findRequiredViewAsType(source, R.id.countrySpinner, "field 'countrySpinner'", Spinner.class);
    target.actDaySpinner = Utils.findRequiredViewAsType(source, R.id.actDaySpinner, "field 'actDaySpinner'", Spinner.class);
    target.vpnTypeSpinner = Utils.findRequiredViewAsType(source, R.id.vpnTypeSpinner, "field 'vpnTypeSpinner'", Spinner.class);
    target.homeMessageTxt = Utils.findRequiredViewAsType(source, R.id.homeMessageTxt, "field 'homeMessageTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Unbinding twice throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeToolbar = null;
    target.toolbarTitleTxt = null;
    target.homeRefreshNav = null;
    target.homeMoreNav = null;
    target.serverRecycler = null;
    target.providerSpinner = null;
    target.countrySpinner = null;
    target.actDaySpinner = null;
    target.vpnTypeSpinner = null;
    target.homeMessageTxt = null;

    // The listeners are removed so these views no longer call into the fragment.
    homeRefreshNavView.setOnClickListener(null);
    homeRefreshNavView = null;
    homeMoreNavView.setOnClickListener(null);
    homeMoreNavView = null;
  }
}
