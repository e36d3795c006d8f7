/*
 * Screen that sends Wi-Fi credentials to a device through CustomerApi, in the mode given by the
 * NetworkingType extra "type". In AirKiss mode the SSID field is locked and filled from the
 * phone's current Wi-Fi once location permission is held. In the other mode the user types the
 * SSID or picks one from a Wi-Fi scan shown in a picker dialog. A NetworkReceiver registered in
 * onStart reports connectivity to onNetChange, and the state view reveals the form only while the
 * phone is on Wi-Fi. The connect button starts the link with this activity as callback, so the
 * outcome arrives in onLinkResult.
 */
package com.ft.iot.example.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.ft.iot.example.R;
import com.ft.iot.example.base.BaseActivity;
import com.ft.iot.example.receiver.NetworkReceiver;
import com.ft.iot.example.utils.DeviceUtils;
import com.ft.iot.example.utils.SnackbarUtils;
import com.ft.iot.example.view.NetworkStateView;
import com.ft.iot.networking.CustomerApi;
import com.ft.iot.networking.callback.LinkCallback;
import com.ft.iot.networking.common.NetworkingType;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class LinkActivity extends BaseActivity implements LinkCallback, NetworkStateView.OnRefreshListener, NetworkReceiver.INetStatusMonitor {

    private EditText mSSIDEditText;
    private EditText mPasswordEditText;
    private NetworkingType networkingType;
    /**
     * True from the moment a location permission request is issued until its result arrives;
     * onRefresh and onNetChange skip checkPermission while it is set, so repeated connectivity
     * events do not stack up further requests.
     */
    private boolean waitPermission;
    /**
     * Created and registered once by registerNetBroadcastReceiver and unregistered in onDestroy;
     * null means nothing has been registered yet.
     */
    private NetworkReceiver networkReceiver;
    private CheckBox wifiCB;
    private OptionsPickerView pvCustomOptions;
    /**
     * Results of the latest Wi-Fi scan; the picker's SSID list is built from it in the same order,
     * so a picker row index maps straight back to an entry here.
     */
    private List<ScanResult> scanResultList;
    private NetworkStateView networkStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        Toolbar toolbar = getToolbar();
        toolbar.setTitle("配网");
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.icon_title_return);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSSIDEditText = findViewById(R.id.ssidEditText);
        mPasswordEditText = findViewById(R.id.passwordEditText);
        wifiCB = findViewById(R.id.wifiCB);
        // Any value other than AIRKISS, including a missing extra that yields null, falls into the
        // hotspot branch below.
        networkingType = (NetworkingType) getIntent().getSerializableExtra("type");
        if (networkingType == NetworkingType.AIRKISS) {
            toolbar.setTitle("AirKiss配网");
            // The SSID cannot be typed in this mode; it is written by onRefresh, onNetChange or
            // the permission result once location access is available.
            mSSIDEditText.setEnabled(false);
            wifiCB.setVisibility(View.INVISIBLE);
        } else {
            toolbar.setTitle("热点配网");
            mSSIDEditText.setText("");
            mSSIDEditText.setEnabled(true);
            wifiCB.setVisibility(View.VISIBLE);
            // Ticking the box scans and opens the SSID picker; both picker controls untick it
            // again, so each new tick rescans and rebuilds the list.
            wifiCB.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    //Wifi下拉选择
                    if (!checkPermission(LinkActivity.this)) {
                        return;
                    }
                    scanResultList = DeviceUtils.getWifiList(LinkActivity.this);
                    // An empty scan unticks the box at once so a later tick can retry the scan.
                    if (scanResultList.isEmpty()) {
                        wifiCB.setChecked(false);
                        SnackbarUtils.showLongSnackbar(wifiCB, "没有搜索到WiFi，请启用位置服务后重试。", -1, 2, Color.RED);
                        return;
                    }
                    initCustomOptionPicker();
                    pvCustomOptions.show();
                }
            });

        }
        networkStateView = findViewById(R.id.nsv_state_view);
        // Starts in the loading state; only onRefresh or a Wi-Fi report in onNetChange switches it
        // to success, while onResume can only switch it to no-network.
        networkStateView.showLoading();
        networkStateView.setOnRefreshListener(this);
    }

    /**
     * Builds a fresh picker over the SSIDs of scanResultList each time it is called; the selected
     * row index picks the SSID, e.g. row 2 of three scanned networks writes the third SSID into
     * the SSID field.
     */
    private void initCustomOptionPicker() {
        final List<String> ssidLists = new ArrayList<>();
        if (scanResultList.isEmpty()) {
            return;
        }
        //条件选择器初始化，自定义布局
        for (ScanResult wifi : scanResultList) {
            ssidLists.add(wifi.SSID);
        }
        pvCustomOptions = new OptionsPickerBuilder(LinkActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String ssid = ssidLists.get(options1);
                mSSIDEditText.setText(ssid);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, v -> {
            // The custom layout supplies its own confirm and cancel controls; confirm calls
            // returnData, which hands the current selection to onOptionsSelect before the dialog
            // is closed.
            final TextView finishTv = v.findViewById(R.id.tv_finish);
            ImageView cancelIv = v.findViewById(R.id.iv_cancel);
            finishTv.setOnClickListener(view -> {
                pvCustomOptions.returnData();
                pvCustomOptions.dismiss();
                wifiCB.setChecked(false);
            });
            cancelIv.setOnClickListener(view -> {
                pvCustomOptions.dismiss();
                wifiCB.setChecked(false);
            });
        })
                .isDialog(true)
                .setOutSideCancelable(false)
                .build();
        pvCustomOptions.setPicker(ssidLists);//添加数据源
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the failure state is set here; success is left to the receiver and onRefresh, so
        // coming back to the screen while off Wi-Fi hides the form.
        if (!DeviceUtils.isWifi(this)) {
            networkStateView.showNoNetwork();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registerNetBroadcastReceiver creates the receiver only once, so repeated starts reuse it
        // and it stays registered until onDestroy.
        registerNetBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // The shared CustomerApi instance is released when the screen goes away; the same call is
        // made when the progress dialog is cancelled.
        CustomerApi.getInstance().release();
    }


    /**
     * Reads the form, rejects an empty SSID, shows a progress dialog and starts the link; the
     * password is not checked and may be empty. The result comes back through onLinkResult, which
     * hides the dialog.
     */
    public void onConnectBtnClick(View view) {
        String ssid = mSSIDEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        DeviceUtils.hideKeyboard(mPasswordEditText);
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(this, "WIFI名称不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        // Cancelling the progress dialog releases CustomerApi instead of waiting for onLinkResult.
        showProgressAndListener("正在连接...", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Log.e("LinkActivity", "onCancel: 点击返回（取消）按钮，准备释放资源");
                CustomerApi.getInstance().release();
            }
        });
        // The mode is set on the shared instance first so startLink runs in the mode this screen
        // was opened with; this activity serves as both context and LinkCallback.
        CustomerApi.getInstance().setConnectType(networkingType)
                .startLink(this, ssid, password, this);
    }


    /**
     * 检查位置权限是否打开，没有打开则提示用户打开
     */
    public boolean checkPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1002);
        waitPermission = true;
        return false;
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cleared first, whatever the outcome, so later connectivity events may check permission
        // again.
        waitPermission = false;
        switch (requestCode) {
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    // On a grant only AirKiss mode has follow-up work, since its SSID field is
                    // filled from the current network; hotspot mode has nothing to fill here.
                    if (networkingType == NetworkingType.AIRKISS) {
                        mSSIDEditText.setText(DeviceUtils.getSSID(LinkActivity.this));
                    }
                } else {
                    // On a denial a dialog appears that cannot be dismissed by back or an outside
                    // tap; its only button closes the screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("权限拒绝");
                    builder.setMessage("请在设置中打开此应用的位置权限后重试");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    @Override
    public void onLinkResult(int code) {
        // The progress dialog is hidden for every code before the result is reported.
        hideProgress();
        // In AP mode code 0 is reported as credentials sent rather than as a finished link, and
        // the screen closes at once.
        if (networkingType == NetworkingType.AP && code == 0) {
            Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        String msg = "";
        // Code 0 finishes the screen; codes 1 to 4 leave the form open with a matching message,
        // e.g. code 1 shows a timeout and the user can press connect again.
        switch (code) {
            case 0:
                msg = "配网成功";
                finish();
                break;
            case 1:
                msg = "超时";
                break;
            case 2:
                msg = "未连接wifi";
                break;
            case 3:
                msg = "参数错误";
                break;
            case 4:
                msg = "wifi连接错误";
                break;
            default:
                break;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Called from the state view's retry; it re-checks Wi-Fi directly instead of waiting for a
        // broadcast and then does the same work as the Wi-Fi branch of onNetChange.
        networkStateView.showLoading();
        if (DeviceUtils.isWifi(LinkActivity.this)) {
            networkStateView.showSuccess();
            if (!waitPermission && checkPermission(LinkActivity.this)) {
                if (networkingType == NetworkingType.AIRKISS) {
                    mSSIDEditText.setText(DeviceUtils.getSSID(LinkActivity.this));
                }
            }
        } else {
            // Off Wi-Fi, any progress dialog is closed as well as the form being hidden.
            hideProgress();
            networkStateView.showNoNetwork();
        }
    }

    @Override
    public void onNetChange(boolean isConnected, String type) {
        // Only a connected network whose type string is "WIFI" counts as usable; a connected
        // non-Wi-Fi network is handled the same way as no connection.
        if (isConnected) {
            if ("WIFI".equals(type)) {
                networkStateView.showSuccess();
                if (!waitPermission && checkPermission(LinkActivity.this)) {
                    if (networkingType == NetworkingType.AIRKISS) {
                        mSSIDEditText.setText(DeviceUtils.getSSID(LinkActivity.this));
                    }
                }
            } else {
                hideProgress();
                networkStateView.showNoNetwork();
            }
        } else {
            hideProgress();
            networkStateView.showNoNetwork();
        }
    }

    private void registerNetBroadcastReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            // The monitor is attached right after registration, so the receiver's reports reach
            // onNetChange.
            networkReceiver.setNetStatusMonitor(this);
        }
    }
}
