/*
 * Receives the result of FingerprintAuthenticateHelper.checkFingerprint: an error code, no
 * enrolled fingerprints, or success.
 */
package com.sellario.app.lib.securityidentifylib.callback;

public interface CheckFingerprintCallback {
    /**
     * 版本或硬件出错
     * @param type
     *             <p>500:不支持的指纹版本</p>
     *             <p>501:不支持的指纹硬件</p>
     */
    void onError(int type);
    void onNoEnrolledFingerprints();
    void onSuccess();
}
