package com.garneza.sslvpn.datadef;

/**
 * The gateway's login settings.
 */
public class ServiceAuthCfg {
	public eCaptchaType m_ectCaptchaType;
}
