/*
 * Stands in for com.ccb.ccbnetpay.platform.CcbPayPlatform of CCB's net-pay SDK (a vendor jar no
 * registry serves): CCB "Long Pay" (app or H5), built by Builder's obfuscated setters
 * a(Activity), a(String pay URL), a(CcbPayResultListener), a(PayStyle) and a() = build.
 */
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public class CcbPayPlatform extends Platform {

    private CcbPayPlatform(Builder builder) {
        super(builder.activity, builder.params, builder.listener);
    }

    public static class Builder {
        private Activity activity;
        private String params;
        private CcbPayResultListener listener;

        public Builder a(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder a(String params) {
            this.params = params;
            return this;
        }

        public Builder a(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        /** Neither the CCB app nor its H5 page is on this host, so the style changes nothing. */
        public Builder a(Platform.PayStyle payStyle) {
            return this;
        }

        public CcbPayPlatform a() {
            return new CcbPayPlatform(this);
        }
    }
}
