/*
 * Fills the @BindView field of ConfigAdapter.ConfigViewHolder. The constructor finds the title
 * TextView in the row view and assigns it to the holder, and unbind sets it back to null.
 */
package net.garrania.vpnfinder.presentation.create.list;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.garrania.vpnfinder.R;

public class ConfigAdapter$ConfigViewHolder_ViewBinding implements Unbinder {
  private ConfigAdapter.ConfigViewHolder target;

  public ConfigAdapter$ConfigViewHolder_ViewBinding(ConfigAdapter.ConfigViewHolder target,
      View source) {
    this.target = target;

    target.configTitleTxt = Utils.findRequiredViewAsType(source, R.id.configTitleTxt, "field 'configTitleTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    ConfigAdapter.ConfigViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.configTitleTxt = null;
  }
}
