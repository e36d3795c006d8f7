/*
 * Static helpers over platform services: Wi-Fi scan results and the current SSID through the
 * application-context WifiManager, a test that the active network is a connected Wi-Fi one, and
 * hiding the soft keyboard.
 */
package com.ft.iot.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class DeviceUtils {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static List<ScanResult> getWifiList(Context context) {
        return getWifiManager(context).getScanResults();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getSSID(Context context) {
        // The regex removes one pair of double quotes only when they both open and close the
        // string. For example, "home" in quotes becomes home, and an unquoted name passes through
        // unchanged.
        return getWifiManager(context).getConnectionInfo().getSSID().replaceAll("^\"(.*)\"$", "$1");
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
