/*
 * Binds nine views of an OTDRDetailsActivity layout to the activity's fields with Butterknife, and
 * clears them again. The one-argument constructor searches the activity's window decor view, while
 * the two-argument one searches any given root. Each lookup throws if the id is missing or the
 * view has the wrong type, and the message names the field. unbind works once: it drops the target
 * first, so a second call throws IllegalStateException instead of touching a released activity.
 */
package com.brarero.otdr.module.otdr;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;
import com.brarero.otdr.widget.OTDRDetailView;

public class OTDRDetailsActivity_ViewBinding implements Unbinder {
  private OTDRDetailsActivity target;

  @UiThread
  public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OTDRDetailsActivity_ViewBinding(OTDRDetailsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails fast, so a layout without otdr_result, or with a non-Button
    // under that id, stops construction here instead of leaving a null field.
    target.otdrResult = Utils.findRequiredViewAsType(source, R.id.otdr_result, "field 'otdrResult'", Button.class);
    target.otdrStart = Utils.findRequiredViewAsType(source, R.id.otdr_start, "field 'otdrStart'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.otdrAuto = Utils.findRequiredViewAsType(source, R.id.otdr_auto, "field 'otdrAuto'", Button.class);
    target.otdrEvent = Utils.findRequiredViewAsType(source, R.id.otdr_event, "field 'otdrEvent'", Button.class);
    target.btA = Utils.findRequiredViewAsType(source, R.id.bt_A, "field 'btA'", Button.class);
    target.btB = Utils.findRequiredViewAsType(source, R.id.bt_B, "field 'btB'", Button.class);
    target.llV = Utils.findRequiredViewAsType(source, R.id.ll_v, "field 'llV'", LinearLayout.class);
    target.odvView = Utils.findRequiredViewAsType(source, R.id.odv_view, "field 'odvView'", OTDRDetailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OTDRDetailsActivity target = this.target;
    // The check reads the local copy, so the test and the clearing below act on the same
    // reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released; activity code that reads them after unbind
    // sees null.
    target.otdrResult = null;
    target.otdrStart = null;
    target.btnSave = null;
    target.otdrAuto = null;
    target.otdrEvent = null;
    target.btA = null;
    target.btB = null;
    target.llV = null;
    target.odvView = null;
  }
}
