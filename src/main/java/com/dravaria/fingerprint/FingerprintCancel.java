package com.dravaria.fingerprint;

import android.support.v4.os.CancellationSignal;

public final class FingerprintCancel {
    /**
     * 指紋驗證取消信號.
     */
    public static CancellationSignal signal;

    /**
     * Cancels the pending fingerprint authentication, if any.
     */
    public static void cancel() {
        // signal is null until the activity starts a scan, and this then does nothing.
        if (signal != null) {
            signal.cancel();
        }
    }
}
