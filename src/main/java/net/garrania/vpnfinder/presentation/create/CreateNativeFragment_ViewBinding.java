/*
 * Connects CreateNativeFragment to its inflated layout. The constructor looks up each view by id,
 * casts it, stores it in the fragment's field and wires three buttons to fragment methods; unbind
 * undoes all of it. The binding keeps its own references to the three clickable views so unbind
 * can detach their listeners after the fragment's fields are nulled. unbind may be called only
 * once.
 */
package net.garrania.vpnfinder.presentation.create;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreateNativeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null means the bindings have already been
   * cleared.
   */
  private CreateNativeFragment target;

  private View lockUserPassBtnView;

  private View createMoreBtnView;

  private View createBtnView;

  public CreateNativeFragment_ViewBinding(final CreateNativeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing from source or
    // the view has another type, so every listed view must exist in the layout.
    target.createTitleTxt = Utils.findRequiredViewAsType(source, R.id.createTitleTxt, "field 'createTitleTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lockUserPassBtn, "field 'lockUserPassBtn' and method 'lockUserPassBtn'");
    target.lockUserPassBtn = Utils.castView(view, R.id.lockUserPassBtn, "field 'lockUserPassBtn'", ImageButton.class);
    lockUserPassBtnView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one it has just dispatched,
    // so a quick double tap calls the fragment method only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.lockUserPassBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.createMoreBtn, "field 'createMoreBtn' and method 'createMoreBtn'");
    target.createMoreBtn = Utils.castView(view, R.id.createMoreBtn, "field 'createMoreBtn'", ImageButton.class);
    createMoreBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // castParam passes the clicked view to the fragment method typed as ImageButton, failing
        // with a descriptive message if it is not one.
        target.createMoreBtn(Utils.castParam(v, "doClick", 0, "createMoreBtn", 0, ImageButton.class));
      }
    });
    target.usernameField = Utils.findRequiredViewAsType(source, R.id.usernameField, "field 'usernameField'", EditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.passwordField, "field 'passwordField'", EditText.class);
    target.captchaField = Utils.findRequiredViewAsType(source, R.id.captchaField, "field 'captchaField'", EditText.class);
    target.captchaFrontImg = Utils.findRequiredViewAsType(source, R.id.captchaFrontImg, "field 'captchaFrontImg'", ImageView.class);
    target.captchaBackImg = Utils.findRequiredViewAsType(source, R.id.captchaBackImg, "field 'captchaBackImg'", ImageView.class);
    target.captchaOperatorTxt = Utils.findRequiredViewAsType(source, R.id.captchaOperatorTxt, "field 'captchaOperatorTxt'", TextView.class);
    target.createRespTxt = Utils.findRequiredViewAsType(source, R.id.createRespTxt, "field 'createRespTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.createBtn, "field 'createBtn' and method 'createBtn'");
    target.createBtn = Utils.castView(view, R.id.createBtn, "field 'createBtn'", ImageButton.class);
    createBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.createBtn(Utils.castParam(v, "doClick", 0, "createBtn", 0, ImageButton.class));
      }
    });
    target.createProgressBar = Utils.findRequiredViewAsType(source, R.id.createProgressBar, "field 'createProgressBar'", ProgressBar.class);
    target.createWebErrorView = Utils.findRequiredViewAsType(source, R.id.createWebErrorView, "field 'createWebErrorView'", LinearLayout.class);
    target.createWebErrorTitleTxt = Utils.findRequiredViewAsType(source, R.id.createWebErrorTitleTxt, "field 'createWebErrorTitleTxt'", TextView.class);
    target.createWebErrorBtn = Utils.findRequiredViewAsType(source, R.id.createWebErrorBtn, "field 'createWebErrorBtn'", Button.class);
  }

  @Override
  public void unbind() {
    CreateNativeFragment target = this.target;
    // A second unbind is rejected with an exception, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references into the view tree so those views are no
    // longer held by the fragment.
    target.createTitleTxt = null;
    target.lockUserPassBtn = null;
    target.createMoreBtn = null;
    target.usernameField = null;
    target.passwordField = null;
    target.captchaField = null;
    target.captchaFrontImg = null;
    target.captchaBackImg = null;
    target.captchaOperatorTxt = null;
    target.createRespTxt = null;
    target.createBtn = null;
    target.createProgressBar = null;
    target.createWebErrorView = null;
    target.createWebErrorTitleTxt = null;
    target.createWebErrorBtn = null;

    // Listeners are removed through the binding's own saved views because the fragment fields were
    // just nulled. Each listener holds the fragment, so leaving one attached would keep the
    // fragment reachable from its view.
    lockUserPassBtnView.setOnClickListener(null);
    lockUserPassBtnView = null;
    createMoreBtnView.setOnClickListener(null);
    createMoreBtnView = null;
    createBtnView.setOnClickListener(null);
    createBtnView = null;
  }
}
