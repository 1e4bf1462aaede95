package com.garneza.sslvpn.datadef;

/**
 * Whether the gateway's login asks for a captcha.
 */
public enum eCaptchaType {
	GID_TYPE_OFF,
	GID_TYPE_ON,
	GID_TYPE_AUTO
}
