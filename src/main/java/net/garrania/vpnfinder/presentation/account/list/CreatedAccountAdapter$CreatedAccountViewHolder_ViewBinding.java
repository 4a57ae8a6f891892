/*
 * Binds a created-account row's three text views and its delete button from the row view, and
 * routes delete-button clicks to the holder's accountDeleteBtn method. The button is also kept in
 * accountDeleteBtnView so that unbind can remove the click listener. unbind clears every field and
 * throws IllegalStateException if called twice.
 */
package net.garrania.vpnfinder.presentation.account.list;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreatedAccountAdapter$CreatedAccountViewHolder_ViewBinding implements Unbinder {
  private CreatedAccountAdapter.CreatedAccountViewHolder target;

  private View accountDeleteBtnView;

  public CreatedAccountAdapter$CreatedAccountViewHolder_ViewBinding(final CreatedAccountAdapter.CreatedAccountViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.accountMainTxt = Utils.findRequiredViewAsType(source, R.id.accountMainTxt, "field 'accountMainTxt'", TextView.class);
    target.accountDateCreatedTxt = Utils.findRequiredViewAsType(source, R.id.accountDateCreatedTxt, "field 'accountDateCreatedTxt'", TextView.class);
    target.accountProviderTxt = Utils.findRequiredViewAsType(source, R.id.accountProviderTxt, "field 'accountProviderTxt'", TextView.class);
    // The plain View is looked up once and serves both the typed field and the click listener.
    view = Utils.findRequiredView(source, R.id.accountDeleteBtn, "field 'accountDeleteBtn' and method 'accountDeleteBtn'");
    // castView throws if this view is not an ImageButton.
    target.accountDeleteBtn = Utils.castView(view, R.id.accountDeleteBtn, "field 'accountDeleteBtn'", ImageButton.class);
    accountDeleteBtnView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after one another, so a quick
    // double tap calls accountDeleteBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.accountDeleteBtn();
      }
    });
  }

  @Override
  public void unbind() {
    CreatedAccountAdapter.CreatedAccountViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accountMainTxt = null;
    target.accountDateCreatedTxt = null;
    target.accountProviderTxt = null;
    target.accountDeleteBtn = null;

    accountDeleteBtnView.setOnClickListener(null);
    accountDeleteBtnView = null;
  }
}
