/*
 * Stands in for com.icbc.paysdk.model.ThirdPayReq of ICBC's pay SDK (a vendor jar no registry
 * serves): an order paid through Alipay or WeChat by way of ICBC, the PayReq fields plus
 * f = client type ("23" WeChat, "24" Alipay).
 */
package com.icbc.paysdk.model;

public class ThirdPayReq extends PayReq {

    private String clientType;

    public void f(String clientType) {
        this.clientType = clientType;
    }
}
