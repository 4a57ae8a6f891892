/*
 * Binds CreateActivity's banner ad container from the inflated layout. unbind nulls that field and
 * the target, and a second unbind throws IllegalStateException because target is already null.
 */
package net.garrania.vpnfinder.presentation.create;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class CreateActivity_ViewBinding implements Unbinder {
  private CreateActivity target;

  public CreateActivity_ViewBinding(CreateActivity target, View source) {
    this.target = target;

    target.createBannerAdContainer = Utils.findRequiredViewAsType(source, R.id.createBannerAdContainer, "field 'createBannerAdContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.createBannerAdContainer = null;
  }
}
