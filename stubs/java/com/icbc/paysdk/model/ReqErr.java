/*
 * Stands in for com.icbc.paysdk.model.ReqErr of ICBC's pay SDK (a vendor jar no registry serves):
 * an order that was not paid, a() = the error type.
 */
package com.icbc.paysdk.model;

public class ReqErr {

    private final String errorType;

    public ReqErr(String errorType) {
        this.errorType = errorType;
    }

    public String a() {
        return errorType;
    }
}
