/*
 * Shows the three save preferences in a form and writes them back on OK. The fields are filled
 * from PreferenceManager, with defaults where a key is empty. OK normalises the path, stores all
 * three keys, shows a toast and finishes, while leaving by back stores nothing.
 */
package com.brarero.otdr.module.otdr;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.brarero.otdr.BaseActivity;
import com.brarero.otdr.R;
import com.dalrevex.sdk.util.PreferenceManager;
import com.dalrevex.sdk.util.ToastUtil;

/**
 * Edits how OTDRDetailsActivity saves results: AutoSave ("close" = off, "open" = on), AutoPath
 * (folder under the storage root) and AutoFileName ("FileDetail" or "Location").
 */
public class OTDRSaveSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otdr_save_setting);
        setTitle(R.string.otdrsave_title);
        CheckBox cbAuto = findViewById(R.id.cb_otdr_auto_save);
        EditText etPath = findViewById(R.id.et_otdr_auto_path);
        RadioGroup rgName = findViewById(R.id.rg_otdr_file_name);
        PreferenceManager pm = PreferenceManager.getInstance();
        // Any value other than "close", including an unset one, shows the box checked.
        cbAuto.setChecked(!"close".equals(pm.getValue("AutoSave")));
        String path = pm.getValue("AutoPath");
        etPath.setText("".equals(path) ? "/dalrevex/sor/" : path);
        String name = pm.getValue("AutoFileName");
        // An empty value or "FileDetail" selects the detail button; every other stored value
        // selects location.
        rgName.check("".equals(name) || "FileDetail".equals(name) ? R.id.rb_otdr_name_detail : R.id.rb_otdr_name_location);

        findViewById(R.id.btn_otdr_save_ok).setOnClickListener(v -> {
            // the path is joined as root + path + date, so it needs both slashes
            String p = etPath.getText().toString().trim();
            // Adds a missing leading or trailing slash, so "sor" becomes "/sor/" and "/a/b/" is
            // kept as it is.
            p = (p.startsWith("/") ? "" : "/") + p + (p.endsWith("/") ? "" : "/");
            pm.setValue("AutoSave", cbAuto.isChecked() ? "open" : "close");
            // An empty input has become "//" after the step above, and falls back to the default
            // folder.
            pm.setValue("AutoPath", p.equals("//") ? "/dalrevex/sor/" : p);
            pm.setValue("AutoFileName", rgName.getCheckedRadioButtonId() == R.id.rb_otdr_name_detail ? "FileDetail" : "Location");
            ToastUtil.getInstance().toastShowS(getString(R.string.otdrsave_saved));
            finish();
        });
    }
}
