/*
 * Stands in for com.ccb.ccbnetpay.message.CcbPayResultListener of CCB's net-pay SDK (a vendor jar
 * no registry serves): a(Map) gets the answer to an order (SUCCESS "Y" when paid), a(String) a
 * failure to pay at all.
 */
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
    void a(Map<String, String> result);

    void a(String error);
}
