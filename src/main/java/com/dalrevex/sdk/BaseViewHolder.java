/*
 * Finds each child view by id once per row, then keeps it in a SparseArray stored as the row's
 * tag.
 */
package com.dalrevex.sdk;

import android.util.SparseArray;
import android.view.View;

/** Caches a row's child views in the row's tag. */
public class BaseViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must be unset or this cache; any other tag fails the cast.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
