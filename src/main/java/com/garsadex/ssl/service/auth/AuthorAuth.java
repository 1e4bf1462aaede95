/*
 * Runs the authorization exchange with the server, where each request carries key version 2 and a
 * natively encrypted plist of device id, auth rank, user name, device name and a random number.
 * doRequestAuth posts this body to the emm_auth endpoint and returns the raw reply, and
 * parseResponse reads an encrypted AuthInfo out of such an XML reply. checkEmm posts the same body
 * to check_emm and decrypts the whole reply. Both parse paths end in parseAuthorResult, which
 * hands the reply's random and rank to AuthorManager.verify and stores the result in
 * AuthorManager.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.ssl.common.DeviceIDManger;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.logger.Log;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.HashMap;
import java.util.Map;

public final class AuthorAuth extends Authentication {

    private static final String TAG = "AuthorizationAuth";

    public AuthorAuth() {
        super(10);
    }

    @Override
    protected String doRequestAuth(String serverUrl, Bundle params) {
        String url = serverUrl + "/por/emm_auth.csp" + getUrlParams();

        Map<String, String> body = new HashMap<String, String>();
        body.put("key_ver", "2");

        // build auth info
        String authInfo = buildAuthInfo();
        String nEncryptoData = AuthNativesManager.getInstance().nEncryptoData(authInfo);
        body.put("auth_info", nEncryptoData);

        String config = SystemConfiguration.getInstance().getConfig();
        String result = null;
        try {
            // The raw reply is returned unparsed. A thrown exception is logged as a network
            // failure and, like a null reply, gives null.
            result = AuthNativesManager.getInstance().nRequetAuthorCheck(url, body, "POST", config);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            Log.warn(TAG, "Network exception.", e);
            return null;
        }

        return null;
    }

    /**
     * Checks the current authorization with the same encrypted body as doRequestAuth and returns
     * the parsed result.
     */
    public AuthorManager.AuthorResult checkEmm() {
        String url = getServerUrl() + "/por/check_emm.csp" + getUrlParams();
        Map<String, String> body = new HashMap<String, String>();
        body.put("key_ver", "2");

        // build auth info
        String authInfo = buildAuthInfo();
        String nEncryptoData = AuthNativesManager.getInstance().nEncryptoData(authInfo);
        body.put("auth_info", nEncryptoData);

        String config = SystemConfiguration.getInstance().getConfig();
        String result;
        try {
            result = AuthNativesManager.getInstance().nRequetAuthorCheck(url, body, "POST", config);
        } catch (Exception e) {
            Log.warn(TAG, "Network exception.", e);
            // A failed request gives code -4 with interval and rank -1, and this result is not
            // stored in AuthorManager.
            return new AuthorManager.AuthorResult(-4, -1, -1);
        }

        String preResult = AuthNativesManager.getInstance().nDecryptoData(result);
        return parseAuthorResult(preResult);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void parseResponse(String result) {
        // A missing Auth node throws ObjectNullException, which the catch only logs, so errorCode
        // and errorMessage are left untouched.
        try {
            Object object = XmlReader.parse(result);
            ensureNotNull(object);

            Map<String, Object> root = (Map<String, Object>)object;
            object = root.get("Auth");
            ensureNotNull(object);

            // get resp
            Map<String, Object> auth = (Map<String, Object>)object;
            object = auth.get("AuthInfo");
            String info = (String)object;
            String preResult = "";
            // An absent or empty AuthInfo skips decryption, and parseAuthorResult receives an
            // empty string instead.
            if (!TextUtils.isEmpty(info)) {
                preResult = AuthNativesManager.getInstance().nDecryptoData(info);
            }

            AuthorManager.AuthorResult result2 = parseAuthorResult(preResult);
            // Any negative code sets errorCode to 0 and takes that code's message from
            // AuthorManager. A non-negative code changes neither field.
            if (result2.code < 0) {
                errorCode = 0;
                errorMessage = AuthorManager.getInstance().getErrorMessage(result2.code);
            }
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }
    }

    public AuthorManager.AuthorResult parseAuthorResult(String preResult) {
        // Expects an <auth> element holding ret, interval, rank and random.

        int ret = -1;
        int interval = -1;
        int rank = -1;
        int random = -1;

        try {
            Object object = XmlReader.parse(preResult);
            ensureNotNull(object);
            Map<String, Object> map = (Map<String, Object>)object;
            object = map.get("auth");
            ensureNotNull(object);
            Map<String, String> root = (Map<String, String>)object;

            // A missing child makes parseInt throw, so the fields parsed before it keep their
            // values. For example, ret 0, interval 300 and rank 2 with no random give code -3,
            // interval 300 and rank 2.
            ret = Integer.parseInt(root.get("ret"));
            interval = Integer.parseInt(root.get("interval"));
            rank = Integer.parseInt(root.get("rank"));
            random = Integer.parseInt(root.get("random"));

            AuthorManager.ParamCheck pc = new AuthorManager.ParamCheck(random, rank);
            // The value verify returns replaces the server's ret as the final code.
            ret = AuthorManager.getInstance().verify(pc, ret);
        } catch (Exception e) {
            Log.error(TAG, e.getMessage());

            ret = -3;
        }

        AuthorManager.AuthorResult result = new AuthorManager.AuthorResult(ret, interval, rank);
        // The result is stored even on failure, so a -3 from a bad reply replaces any earlier
        // stored result.
        AuthorManager.getInstance().setAuthorResult(result);

        return result;
    }

    private String buildAuthInfo() {
        String deviceId = DeviceIDManger.getInstance().getDeviceId();
        int authRank = AuthorManager.getInstance().getAuthRank();
        String userName = AuthorManager.getInstance().userName;
        String devName = DeviceIDManger.getInstance().getDeviceName();
        int random = DeviceIDManger.getInstance().getRandom();

        if (userName == null) {
            // A missing user name is sent as an empty string element rather than the text null
            // that %s would print.
            userName = "";
        }

        // Stores the random and rank of this request in AuthorManager's shared paramCheck before
        // the body is encrypted and sent.
        AuthorManager.getInstance().paramCheck.update(random, authRank);
        return String.format(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<plist version=\"1.0\">\n" +
                        "<dict>\n" +
                        // MobileId
                        "<key>mobileid</key>\n" +
                        "<string>%s</string>\n" +
                        // AuthRank
                        "<key>auth_rank</key>\n" +
                        "<integer>%d</integer>\n" +
                        // UserName
                        "<key>user_name</key>\n" +
                        "<string>%s</string>\n" +
                        // DevName
                        "<key>dev_name</key>\n" +
                        "<string>%s</string>\n" +
                        // Random
                        "<key>random</key>\n" +
                        "<integer>%d</integer>\n" +
                        "</dict></plist>",
                deviceId,
                authRank,
                userName,
                devName,
                random);
    }

    /**
     * Turns a missing XML node into a checked exception so the parse methods handle it in their
     * single catch block.
     */
    private void ensureNotNull(Object object) throws ObjectNullException {
        if (object == null) {
            throw new ObjectNullException();
        }
    }

    static class ObjectNullException extends Exception {
        /**
         * The private constructor lets only code in this file create the exception.
         */
        private ObjectNullException() {
        }
    }
}
