package com.garsadex.ssl;

/**
 * Callbacks of the SF VPN SDK, always on the main thread.
 * vpnCallback: 1 server verified, 2 logged in, 3 logged out, 4 cancelled, 5 other step done,
 * -1 authentication failed, -2 VPN environment failed, -3 L3VPN failed, -5 virtual IP revoked.
 * reloginCallback: 0 relogin started, 1 relogin finished (param -1 success).
 */
public interface IVpnDelegate {
    void vpnCallback(int messageId, int param);

    void vpnRndCodeCallback(byte[] randomCode);

    void reloginCallback(int messageId, int param);
}
