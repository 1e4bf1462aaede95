/*
 * Logs in with an existing twfid session id. doRequestAuth encrypts the twfid from the params
 * bundle with Crypto under a fixed key, posts it to the login_sid endpoint through HttpConnect,
 * and returns the reply text, or null when the request throws.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class TwfIdAuth extends Authentication {
    public TwfIdAuth() {
        super(16);
    }

    @Override
    protected String doRequestAuth(String serverUrl, Bundle params) {
        // build url
        String url = serverUrl + "/por/login_sid.csp" + getUrlParams();
        // This uses the bugreport logger directly, so the tag gets no SFSDK_ prefix and the line
        // is not written to the SDK log file.
        Log.debug("TwfidAuth", "L3VPN TwfidAuth doRequestAuth URL:" + url);

        Map<String, String> body = new HashMap<String, String>();
        String twfid = params.getString("twfid");

        // The twfid is sent encrypted.
        Crypto crypto = new Crypto("CRYPTO_KEY_PLACEHOLDER");
        String encryptedTwfId = crypto.encrypt(twfid);
        body.put("twfid", encryptedTwfId);

        HttpConnect httpConnect = new HttpConnect();
        String result = null;
        try {
            result = httpConnect.request(url, body);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            Log.warnWithThrowable("TwfidAuth", "Network exception.", e);
            return null;
        }

        return null;
    }
}
