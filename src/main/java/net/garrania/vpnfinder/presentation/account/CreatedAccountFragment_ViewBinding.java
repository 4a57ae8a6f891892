/*
 * Assigns the fragment's recycler and toolbar title views from the source view and sets both back
 * to null on unbind. Each lookup throws when the id is missing or the view has another type.
 */
package net.garrania.vpnfinder.presentation.account;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreatedAccountFragment_ViewBinding implements Unbinder {
  private CreatedAccountFragment target;

  public CreatedAccountFragment_ViewBinding(CreatedAccountFragment target, View source) {
    this.target = target;

    target.createdAccountRecycler = Utils.findRequiredViewAsType(source, R.id.createdAccountRecycler, "field 'createdAccountRecycler'", RecyclerView.class);
    target.toolbarTitleTxt = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTxt, "field 'toolbarTitleTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    CreatedAccountFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createdAccountRecycler = null;
    target.toolbarTitleTxt = null;
  }
}
