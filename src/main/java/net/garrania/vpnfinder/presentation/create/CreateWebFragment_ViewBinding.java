/*
 * Connects CreateWebFragment to its layout. The constructor finds and casts each required view
 * into the fragment's fields and attaches click handlers; unbind clears the fields and listeners
 * again. The refresh button carries two listeners: a click that calls createWebRefreshNav, and a
 * long click whose boolean result decides whether the long press is consumed.
 */
package net.garrania.vpnfinder.presentation.create;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreateWebFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between the constructor and unbind; unbind uses it to detect a second call.
   */
  private CreateWebFragment target;

  private View createWebRefreshNavView;

  private View createOpenBrowserNavView;

  private View createWebInfoNavView;

  public CreateWebFragment_ViewBinding(final CreateWebFragment target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type makes the lookup fail with the quoted description, which
    // names the field and methods bound to that view.
    target.createWebView = Utils.findRequiredViewAsType(source, R.id.createWebView, "field 'createWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.createWebRefreshNav, "field 'createWebRefreshNav', method 'createWebRefreshNav', and method 'createWebRefreshNavLongClick'");
    target.createWebRefreshNav = Utils.castView(view, R.id.createWebRefreshNav, "field 'createWebRefreshNav'", ImageButton.class);
    createWebRefreshNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createWebRefreshNav();
      }
    });
    // Not debounced, unlike the click listeners. The fragment method returns true, so the long
    // press is consumed and no click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.createWebRefreshNavLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.createOpenBrowserNav, "field 'createOpenBrowserNav' and method 'createOpenBrowserNav'");
    target.createOpenBrowserNav = Utils.castView(view, R.id.createOpenBrowserNav, "field 'createOpenBrowserNav'", ImageButton.class);
    createOpenBrowserNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createOpenBrowserNav();
      }
    });
    view = Utils.findRequiredView(source, R.id.createWebInfoNav, "field 'createWebInfoNav' and method 'createWebInfoNav'");
    target.createWebInfoNav = Utils.castView(view, R.id.createWebInfoNav, "field 'createWebInfoNav'", ImageButton.class);
    createWebInfoNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createWebInfoNav();
      }
    });
    target.createWebProgressBar = Utils.findRequiredViewAsType(source, R.id.createWebProgressBar, "field 'createWebProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CreateWebFragment target = this.target;
    // Guards against a second unbind, which would otherwise call methods on views already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createWebView = null;
    target.createWebRefreshNav = null;
    target.createOpenBrowserNav = null;
    target.createWebInfoNav = null;
    target.createWebProgressBar = null;

    // The long-click listener is cleared as well as the click one, since both hold the fragment.
    createWebRefreshNavView.setOnClickListener(null);
    createWebRefreshNavView.setOnLongClickListener(null);
    createWebRefreshNavView = null;
    createOpenBrowserNavView.setOnClickListener(null);
    createOpenBrowserNavView = null;
    createWebInfoNavView.setOnClickListener(null);
    createWebInfoNavView = null;
  }
}
