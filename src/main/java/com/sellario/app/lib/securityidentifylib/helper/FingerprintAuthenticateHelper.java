/*
 * Probes fingerprint support through FingerprintManagerCompat and reports the result through
 * CheckFingerprintCallback; initFingerprint runs that probe at startup and stores a state code
 * with SecurityIdentifySp. A single shared instance holds the manager and a CancellationSignal.
 * The context from the first getInstance call is kept in a static field for the instance's whole
 * life. checkFingerprint tests the version, then the hardware, then enrollment, and stops at the
 * first one missing.
 */
package com.sellario.app.lib.securityidentifylib.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.callback.CheckFingerprintCallback;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;

public class FingerprintAuthenticateHelper {
    private static FingerprintAuthenticateHelper instance;
    /**
     * Static so that the private constructor can read it; it is set just before construction in
     * getInstance.
     */
    private static Context context = null;
    private FingerprintManagerCompat fingerprintManager;
    private CancellationSignal cancellationSignal = null;

    private FingerprintAuthenticateHelper() {
        fingerprintManager = FingerprintManagerCompat.from(context);
        cancellationSignal = new CancellationSignal();
    }

    public static FingerprintAuthenticateHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FingerprintAuthenticateHelper.class) {
                if (instance == null) {
                    // Must come before the constructor, which builds the manager from this field;
                    // later calls with another context leave it unchanged.
                    FingerprintAuthenticateHelper.context = context;
                    instance = new FingerprintAuthenticateHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 检测是否有指纹硬件。
     * 该方法在安卓6.0及以上版本会正确执行。
     * 而6.0一下版本就无法检测，使用可能会捕获异常。
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean isHardwareDetected() {
        if (this.fingerprintManager == null)
            this.fingerprintManager = FingerprintManagerCompat.from(this.context);

        return fingerprintManager.isHardwareDetected();
    }

    /**
     * 检测是否已录入指纹。
     * 该方法需要在安卓6.0及以上版本会正确执行
     * 而6.0一下版本就无法检测，使用可能会捕获异常。
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasEnrolledFingerprints() {
        if (this.fingerprintManager == null)
            this.fingerprintManager = FingerprintManagerCompat.from(this.context);

        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void checkFingerprint(CheckFingerprintCallback callback) {
        try {
            // The version check comes first so that the hardware and enrollment calls run only
            // from API 23 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && callback != null) {         //6.0以下
                callback.onError(500);
                return;
            }
            if (!this.isHardwareDetected() && callback != null) {                      // 有无支持的指纹验证设备
                callback.onError(501);
                return;
            }
            if (!this.hasEnrolledFingerprints() && callback != null) {                 // 有无已经录入的指纹
                callback.onNoEnrolledFingerprints();
                return;
            }
            if (callback != null)
                callback.onSuccess();
        } catch (Exception e) {
            // Any exception from the probe is reported as the hardware error 501 and is not
            // rethrown.
            e.printStackTrace();
            if (callback != null)
                callback.onError(501);
        }
    }

    public void cancel() {
        if (this.cancellationSignal != null) {
            // Cancels once; the field is set to null afterwards, so a second call does nothing.
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }

    /**
     * 开启APP 后 ，检测设备支持回调
     */
    public static void initFingerprint(final Context context) {
        // The saved codes are 500 for below 6.0, 501 for no hardware, 502 for no enrolled
        // fingerprints and 503 for success. For example, a device on API 28 with a sensor but no
        // fingerprints reaches onNoEnrolledFingerprints and saves 502.
        getInstance(context).checkFingerprint(new CheckFingerprintCallback() {

            @Override
            public void onError(int type) {
                XjjLogManagerUtil.d("FingerprintAuthenticateHelper", "initFinger noSupport code[" + type + "]");
                // Any other type would save nothing, but checkFingerprint produces only 500 and
                // 501.
                if (type == 500) { //6.0之前
                    SecurityIdentifySp.saveFingerprintState(context, 500);
                } else if (type == 501) { //6.0之后都支持，除硬件外
                    SecurityIdentifySp.saveFingerprintState(context, 501);
                }
            }

            @Override
            public void onNoEnrolledFingerprints() {
                XjjLogManagerUtil.d("FingerprintAuthenticateHelper", "initFinger noEnrolledFingerprints");
                SecurityIdentifySp.saveFingerprintState(context, 502);
            }

            @Override
            public void onSuccess() {
                XjjLogManagerUtil.d("FingerprintAuthenticateHelper", "initFinger initSuccess");
                SecurityIdentifySp.saveFingerprintState(context, 503);
            }
        });
    }
}
