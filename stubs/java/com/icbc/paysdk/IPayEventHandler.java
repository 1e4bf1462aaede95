/*
 * Stands in for com.icbc.paysdk.IPayEventHandler of ICBC's pay SDK (a vendor jar no registry
 * serves): gets the answer to an ICBC e-pay order, a(ReqErr) when unpaid, a(PayResp) when paid.
 */
package com.icbc.paysdk;

import com.icbc.paysdk.model.PayResp;
import com.icbc.paysdk.model.ReqErr;

public interface IPayEventHandler {
    void a(ReqErr reqErr);

    void a(PayResp payResp);
}
