/*
 * Binds the four views that CWDMHistoryActivity marks with @BindView, looking each one up by id
 * under a root view, and sets them back to null on unbind.
 */
package com.brarero.otdr.module.cwdm;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brarero.otdr.R;

public class CWDMHistoryActivity_ViewBinding implements Unbinder {
  private CWDMHistoryActivity target;

  @UiThread
  public CWDMHistoryActivity_ViewBinding(CWDMHistoryActivity target) {
    // With no root given, lookups start from the window's decor view, so the layout must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CWDMHistoryActivity_ViewBinding(CWDMHistoryActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.lvItemList = Utils.findRequiredViewAsType(source, R.id.lv_itemList, "field 'lvItemList'", ListView.class);
    target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", ListView.class);
    target.tvBegin = Utils.findRequiredViewAsType(source, R.id.tv_begin, "field 'tvBegin'", TextView.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CWDMHistoryActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvItemList = null;
    target.lvList = null;
    target.tvBegin = null;
    target.tvEnd = null;
  }
}
