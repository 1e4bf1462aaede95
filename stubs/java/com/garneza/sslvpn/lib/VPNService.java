/*
 * Stand-in for the TP (garneza) VPN SDK's client (com.garneza.sslvpn.lib.VPNService): talks to the
 * TP gateway (stub.gateway.TpGateway) at https://<m_strVPNIP>:<m_iServerPort>/tp/... in form
 * POSTs answered with "key=value" lines: servercfg (captcha mode), login (session), resources
 * (one "module name address" line each), service/start, service/stop, logout. Operations run on
 * a worker thread and answer through OnAcceptResultListener on the main thread; its own log lines
 * go to Loger and OnAcceptSysLogListener. The tunnel's device (the VPN interface) is the host's:
 * starting the service asks the host for the VPN permission, then opens the tunnel at the gateway.
 */
package com.garneza.sslvpn.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garneza.sslvpn.IVPNHelper;
import com.garneza.sslvpn.OnAcceptResultListener;
import com.garneza.sslvpn.OnAcceptSysLogListener;
import com.garneza.sslvpn.datadef.BaseAccountInfo;
import com.garneza.sslvpn.datadef.BaseConfigInfo;
import com.garneza.sslvpn.datadef.BaseResourceInfo;
import com.garneza.sslvpn.datadef.ServiceAuthCfg;
import com.garneza.sslvpn.datadef.VPNStaus;
import com.garneza.sslvpn.datadef.eCaptchaType;
import com.garneza.sslvpn.datadef.eLoginType;
import com.garneza.sslvpn.datadef.eOperateType;
import com.garneza.sslvpn.util.Loger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class VPNService implements IVPNHelper {

	public static final int REQUEST_VPN_PERMISSION = 0x7050;

	/* 错误码 */
	public static final int ERR_NETWORK = -1;
	public static final int ERR_ACCOUNT = 1;
	public static final int ERR_SESSION = 2;
	public static final int ERR_LOGIN_INFO = 3;
	public static final int ERR_NOT_CONFIGURED = 4;
	public static final int ERR_PERMISSION = 5;

	private static VPNService instance;

	private final Handler m_hMain = new Handler(Looper.getMainLooper());
	private final ExecutorService m_esWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable task) {
			Thread thread = new Thread(task, "garneza-sdk");
			thread.setDaemon(true);
			return thread;
		}
	});
	private OnAcceptResultListener m_lResult;
	private OnAcceptSysLogListener m_lSysLog;
	private BaseConfigInfo m_config;
	private volatile String m_strSession;
	private volatile boolean m_blServiceRunning;

	public static synchronized IVPNHelper getVPNInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new VPNService();
		}
		return instance;
	}

	public void setOnAcceptResultListener(OnAcceptResultListener listener) {
		m_lResult = listener;
	}

	public void setOnAcceptSysLogListener(OnAcceptSysLogListener listener) {
		m_lSysLog = listener;
	}

	public int getVPNRunningStateInSyncMode() {
		return (m_strSession != null ? VPNStaus.USER_LOGGEDIN : 0) | (m_blServiceRunning ? VPNStaus.VPNSERVICE_RUNNING : 0);
	}

	public String getErrorInfoByCode(int iCode) {
		switch (iCode) {
			case 0:
				return "成功";
			case ERR_NETWORK:
				return "无法连接VPN服务器";
			case ERR_ACCOUNT:
				return "用户名或密码错误";
			case ERR_SESSION:
				return "会话已失效，请重新登录";
			case ERR_LOGIN_INFO:
				return "登录信息不完整";
			case ERR_NOT_CONFIGURED:
				return "未设置VPN服务器";
			case ERR_PERMISSION:
				return "未获得VPN授权";
			default:
				return "未知错误(" + iCode + ")";
		}
	}

	public void setConfigInfo(BaseConfigInfo config) {
		m_config = config;
		run(new Runnable() {
			public void run() {
				Map<String, String> answer = request("servercfg", new HashMap<String, String>());
				int ret = ret(answer);
				ServiceAuthCfg cfg = null;
				if (ret == 0) {
					cfg = new ServiceAuthCfg();
					String captcha = answer.get("captcha");
					cfg.m_ectCaptchaType = "on".equals(captcha) ? eCaptchaType.GID_TYPE_ON
							: "auto".equals(captcha) ? eCaptchaType.GID_TYPE_AUTO : eCaptchaType.GID_TYPE_OFF;
				}
				result(eOperateType.OPERATION_GET_SERVERCFG, ret, cfg);
			}
		});
	}

	public void loginVOne(final BaseAccountInfo account) {
		run(new Runnable() {
			public void run() {
				if (account == null || account.m_iLoginType != eLoginType.LOGIN_TYPE_CODEWORD.value()
						|| account.m_strAccount == null || account.m_strAccount.length() == 0
						|| account.m_strLoginPasswd == null) {
					result(eOperateType.OPERATION_AUTH_LOGININFO, ERR_LOGIN_INFO, null);
					return;
				}
				result(eOperateType.OPERATION_AUTH_LOGININFO, 0, null);
				Map<String, String> form = new HashMap<String, String>();
				form.put("account", account.m_strAccount);
				form.put("password", account.m_strLoginPasswd);
				form.put("logintype", String.valueOf(account.m_iLoginType));
				Map<String, String> answer = request("login", form);
				int ret = ret(answer);
				if (ret == 0) {
					m_strSession = answer.get("session");
				}
				result(eOperateType.OPERATION_LOGIN_SYSTEM, ret, null);
			}
		});
	}

	public void requestVPNResInfo() {
		run(new Runnable() {
			public void run() {
				Map<String, String> answer = request("resources", session());
				int ret = ret(answer);
				BaseResourceInfo[] resources = null;
				if (ret == 0) {
					List<BaseResourceInfo> list = new ArrayList<BaseResourceInfo>();
					for (String line : answer.get("").split("\n")) {
						if (line.startsWith("resource=")) {
							BaseResourceInfo info = new BaseResourceInfo();
							info.m_strModule = line.substring("resource=".length()).split(" ")[0];
							list.add(info);
						}
					}
					resources = list.toArray(new BaseResourceInfo[list.size()]);
				}
				result(eOperateType.OPERATION_GET_RESOURCE, ret, resources);
			}
		});
	}

	public void startService(Activity activity, Bundle extra) {
		Intent intent = activity == null ? null : VpnService.prepare(activity);
		if (activity == null) {
			result(eOperateType.OPERATION_START_SERVICE, ERR_PERMISSION, null);
		} else if (intent != null) {
			sysLog(4, "ask the host for the VPN permission");
			activity.startActivityForResult(intent, REQUEST_VPN_PERMISSION);
		} else {
			toGrantStartVpnService(Activity.RESULT_OK);
		}
	}

	public void toGrantStartVpnService(int iResultCode) {
		if (iResultCode != Activity.RESULT_OK) {
			result(eOperateType.OPERATION_START_SERVICE, ERR_PERMISSION, null);
			return;
		}
		run(new Runnable() {
			public void run() {
				int ret = ret(request("service/start", session()));
				m_blServiceRunning = ret == 0;
				result(eOperateType.OPERATION_START_SERVICE, ret, null);
			}
		});
	}

	public void closeService() {
		run(new Runnable() {
			public void run() {
				int ret = ret(request("service/stop", session()));
				if (ret == 0) {
					m_blServiceRunning = false;
				}
				result(eOperateType.OPERATION_CLOSE_SERVICE, ret, null);
			}
		});
	}

	public void logoutVOne() {
		run(new Runnable() {
			public void run() {
				int ret = ret(request("logout", session()));
				if (ret == 0) {
					m_strSession = null;
				}
				result(eOperateType.OPERATION_LOGOUT_SYSTEM, ret, null);
			}
		});
	}

	private void run(Runnable task) {
		m_esWorker.execute(task);
	}

	private Map<String, String> session() {
		Map<String, String> form = new HashMap<String, String>();
		form.put("session", m_strSession == null ? "" : m_strSession);
		return form;
	}

	private static int ret(Map<String, String> answer) {
		try {
			return Integer.parseInt(answer.get("ret"));
		} catch (Exception e) {
			return ERR_NETWORK;
		}
	}

	/** The gateway's "key=value" lines (the whole text under ""), or ret=-1 when it cannot be reached. */
	private Map<String, String> request(String path, Map<String, String> form) {
		Map<String, String> answer = new HashMap<String, String>();
		if (m_config == null || m_config.m_strVPNIP == null || m_config.m_strVPNIP.length() == 0) {
			answer.put("ret", String.valueOf(ERR_NOT_CONFIGURED));
			return answer;
		}
		String url = "https://" + m_config.m_strVPNIP + ":" + m_config.m_iServerPort + "/tp/" + path;
		int attempts = Math.max(1, m_config.m_iRetryCount);
		for (int i = 0; i < attempts; i++) {
			try {
				String text = post(url, form);
				answer.put("", text);
				for (String line : text.split("\n")) {
					int eq = line.indexOf('=');
					if (eq > 0) {
						answer.put(line.substring(0, eq), line.substring(eq + 1));
					}
				}
				sysLog(3, path + " ret=" + answer.get("ret"));
				return answer;
			} catch (IOException e) {
				sysLog(6, path + " failed (" + (i + 1) + "/" + attempts + "): " + e.getMessage());
				if (!m_config.m_blAutoReConnect) {
					break;
				}
			}
		}
		answer.put("ret", String.valueOf(ERR_NETWORK));
		return answer;
	}

	private String post(String url, Map<String, String> form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			int timeout = Math.max(1, m_config.m_iTimeOut) * 1000;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private void sysLog(final int iLevel, final String strMessage) {
		Loger.write(iLevel, "VPNService", strMessage);
		m_hMain.post(new Runnable() {
			public void run() {
				if (m_lSysLog != null) {
					m_lSysLog.onAcceptSysLogInfo(iLevel, "VPNService", strMessage);
				}
			}
		});
	}

	private void result(final eOperateType type, final int ret, final Object data) {
		m_hMain.post(new Runnable() {
			public void run() {
				if (m_lResult != null) {
					m_lResult.onAcceptExecResultListener(type.value(), ret, data, null);
				}
			}
		});
	}
}
