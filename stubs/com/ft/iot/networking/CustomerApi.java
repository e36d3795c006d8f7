// Replacement for the speaker maker's provisioning SDK, which no registry serves.
package com.ft.iot.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.ft.iot.networking.callback.LinkCallback;
import com.ft.iot.networking.common.NetworkingType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class CustomerApi {

    public static final int PORT = 48899;
    private static final CustomerApi INSTANCE = new CustomerApi();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NetworkingType connectType = NetworkingType.AP;
    private DatagramSocket socket;

    public static CustomerApi getInstance() {
        return INSTANCE;
    }

    public CustomerApi setConnectType(NetworkingType connectType) {
        this.connectType = connectType;
        return this;
    }

    public void startLink(Context context, String ssid, String password, final LinkCallback callback) {
        if (TextUtils.isEmpty(ssid)) {
            callback.onLinkResult(3);
            return;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            callback.onLinkResult(2);
            return;
        }
        String host = System.getProperty("iot.device.host");
        if (host == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            host = connectType == NetworkingType.AIRKISS ? "255.255.255.255" : Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
        }
        release();
        final DatagramPacket packet;
        try {
            byte[] data = (ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
            packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), PORT);
            socket = new DatagramSocket();
        } catch (IOException e) {
            callback.onLinkResult(4);
            return;
        }
        final DatagramSocket linkSocket = socket;
        new Thread(() -> {
            int code;
            try {
                linkSocket.setBroadcast(true);
                linkSocket.setSoTimeout(20000);
                linkSocket.send(packet);
                linkSocket.receive(new DatagramPacket(new byte[64], 64));
                code = 0;
            } catch (SocketTimeoutException e) {
                code = 1;
            } catch (IOException e) {
                code = 4;
            }
            linkSocket.close();
            final int result = code;
            handler.post(() -> {
                if (socket == linkSocket) {
                    socket = null;
                    callback.onLinkResult(result);
                }
            });
        }).start();
    }

    public void release() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
