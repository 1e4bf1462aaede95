package com.sellario.strait_ticket;

import android.os.Environment;

import com.sellario.lib_base.SharePreferenceUtil;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The real MyApplication, started as on a phone with its external storage mounted (where
 * GlobalValue puts every directory) and as a new process: the preferences singleton that an
 * earlier test left behind, holding that test's stored login, is dropped first.
 */
public class ScreensTestApp extends MyApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field instance = SharePreferenceUtil.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
