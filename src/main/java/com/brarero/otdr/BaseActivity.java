package com.brarero.otdr;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: an Up arrow that finishes (unless showHomeAsUp is false) and two plain dialogs. */
public class BaseActivity extends AppCompatActivity {
    /** Shows the Up arrow; set it before super.onCreate (read once the screen is created). */
    protected boolean showHomeAsUp = true;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // after the screen's own onCreate, which may still request window features (OTDRDetailsActivity)
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows the wait dialog, or changes its text when it is already showing. */
    public void showProgressDialog(String msg) {
        if (isFinishing()) return;
        if (progressDialog == null) progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void dissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    public void showAlertDialog(String msg) {
        if (isFinishing()) return;
        dissAlertDialog();
        alertDialog = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void dissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        dissProgressDialog();
        dissAlertDialog();
        super.onDestroy();
    }
}
