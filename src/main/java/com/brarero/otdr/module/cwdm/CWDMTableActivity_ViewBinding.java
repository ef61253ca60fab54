/*
 * Binds the CWDM table screen's list view and its begin and end text views into a
 * CWDMTableActivity's fields, and sets those fields back to null on unbind.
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

public class CWDMTableActivity_ViewBinding implements Unbinder {
    private CWDMTableActivity target;

    @UiThread
    public CWDMTableActivity_ViewBinding(CWDMTableActivity target) {
        // Uses the window's decor view as the root, so the activity's content view must already be
        // set or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CWDMTableActivity_ViewBinding(CWDMTableActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or of another type; the quoted field
        // name is only for that error message.
        target.lvList = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'lvList'", ListView.class);
        target.tvBegin = Utils.findRequiredViewAsType(source, R.id.tv_begin, "field 'tvBegin'", TextView.class);
        target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CWDMTableActivity target = this.target;
        // A null target marks bindings already cleared, so a second unbind throws instead of
        // silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvList = null;
        target.tvBegin = null;
        target.tvEnd = null;
    }
}
