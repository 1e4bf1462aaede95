/*
 * Static, app-wide slot for the fingerprint result listener; each assignment replaces the last.
 */
package com.sellario.app.lib.securityidentifylib.config;

import com.sellario.app.lib.securityidentifylib.callback.IFingerPrintAuthenCallback;

public class FingerPrintParams {
    public static IFingerPrintAuthenCallback callback;
}
