package com.sellario.VPNLib.core;

import android.content.res.Resources;

import com.sellario.VPNLib.R;
import com.sellario.VPNLib.core.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VPN设置（网络设置对话框编辑的内容），重启后保留
 */
public class AppConfig {

    /** 是否使用VPN */
    public static boolean useVPN;
    /** 允许登录/退出VPN */
    public static boolean LOGOUT_VPN = true;
    /** VPN是否已登录 */
    public static boolean SSLLOGIN = false;

    public static String SSLUsername;
    public static String SSLPassword;
    public static String SSLIP;
    public static String SSLPort;

    /** 0 H3C，1 深信服，2 天融信 */
    public static int vpnType;
    /** 1 跟随调用方，2 手动帐号（总是登录） */
    public static int vpnLoginType;

    /** 下拉框显示的网关名称 */
    public static List<String> networkType = new ArrayList<>();
    /** 网关名称 -> "类型_地址_端口" */
    public static Map<String, String> map = new HashMap<>();

    static {
        Resources res = VPNContext.getApplication().getResources();
        String[] names = res.getStringArray(R.array.vpn_gateway_names);
        String[] addresses = res.getStringArray(R.array.vpn_gateway_addresses);
        for (int i = 0; i < names.length; i++) {
            networkType.add(names[i]);
            map.put(names[i], addresses[i]);
        }
        String[] first = addresses[0].split("_");
        useVPN = Boolean.parseBoolean(SpUtils.getString("useVPN", "false"));
        vpnType = Integer.parseInt(SpUtils.getString("vpnType", first[0]));
        vpnLoginType = Integer.parseInt(SpUtils.getString("vpnLoginType", "2"));
        SSLIP = SpUtils.getString("SSLIP", first[1]);
        SSLPort = SpUtils.getString("SSLPort", first[2]);
        SSLUsername = SpUtils.getString("SSLUsername", "");
        SSLPassword = SpUtils.getString("SSLPassword", "");
    }

    /**
     * 下拉框中该VPN类型的位置
     */
    public static int getPos(int vpnType) {
        for (int i = 0; i < networkType.size(); i++) {
            if (map.get(networkType.get(i)).startsWith(vpnType + "_")) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 保存是否使用VPN、VPN类型和登录方式
     */
    public static void update() {
        SpUtils.putString("useVPN", String.valueOf(useVPN));
        SpUtils.putString("vpnType", String.valueOf(vpnType));
        SpUtils.putString("vpnLoginType", String.valueOf(vpnLoginType));
    }
}
