// Replacement for the options picker library, which no registry serves.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {

    private final Dialog dialog;
    private final NumberPicker picker;
    private final OnOptionsSelectListener listener;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener, boolean outSideCancelable,
                             OnOptionsSelectListener listener) {
        this.listener = listener;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        View layout = LayoutInflater.from(context).inflate(layoutRes, content, false);
        customListener.customLayout(layout);
        // The library draws its own wheel views. This stub instead places a platform NumberPicker
        // below the inflated custom layout inside a plain Dialog.
        picker = new NumberPicker(context);
        content.addView(layout);
        content.addView(picker);
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    public void setPicker(List<String> items) {
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setDisplayedValues(items.toArray(new String[0]));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        listener.onOptionsSelect(picker.getValue(), 0, 0, picker);
    }
}
