/*
 * Builds a row of four numeric fields with dot labels between them and converts between that row
 * and one dotted string. setText splits a string across the fields and getAddressText joins them
 * back.
 */
package com.brarero.otdr.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An IPv4 address input: four number fields joined by ".". */
public class AddressInputBoxView extends LinearLayout {
    private final EditText[] fields = new EditText[4];

    public AddressInputBoxView(Context context) { this(context, null); }

    public AddressInputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                TextView dot = new TextView(context);
                dot.setText(".");
                addView(dot);
            }
            fields[i] = new EditText(context);
            fields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            fields[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
            fields[i].setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives the four fields equal shares of the row, while each dot
            // keeps its own width.
            addView(fields[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Fills the fields from "a.b.c.d"; missing parts are left empty. */
    public void setText(String address) {
        // The -1 limit keeps empty parts, so "1..3" gives three parts with an empty middle. A null
        // address empties every field, and parts past the fourth are ignored.
        String[] parts = address == null ? new String[0] : address.split("\\.", -1);
        for (int i = 0; i < 4; i++) fields[i].setText(i < parts.length ? parts[i].trim() : "");
    }

    /** The fields joined by "."; "" when all are empty. */
    public String getAddressText() {
        StringBuilder sb = new StringBuilder();
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            String s = fields[i].getText().toString().trim();
            any |= !s.isEmpty();
            sb.append(i > 0 ? "." : "").append(s);
        }
        // Empty fields still add their dot, so "1", "", "3", "" gives "1..3.". Only an all-empty
        // row gives "".
        return any ? sb.toString() : "";
    }
}
