/*
 * Overlay that shows either a spinner or a tap-to-refresh message, and hides itself entirely on
 * success. show makes exactly one child visible and the view itself visible. A click fires the
 * refresh listener only while the message is showing.
 */
package com.ft.iot.example.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NetworkStateView extends LinearLayout {

    private final ProgressBar loadingView;
    private final TextView noNetworkView;
    private OnRefreshListener onRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        loadingView = new ProgressBar(context);
        noNetworkView = new TextView(context);
        noNetworkView.setText("当前未连接WiFi，点击刷新");
        addView(loadingView);
        addView(noNetworkView);
        // A click during loading does nothing. A click on the message needs a listener set
        // beforehand, because it is called unchecked.
        setOnClickListener(view -> {
            if (noNetworkView.getVisibility() == VISIBLE) {
                onRefreshListener.onRefresh();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showNoNetwork() {
        show(noNetworkView);
    }

    /**
     * Hides only the container and leaves the children as they were; the next showLoading or
     * showNoNetwork resets both children.
     */
    public void showSuccess() {
        setVisibility(GONE);
    }

    private void show(View state) {
        setVisibility(VISIBLE);
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        noNetworkView.setVisibility(state == noNetworkView ? VISIBLE : GONE);
    }
}
