/*
 * Shows a long snackbar with a custom background, text colour and line limit, reaching its message
 * view through the design library's snackbar_text id.
 */
package com.ft.iot.example.utils;

import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

public class SnackbarUtils {

    public static void showLongSnackbar(View view, String message, int messageColor, int maxLines, int backgroundColor) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(backgroundColor);
        TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(messageColor);
        textView.setMaxLines(maxLines);
        snackbar.show();
    }
}
