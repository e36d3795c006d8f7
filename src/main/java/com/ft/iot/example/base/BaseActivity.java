/*
 * Gives subclasses a toolbar lookup and one progress dialog, held in a field, that can be shown
 * with a cancel listener and hidden later.
 */
package com.ft.iot.example.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ft.iot.example.R;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Builds a new dialog on every call and overwrites the field, so a later hideProgress
     * dismisses only the most recent one.
     */
    public void showProgressAndListener(String message, boolean cancelOnTouchOutside, DialogInterface.OnCancelListener listener) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
