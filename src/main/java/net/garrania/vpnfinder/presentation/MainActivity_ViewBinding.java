/*
 * Fills MainActivity's mainBannerAdContainer from the source view and clears it on unbind; the
 * lookup throws if the id is missing or the view has another type, and a second unbind throws
 * IllegalStateException.
 */
package net.garrania.vpnfinder.presentation;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mainBannerAdContainer = Utils.findRequiredViewAsType(source, R.id.mainBannerAdContainer, "field 'mainBannerAdContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainBannerAdContainer = null;
  }
}
