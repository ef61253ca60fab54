/*
 * Binds the three text views and two buttons of CWDMPowerActivity by id under a root view, and
 * sets them back to null on unbind so the binding no longer fills the activity's fields.
 */
package com.brarero.otdr.module.cwdm;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

public class CWDMPowerActivity_ViewBinding implements Unbinder {
  private CWDMPowerActivity target;

  @UiThread
  public CWDMPowerActivity_ViewBinding(CWDMPowerActivity target) {
    // Uses the window's decor view as the root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CWDMPowerActivity_ViewBinding(CWDMPowerActivity target, View source) {
    this.target = target;

    // Each lookup throws when the id is absent or the view is not of the requested type, and names
    // the field in the message.
    target.tvWavelength = Utils.findRequiredViewAsType(source, R.id.tv_wavelength, "field 'tvWavelength'", TextView.class);
    target.tvPower = Utils.findRequiredViewAsType(source, R.id.tv_power, "field 'tvPower'", TextView.class);
    target.tvRef = Utils.findRequiredViewAsType(source, R.id.tv_ref, "field 'tvRef'", TextView.class);
    target.btnPer = Utils.findRequiredViewAsType(source, R.id.btn_per, "field 'btnPer'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btnNext'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CWDMPowerActivity target = this.target;
    // Unbinding a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWavelength = null;
    target.tvPower = null;
    target.tvRef = null;
    target.btnPer = null;
    target.btnNext = null;
  }
}
