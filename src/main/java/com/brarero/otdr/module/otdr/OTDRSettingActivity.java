/*
 * Builds eight labelled numeric inputs at runtime and returns their values to the caller. onCreate
 * takes the labels from otdrset_labels and the start values from otdrset_defaults split on spaces.
 * Both resources need at least eight entries, or index i fails. On OK, confirm parses every input
 * and checks the time field, and only then sets the result and finishes. On any rejection the
 * screen stays open and shows a toast.
 */
package com.brarero.otdr.module.otdr;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * Edits the eight register values of an OTDR test, in ControllerEngine.otdrTest's order, prefilled
 * with the set the auto test sends. Returns RESULT_OK with "params" = the values space-separated.
 */
public class OTDRSettingActivity extends BaseActivity {

    private static final int[] IDS = {R.id.otdr_param_0, R.id.otdr_param_1, R.id.otdr_param_2, R.id.otdr_param_3,
            R.id.otdr_param_4, R.id.otdr_param_5, R.id.otdr_param_6, R.id.otdr_param_7};
    /**
     * Indexed like IDS; confirm checks inputs[4] and inputs[7] specially.
     */
    private final EditText[] inputs = new EditText[8];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_setting);
        setTitle(R.string.otdrset_title);
        LinearLayout container = findViewById(R.id.ll_otdr_params);
        String[] labels = getResources().getStringArray(R.array.otdrset_labels);
        String[] values = getString(R.string.otdrset_defaults).split(" ");
        for (int i = 0; i < inputs.length; i++) {
            TextView label = new TextView(this);
            label.setText(labels[i]);
            container.addView(label);
            inputs[i] = new EditText(this);
            // Fixed ids let the platform restore each field's typed text when the activity is
            // recreated.
            inputs[i].setId(IDS[i]);
            // The number keyboard limits typing, but an empty field still fails parsing in
            // confirm.
            inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            inputs[i].setText(values[i]);
            container.addView(inputs[i]);
        }
        findViewById(R.id.btn_otdr_set_ok).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        StringBuilder params = new StringBuilder();
        int[] v = new int[inputs.length];
        try {
            for (int i = 0; i < inputs.length; i++) {
                // Empty, non-numeric or out-of-int-range text throws here; params is then
                // discarded and nothing is returned.
                v[i] = Integer.parseInt(inputs[i].getText().toString().trim());
                params.append(i == 0 ? "" : " ").append(v[i]);
            }
        } catch (NumberFormatException e) {
            ToastUtil.getInstance().toastShowS(getString(R.string.otdrset_bad_value));
            return;
        }
        // OTDRDetailsActivity's countdown divides by the test time
        if (v[4] <= 0 && v[7] != 6666) {
            ToastUtil.getInstance().toastShowS(getString(R.string.otdrset_bad_time));
            return;
        }
        // The values are rejoined from the parsed ints, so an input of " 07" comes back as "7".
        setResult(RESULT_OK, new Intent().putExtra("params", params.toString()));
        finish();
    }
}
