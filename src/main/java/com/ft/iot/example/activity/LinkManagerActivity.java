/*
 * Start screen that lets the user choose AirKiss or hotspot provisioning and opens LinkActivity in
 * that mode. It also registers an update check, which on Android 6.0 and later runs only after
 * read access to external storage has been granted; earlier versions check at once. A denied
 * storage permission only shows a warning, and both provisioning cards stay usable.
 */
package com.ft.iot.example.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ft.iot.example.R;
import com.ft.iot.example.base.BaseActivity;
import com.ft.iot.example.utils.SnackbarUtils;
import com.ft.iot.networking.common.NetworkingType;
import com.pgyersdk.update.PgyUpdateManager;

public class LinkManagerActivity extends BaseActivity {

    private CardView airkissCv;
    private CardView apCv;
    private TextView chainedTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_manager);
        Toolbar toolbar = getToolbar();
        toolbar.setTitle("示例智能音箱配网");
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Each card passes its NetworkingType to startLinkActivity; LinkActivity reads it back
        // from the "type" extra.
        airkissCv = findViewById(R.id.link_manager_airkiss);
        airkissCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLinkActivity(NetworkingType.AIRKISS);
            }
        });
        apCv = findViewById(R.id.link_manager_ap);
        apCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLinkActivity(NetworkingType.AP);
            }
        });
        chainedTv = findViewById(R.id.link_manager_chained);
        // LinkMovementMethod makes any links in this text clickable.
        chainedTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Request code 1002 is matched in onRequestPermissionsResult, which runs the update check
        // once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1002);
            } else {
                checkUpdate();
            }
        } else {
            checkUpdate();
        }
    }

    private void startLinkActivity(NetworkingType type) {
        Intent intent = new Intent(LinkManagerActivity.this, LinkActivity.class);
        // The enum is stored as a Serializable extra under "type", the key LinkActivity reads with
        // getSerializableExtra.
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Reached only once storage read access is settled: directly below Android 6.0 or when the
        // permission is already held, otherwise from the permission result.
        new PgyUpdateManager.Builder()
                .setForced(false)                //是否强制更新
                .setUserCanRetry(false)         //失败后是否提示重新下载
                .setDeleteHistroyApk(true)     // 检查更新前是否删除本地历史 Apk
                .register();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested under 1002, so the loop runs at most once: a grant runs
        // checkUpdate, while a denial shows a warning snackbar anchored on the hotspot card and no
        // update check happens.
        switch (requestCode) {
            case 1002:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        checkUpdate();
                    } else {
                        SnackbarUtils.showLongSnackbar(apCv, "存储权限被禁止使用，将无法检查更新！", -1, 1, getResources().getColor(R.color.waring));
                    }
                }
                break;
        }
    }
}
