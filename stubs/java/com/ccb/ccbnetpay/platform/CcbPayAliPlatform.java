/*
 * Stands in for com.ccb.ccbnetpay.platform.CcbPayAliPlatform of CCB's net-pay SDK (a vendor jar no
 * registry serves): CCB pay through Alipay, built by Builder's obfuscated setters a(Activity),
 * a(CcbPayResultListener), a(String pay URL) and a() = build.
 */
package com.ccb.ccbnetpay.platform;

import android.app.Activity;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

public class CcbPayAliPlatform extends Platform {

    private CcbPayAliPlatform(Builder builder) {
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

        public CcbPayAliPlatform a() {
            return new CcbPayAliPlatform(this);
        }
    }
}
