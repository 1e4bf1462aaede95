/*
 * Stands in for com.icbc.paysdk.IAliPayResultHandler of ICBC's pay SDK (a vendor jar no registry
 * serves): gets Alipay's result status ("9000" paid, anything else not).
 */
package com.icbc.paysdk;

public interface IAliPayResultHandler {
    void a(String resultStatus);
}
