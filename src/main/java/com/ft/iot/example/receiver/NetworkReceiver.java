/*
 * Turns each broadcast it receives into a callback: it reads the active network from
 * ConnectivityManager and tells the single registered monitor whether it is connected, together
 * with its type name.
 */
package com.ft.iot.example.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReceiver extends BroadcastReceiver {

    private INetStatusMonitor netStatusMonitor;

    public interface INetStatusMonitor {
        void onNetChange(boolean isConnected, String type);
    }

    public void setNetStatusMonitor(INetStatusMonitor netStatusMonitor) {
        this.netStatusMonitor = netStatusMonitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network is reported as disconnected with a null type. A monitor has to be set
        // before the first broadcast arrives, because onReceive calls it without a check.
        if (info == null) {
            netStatusMonitor.onNetChange(false, null);
        } else {
            netStatusMonitor.onNetChange(info.isConnected(), info.getTypeName());
        }
    }
}
