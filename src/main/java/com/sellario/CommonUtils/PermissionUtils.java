/*
 * Requests runtime permissions through a chained builder. request collects the permissions not yet
 * granted and reports at once if there are none. Otherwise it stores itself in a static field and
 * starts PermissionActivity. That activity asks the system, then hands control back through the
 * field and clears it. The builder re-checks each permission it asked for and calls onGranted or
 * onDenied.
 */
package com.sellario.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请：PermissionUtils.permission(...).callback(...).request()
 */
public final class PermissionUtils {

    /**
     * The request waiting for PermissionActivity; request sets it, and the activity reads and then
     * clears it.
     */
    private static PermissionUtils sInstance;

    /**
     * A linked set drops duplicate names while keeping the order they were given in.
     */
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private SimpleCallback mSimpleCallback;
    private final List<String> mPermissionsRequest = new ArrayList<>();
    private final List<String> mPermissionsDenied = new ArrayList<>();

    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            mPermissions.add(permission);
        }
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        mSimpleCallback = callback;
        return this;
    }

    public void request() {
        mPermissionsRequest.clear();
        mPermissionsDenied.clear();
        for (String permission : mPermissions) {
            if (!isGranted(permission)) {
                mPermissionsRequest.add(permission);
            }
        }
        if (mPermissionsRequest.isEmpty()) {
            // There is nothing to ask for and the denied list is empty, so onGranted runs at once.
            requestCallback();
            return;
        }
        sInstance = this;
        Context app = Utils.getApp();
        Intent intent = new Intent(app, PermissionActivity.class);
        // The Application context has no task of its own, so starting an activity from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    private static boolean isGranted(String permission) {
        // Below API 23 permissions are granted at install time, so every one counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Utils.getApp().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void onRequestPermissionsResult() {
        mPermissionsDenied.clear();
        // Re-checks the real grant state instead of reading grantResults.
        for (String permission : mPermissionsRequest) {
            if (!isGranted(permission)) {
                mPermissionsDenied.add(permission);
            }
        }
        requestCallback();
    }

    private void requestCallback() {
        if (mSimpleCallback == null) {
            return;
        }
        if (mPermissionsDenied.isEmpty()) {
            mSimpleCallback.onGranted();
        } else {
            mSimpleCallback.onDenied();
        }
    }

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * 透明 Activity，代为向系统申请权限并接收结果
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Closes at once when nothing is pending, or below API 23, where requestPermissions is
            // not available.
            if (sInstance == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                finish();
                return;
            }
            requestPermissions(sInstance.mPermissionsRequest.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils instance = sInstance;
            sInstance = null;
            if (instance != null) {
                instance.onRequestPermissionsResult();
            }
            finish();
        }
    }
}
