/*
 * Stands in for com.icbc.paysdk.model.PayReq of ICBC's pay SDK (a vendor jar no registry serves):
 * an ICBC e-pay order, filled by the obfuscated setters the code calls
 * (a..e = interface name, interface version, tranData, merSignMsg, merCert).
 */
package com.icbc.paysdk.model;

public class PayReq {

    private String interfaceName;
    private String interfaceVersion;
    private String tranData;
    private String merSignMsg;
    private String merCert;

    public void a(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void b(String interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public void c(String tranData) {
        this.tranData = tranData;
    }

    public void d(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public void e(String merCert) {
        this.merCert = merCert;
    }
}
