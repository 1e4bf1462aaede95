package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.Map;

/**
 * One authentication step against the SF gateway (1 name/password, 10 EMM authorization,
 * 16 session id). errorCode 1 means passed, 0 failed, with errorMessage telling why.
 */
public abstract class Authentication {

    protected int errorCode;
    protected String errorMessage;

    private final int authType;
    private String serverUrl;

    protected Authentication(int authType) {
        this.authType = authType;
    }

    /**
     * Runs the step against the gateway at serverUrl ("https://host:port"); true when it passed.
     */
    public boolean auth(String serverUrl, Bundle params) {
        this.serverUrl = serverUrl;
        String result = doRequestAuth(serverUrl, params);
        if (result == null) {
            errorCode = 0;
            errorMessage = "网络异常，无法连接VPN服务器";
            return false;
        }
        errorCode = 1;
        errorMessage = "";
        parseResponse(result);
        return errorCode == 1;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected abstract String doRequestAuth(String serverUrl, Bundle params);

    /**
     * The gateway's answer: <Auth><ErrorCode>1|0</ErrorCode><Message>..</Message></Auth>.
     */
    protected void parseResponse(String result) {
        try {
            Map<String, Object> auth = (Map<String, Object>) ((Map<String, Object>) XmlReader.parse(result)).get("Auth");
            errorCode = Integer.parseInt((String) auth.get("ErrorCode"));
            errorMessage = (String) auth.get("Message");
        } catch (Exception e) {
            errorCode = 0;
            errorMessage = "VPN服务器应答无法解析";
        }
    }

    protected String getUrlParams() {
        return "?mobile=1&auth_type=" + authType;
    }

    protected String getServerUrl() {
        return serverUrl;
    }
}
