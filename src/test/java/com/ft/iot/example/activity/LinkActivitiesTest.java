/*
 * Robolectric tests that drive the link-manager screen and the link screen through permissions,
 * Wi-Fi state, the SSID picker and the provisioning call. A thread started once per class answers
 * every datagram on CustomerApi.PORT at the loopback address. setUp points the link code at that
 * answerer through the iot.device.host property and fakes a connected Wi-Fi network. Helpers fake
 * network changes, drain the main looper and wait for the toast that reports a link result.
 */
package com.ft.iot.example.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ft.iot.example.R;
import com.ft.iot.networking.CustomerApi;
import com.ft.iot.networking.Speaker;
import com.ft.iot.networking.common.NetworkingType;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final String[] location = {ACCESS_COARSE_LOCATION};

    @BeforeClass
    public static void startSpeaker() throws IOException {
        // Bound once for the whole class so that every test's link request gets a reply. An
        // IOException from serve ends the thread silently.
        DatagramSocket speaker = new DatagramSocket(CustomerApi.PORT, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                Speaker.serve(speaker);
            } catch (IOException ignored) {
            }
        }).start();
    }

    @Before
    public void setUp() {
        // Reset before every test because one test redirects the host to 127.0.0.2. It also keeps
        // CustomerApi away from the gateway or broadcast address it would otherwise use.
        System.setProperty("iot.device.host", "127.0.0.1");
        setWifi(true);
    }

    /**
     * Installs a connected active network of the Wi-Fi or mobile type. mTypeName is set by
     * reflection so that getTypeName, which the receiver passes on, matches the type.
     */
    private void setWifi(boolean wifi) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Drains the main looper after sending so that receivers, and anything they post, have run
     * before the test asserts.
     */
    private void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs LinkActivity through its full setup lifecycle with the type extra that selects the
     * networking mode.
     */
    private LinkActivity start(NetworkingType type) {
        return Robolectric.buildActivity(LinkActivity.class, new Intent(app, LinkActivity.class).putExtra("type", type)).setup().get();
    }

    /**
     * Polls up to 100 times at 20 ms, about 2 s, while the link thread works. Each pass idles the
     * looper so the result posted to the main thread can raise its toast.
     */
    private static String connect(LinkActivity activity) throws InterruptedException {
        activity.findViewById(R.id.connectBtn).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the second click's intent is read
     * on its own.
     */
    @Test
    public void cardsOpenLinkActivityWithTheirType() {
        LinkManagerActivity activity = Robolectric.buildActivity(LinkManagerActivity.class).setup().get();
        activity.findViewById(R.id.link_manager_airkiss).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NetworkingType.AIRKISS, intent.getSerializableExtra("type"));
        activity.findViewById(R.id.link_manager_ap).performClick();
        assertEquals(NetworkingType.AP, shadowOf(activity).getNextStartedActivity().getSerializableExtra("type"));
    }

    @Test
    public void storageAnswerRunsUpdateCheckOrWarns() {
        LinkManagerActivity activity = Robolectric.buildActivity(LinkManagerActivity.class).setup().get();
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {READ_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1002, storage, new int[]{PERMISSION_DENIED});
        idle();
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("存储权限被禁止使用，将无法检查更新！", snackbar.getText().toString());
        // Climbs two parents from the message text to the snackbar layout, which carries the
        // background colour set by SnackbarUtils.
        View snackbarLayout = (View) snackbar.getParent().getParent();
        assertEquals(app.getResources().getColor(R.color.waring), ((ColorDrawable) snackbarLayout.getBackground()).getColor());
        assertTrue(ShadowLog.getLogsForTag("PgyUpdateManager").isEmpty());
        activity.onRequestPermissionsResult(1002, storage, new int[]{PERMISSION_GRANTED});
        assertEquals(1, ShadowLog.getLogsForTag("PgyUpdateManager").size());
    }

    @Test
    public void airkissFillsSsidOnceLocationGrantedAndLinks() throws Exception {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID("home");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        LinkActivity activity = start(NetworkingType.AIRKISS);
        EditText ssid = activity.findViewById(R.id.ssidEditText);
        broadcast();
        assertFalse(ssid.isEnabled());
        assertEquals("", ssid.getText().toString());
        activity.onRequestPermissionsResult(1002, location, new int[]{PERMISSION_GRANTED});
        assertEquals("home", ssid.getText().toString());
        assertEquals("配网成功", connect(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hotspotPicksScannedSsidAndSendsIt() throws Exception {
        shadowOf(app).grantPermissions(location);
        ScanResult[] scans = {new ScanResult(), new ScanResult(), new ScanResult()};
        scans[0].SSID = "a";
        scans[1].SSID = "b";
        scans[2].SSID = "c";
        shadowOf(wifiManager).setScanResults(Arrays.asList(scans));
        LinkActivity activity = start(NetworkingType.AP);
        CheckBox wifiCB = activity.findViewById(R.id.wifiCB);
        wifiCB.setChecked(true);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The NumberPicker is the second child of the container two levels above the finish view,
        // which matches how the picker stub lays out its dialog.
        View finish = picker.findViewById(R.id.tv_finish);
        ((NumberPicker) ((ViewGroup) finish.getParent().getParent()).getChildAt(1)).setValue(1);
        finish.performClick();
        assertEquals("b", ((EditText) activity.findViewById(R.id.ssidEditText)).getText().toString());
        assertFalse(wifiCB.isChecked() || picker.isShowing());
        assertEquals("发送成功", connect(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkResultCodesShowTheirMessages() {
        LinkActivity activity = start(NetworkingType.AP);
        String[] messages = {"超时", "未连接wifi", "参数错误", "wifi连接错误"};
        for (int i = 1; i <= 4; i++) {
            activity.onLinkResult(i);
            assertEquals(messages[i - 1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void networkStateViewFollowsWifi() {
        setWifi(false);
        View state = start(NetworkingType.AP).findViewById(R.id.nsv_state_view);
        assertEquals(View.VISIBLE, state.getVisibility());
        setWifi(true);
        broadcast();
        assertEquals(View.GONE, state.getVisibility());
        setWifi(false);
        broadcast();
        assertEquals(View.VISIBLE, state.getVisibility());
        setWifi(true);
        state.performClick();
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void deniedLocationDialogClosesScreen() {
        LinkActivity activity = start(NetworkingType.AIRKISS);
        activity.onRequestPermissionsResult(1002, location, new int[]{PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptySsidAndEmptyScanAreCaught() {
        shadowOf(app).grantPermissions(location);
        shadowOf(wifiManager).setScanResults(new ArrayList<>());
        LinkActivity activity = start(NetworkingType.AP);
        activity.findViewById(R.id.connectBtn).performClick();
        assertEquals("WIFI名称不能为空", ShadowToast.getTextOfLatestToast());
        CheckBox wifiCB = activity.findViewById(R.id.wifiCB);
        wifiCB.setChecked(true);
        idle();
        assertFalse(wifiCB.isChecked());
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("没有搜索到WiFi，请启用位置服务后重试。", snackbar.getText().toString());
    }

    @Test
    public void cancellingTheProgressReleasesTheLink() throws Exception {
        System.setProperty("iot.device.host", "127.0.0.2");
        try (DatagramSocket speaker = new DatagramSocket(CustomerApi.PORT, InetAddress.getByName("127.0.0.2"))) {
            // Bounds the wait in receive if no request arrives.
            speaker.setSoTimeout(5000);
            LinkActivity activity = start(NetworkingType.AP);
            ((EditText) activity.findViewById(R.id.ssidEditText)).setText("home");
            activity.findViewById(R.id.connectBtn).performClick();
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            speaker.receive(packet);
            // Cancelling has to release the link. Release closes the socket, so the link thread's
            // receive fails with code 4. Its posted result is then dropped because socket no
            // longer equals linkSocket, so no toast appears.
            ShadowDialog.getLatestDialog().onBackPressed();
            idle();
            speaker.send(packet);
            // Gives the link thread time to fail and post its result before the looper is drained.
            Thread.sleep(300);
            idle();
            assertNull(ShadowToast.getLatestToast());
        }
    }
}
