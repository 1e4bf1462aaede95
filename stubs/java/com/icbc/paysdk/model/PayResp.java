/*
 * Stands in for com.icbc.paysdk.model.PayResp of ICBC's pay SDK (a vendor jar no registry serves):
 * the bank's answer to a paid order, a() = tranCode, b() = tranMsg, c() = orderNo.
 */
package com.icbc.paysdk.model;

public class PayResp {

    private final String tranCode;
    private final String tranMsg;
    private final String orderNo;

    public PayResp(String tranCode, String tranMsg, String orderNo) {
        this.tranCode = tranCode;
        this.tranMsg = tranMsg;
        this.orderNo = orderNo;
    }

    public String a() {
        return tranCode;
    }

    public String b() {
        return tranMsg;
    }

    public String c() {
        return orderNo;
    }
}
