/*
 * Fills the four view fields of PingTestActivity from a view tree and clears them again on unbind.
 * The ids used here must match the ids on the activity's fields.
 */
package com.brarero.otdr.module.ping;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

public class PingTestActivity_ViewBinding implements Unbinder {
  private PingTestActivity target;

  @UiThread
  public PingTestActivity_ViewBinding(PingTestActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PingTestActivity_ViewBinding(PingTestActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type; the quoted text
    // names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etData = Utils.findRequiredViewAsType(source, com.brarero.fho3000.R.id.etData, "field 'etData'", EditText.class);
    target.ipaddress = Utils.findRequiredViewAsType(source, com.brarero.fho3000.R.id.ipaddress, "field 'ipaddress'", EditText.class);
    target.btStart = Utils.findRequiredViewAsType(source, R.id.bt_start, "field 'btStart'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PingTestActivity target = this.target;
    // Clearing target first makes a second unbind fail with this exception instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's fields so it no longer holds references to the views.
    target.toolbar = null;
    target.etData = null;
    target.ipaddress = null;
    target.btStart = null;
  }
}
