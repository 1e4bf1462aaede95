/*
 * Collects static helpers that a larger SDK uses for networking and device state: routing a
 * WebView through an HTTP proxy, reading IP and MAC addresses, big-endian packing and unpacking of
 * primitives, hex conversions, zlib inflation and a random token. setProxy picks one of five
 * reflective strategies by SDK_INT, and most of them reach hidden framework fields through
 * readField or reach registered broadcast receivers. Every preference getter and setter uses the
 * static prefs handle, so initPrefs must run before any of them or they throw a
 * NullPointerException. getDeviceIp falls back from Wi-Fi info to an interface scan, and
 * getMacAddress falls back from Wi-Fi info to the interface bound to a given IP and then to wlan0.
 */
package com.dravaria;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.apache.http.HttpHost;
import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtil {

    /**
     * Handle to the private ies_global_config preference file. It stays null until initPrefs runs,
     * and each preference accessor below dereferences it directly.
     */
    private static SharedPreferences prefs = null;

    /**
     * Dispatches on the running SDK level to the reflective strategy written for it: up to
     * HONEYCOMB_MR2, up to ICE_CREAM_SANDWICH_MR1, up to JELLY_BEAN_MR2, KITKAT, and everything
     * newer. The branches test ascending upper bounds, so each level falls into exactly one.
     * unset_p asks to clear the proxy instead of setting it; the oldest path takes no such flag
     * and always installs host_p:port_p. The result is whatever the chosen strategy reports, which
     * is true only when its reflection chain completed.
     */
    static boolean setProxy(WebView webView, String host_p, int port_p, boolean unset_p) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            return setProxyApi13(webView, host_p, port_p);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return setProxyApi14(webView, host_p, port_p, unset_p);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return setProxyApi41(webView, host_p, port_p, unset_p);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return setProxyApi19(webView, host_p, port_p,
                "android.app.Application", unset_p);
        }
        return setProxyApi21(webView, host_p, port_p, "android.app.Application",unset_p);
    }

    static void initPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. Calling this again replaces the
        // handle for all later accessor calls, since they read the static field.
        prefs = context.getSharedPreferences("ies_global_config", Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when the whole string is a dotted quad whose four parts each lie in 0 to
     * 255. Null or empty input returns false before the regex is compiled.
     */
    public static boolean isIpv4Address(String input_p) {
        if (input_p == null || "".equals(input_p)) {
            return false;
        }
        String regex = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(input_p);
        return matcher.matches();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean setProxyApi13(WebView webView, String host_p, int port_p) {
        IesLogger.info("Setting proxy with <= 3.2 API.");

        boolean ret = false;
        HttpHost proxyServer = new HttpHost(host_p, port_p);

        Class networkClass = null;
        Object networkObj = null;

        try {
            networkClass = Class.forName("android.webkit.Network");
            if (networkClass == null) {
                IesLogger.error("failed to get class for android.webkit.Network");
                return ret;
            }

            Method getInstanceMethod = networkClass.getMethod("getInstance", Context.class);
            if (getInstanceMethod == null) {
                IesLogger.error("failed to get getInstance method");
            }

            // getInstance is static, so Method.invoke ignores the class object passed as receiver;
            // the WebView's context is the real argument.
            networkObj = getInstanceMethod.invoke(networkClass, webView.getContext());

        } catch (Exception ex) {
            IesLogger.error("error getting network: ");
            IesLogger.logException(ex);
            return ret;
        }

        if (networkObj == null) {
            IesLogger.error("error getting network: network is null");
            return ret;
        }

        Object requestQueueObj = null;

        try {
            requestQueueObj = readField(
                networkClass.getDeclaredField("mRequestQueue"), networkObj);
        } catch (Exception ex) {
            IesLogger.error("error getting field value");
            IesLogger.logException(ex);
            return ret;
        }

        if (requestQueueObj == null) {
            IesLogger.error("Request queue is null");
            return ret;
        }

        Field proxyHostField = null;
        Class requestQueueClass = null;
        try {
            requestQueueClass = Class.forName("android.net.http.RequestQueue");
            proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
        } catch (Exception ex) {
            IesLogger.error("error getting proxy host field");
            IesLogger.logException(ex);
            return ret;
        }

        // The field's original accessibility flag is saved so the finally block can restore it
        // whether or not the write throws.
        boolean temp = proxyHostField.isAccessible();
        try {
            proxyHostField.setAccessible(true);
            proxyHostField.set(requestQueueObj, proxyServer);
        } catch (Exception ex) {
            IesLogger.error("error setting proxy host");
            IesLogger.logException(ex);
            return ret;
        } finally {
            proxyHostField.setAccessible(temp);
        }

        IesLogger.info("Setting proxy with <= 3.2 API successful!");

        ret = true;

        return ret;
    }

    static void setHttpProxyPort(int port_p) {
        // commit() writes synchronously and blocks until the preference file is updated.
        prefs.edit().putInt("HTTP_PROXY_PORT", port_p).commit();
    }

    public static int getHttpProxyPort() {
        // Returns 0 when no port has ever been stored.
        return prefs.getInt("HTTP_PROXY_PORT", 0);
    }

    /**
     * Decompress data.
     *
     * @param data Data for decompression
     *
     * @return A decompressed data or null on error
     */
    public static byte[] inflate(byte[] data) {
        // A null input returns null, the same value returned for data that fails to inflate, so
        // callers see both cases alike.
        if (data == null) {
            return null;
        }

        // Output is drained in 1024-byte chunks into baos, so the result can be any size; e.g.
        // 3000 inflated bytes arrive as 1024, 1024 and 952.
        byte[] output = new byte[1024];
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            while (!decompresser.finished()) {
                int decompressLength = decompresser.inflate(output);
                // A zero-length result means the inflater needs more input or a preset dictionary.
                // All input was supplied up front, so looping again would never progress; the loop
                // stops and returns whatever was produced so far.
                if (decompressLength > 0) {
                    baos.write(output, 0, decompressLength);
                } else {
                    break;
                }
            }
            // end() releases the inflater's native memory; it is called on both the success path
            // and the DataFormatException path.
            decompresser.end();
            return baos.toByteArray();
        } catch (DataFormatException e) {
            decompresser.end();
            IesLogger.logException(e);
            IesLogger.error(e.getMessage());
            Log.d("ZipUtil", e.getMessage());
            return null;
        }
    }

    public static String[] getLicenseServers() {
        // Servers are stored as one comma-separated string. A missing or empty value yields null
        // rather than an empty array, and split does not trim, so "a, b" yields "a" and " b".
        String servers = prefs.getString("LICENSE_SERVER_ADDR", "");
        if (TextUtils.isEmpty(servers)) {
            return null;
        }
        return servers.split(",");
    }

    /**
     * Reports the device's IPv4 address as dotted text and throws IESException with code 51 if the
     * SDK is not initialised. It tries the Wi-Fi connection info first, then the first
     * non-loopback IPv4 address of any interface, then falls back to 0.0.0.0. When Build.PRODUCT
     * is google_sdk or sdk, it returns a fixed address instead.
     */
    public static String getDeviceIp() throws IESException {
        if (!IESSDK.isIesInit()) {
            throw new IESException(51);
        }
        WifiManager wifiMgr = (WifiManager) IESSDK.getContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo != null ? wifiInfo.getIpAddress() : 0;
        // WifiInfo holds the address as an int with the first octet in the low byte, so the octets
        // are unpacked low byte first; e.g. 0x0101A8C0 gives 192.168.1.1. The last shift is
        // unsigned so a top octet above 127 does not print as negative.
        String ipAddress = (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
                + ((ip >> 16) & 0xff) + "." + (ip >>> 24);

        if (TextUtils.isEmpty(ipAddress) || "0.0.0.0".equals(ipAddress))
            ipAddress = getLocalIpv4Address();
        if (ipAddress == null)
            ipAddress = "0.0.0.0";

        if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT))
            ipAddress = "10.153.129.88";
        return ipAddress;
    }

    public static void setGesturePasswordEnabled(boolean enable) {
        prefs.edit().putBoolean("enableGesturePassword", enable).commit();
    }

    public static boolean isGesturePasswordEnabled() {
        // Returns false when the key has never been written.
        return prefs.getBoolean("enableGesturePassword", false);
    }


    /**
     * ICE_CREAM_SANDWICH strategy: walks WebView.mWebViewCore, then WebViewCore.mBrowserFrame,
     * then the static BrowserFrame.sJavaBridge, and calls the bridge's updateProxy with a
     * ProxyProperties object. Any exception along the chain is logged and reported as false.
     */
    private static boolean setProxyApi14(final WebView webView, String host_p, int port_p,
            boolean unset_p) {
        boolean ret = false;

        try {

            IesLogger.info("Setting proxy with 4.0 API.");

            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");
            Class bridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] parameterTypes = {proxyPropertiesClass};
            Method updateProxyInstanceMethod = bridgeClass.getDeclaredMethod(
                "updateProxy", parameterTypes);

            Field webviewClassicField = Class.forName(
                "android.webkit.WebView").getDeclaredField("mWebViewCore");
            Object webviewClassicInstance = readField(webviewClassicField, webView);

            Field browserFrameField = Class.forName("android.webkit.WebViewCore")
                .getDeclaredField("mBrowserFrame");
            Object browserFrameInstance = readField(
                browserFrameField, webviewClassicInstance);

            Field bridgeField = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sJavaBridge");
            // sJavaBridge is static, so Field.get ignores the instance passed in. The earlier
            // reads still have to succeed, or their exception ends the chain.
            Object bridgeInstance = readField(bridgeField, browserFrameInstance);

            // Looked up by the signature (String, int, String); the third argument is always
            // passed as null below.
            Constructor proxyPropertiesConstructor = proxyPropertiesClass
                .getConstructor(new Class[]{String.class, int.class, String.class});

            // a null proxy clears the setting
            Object proxyPropertiesInstance = unset_p ? null
                : proxyPropertiesConstructor.newInstance(host_p, port_p, null);

            updateProxyInstanceMethod.invoke(bridgeInstance, proxyPropertiesInstance);

            IesLogger.info("Setting proxy with 4.0 API successful!");
            ret = true;

        } catch (Exception ex) {
            IesLogger.error("failed to set HTTP proxy: " + ex);
            IesLogger.logException(ex);
            return ret;
        }

        return ret;
    }

    /**
     * Returns the device MAC address in upper case, or an empty string. It starts from the Wi-Fi
     * connection info. If that is empty, it formats the hardware address of the interface bound to
     * localIP. If the value then ends with 00:00, it is replaced by the wlan0 address. It needs
     * the SDK context to be set.
     */
    public static String getMacAddress(String localIP) throws IESException {
        WifiManager wifiMgr = (WifiManager) IESSDK.getContext()
            .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		String macAddress = wifiInfo != null ? wifiInfo.getMacAddress() : null;
		if (macAddress == null || "".equals(macAddress)) {
			//GetMacAddress by localIP
			try {
				// Any failure in this block is caught below and leaves macAddress as it was.
				// Examples are an unresolvable localIP, no interface for the address, or a null
				// hardware address.
				InetAddress ip = InetAddress.getByName(localIP);
				NetworkInterface network  = NetworkInterface.getByInetAddress(ip);
				byte[] mac = network.getHardwareAddress();
				StringBuffer sb  = new StringBuffer();
				int len = mac.length;
	            for (int i = 0; i < len; i++) {
            		if (i > 0) {
            			sb.append(':');
            		}
            	   	// Masking with 0xFF maps a negative byte into 0-255 before formatting, so byte
            	   	// -16 becomes f0 rather than fffffff0.
            	   	String s = Integer.toHexString(mac[i] & 0xFF);
                	// 0+s is string concatenation that pads a single hex digit with a leading
                	// zero: 5 becomes 05.
                	sb.append(s.length() == 1 ? 0+s : s);
                }
                macAddress = sb.toString().toUpperCase();
			} catch(Exception ex) {
				//do nothing
			}
		}
        if (macAddress == null) {
            macAddress = "";
        } else if (macAddress.endsWith("00:00")) {
            try {
                macAddress = getWlanMacAddress();
            } catch (IOException e) {
                // Ignore
            }
        }
        // Upper-casing here also normalises the value taken directly from the Wi-Fi info.
        return macAddress.toUpperCase();
    }

    public static void setCountdownSecond(int countdown) {
        prefs.edit().putInt("countdownSecond", countdown).commit();
    }

    public static int getCountdownSecond() {
        // Returns 0 when the key has never been written.
        return prefs.getInt("countdownSecond", 0);
    }

    public static void setCheckedCount(int count) {
        prefs.edit().putInt("checkedCount", count).commit();
    }

    /**
     * Builds a 20-byte token. A language tag chosen from the default locale is copied to the
     * start, and the first 16 bytes are mixed with the hex text of four random bytes. Those four
     * random bytes are then placed at offsets 16 to 19, and all 20 bytes are mixed with a fixed
     * key. The loop retries with fresh randomness while the last byte comes out zero, and returns
     * an empty array once the retry counter passes 100.
     */
    public static byte[] generateToken() {
        byte[] token = new byte[20];
        int failTrialCount;

        Random rnd = new SecureRandom();
        for (failTrialCount = 0; ; ) {
            // The token array is not cleared between attempts. The 13-byte tag overwrites only
            // bytes 0 to 12, so bytes 13 to 15 keep the values left by the previous attempt before
            // being mixed again.
            byte[] rndBuf = new byte[4];
            rnd.nextBytes(rndBuf);
            // Boxing to Byte matters here: Formatter treats a negative Byte as unsigned 8-bit, so
            // -16 prints as f0. The resulting eight hex characters, not the raw bytes, are what
            // gets mixed into the first 16 token bytes.
            String rndHex = String.format("%02x%02x%02x%02x", (Byte) rndBuf[0], (Byte) rndBuf[1],
                (Byte) rndBuf[2], (Byte) rndBuf[3]);
            String language_package = null;
            Locale defaultLocale = Locale.getDefault();

            String strModelVersionBuild;
            // The CH tag is used only when the default locale's display language equals that of
            // Locale.PRC and its country code is cn in any case. Every other locale gets the EN
            // tag, including the same language with another country.
            if (defaultLocale != null
                && defaultLocale.getDisplayLanguage().equalsIgnoreCase(
                Locale.PRC.getDisplayLanguage())) {
                String areaCode = defaultLocale.getCountry();
                boolean isCH = areaCode.equalsIgnoreCase("cn");
                language_package = isCH ? "CH V7.03-0005" : "EN V7.03-0005";
            } else {
                language_package = "EN V7.03-0005";
            }

            strModelVersionBuild = language_package;
            byte[] modelVersionBuild = strModelVersionBuild.getBytes();
            // The third byte, the space in either tag, is overwritten with 0xA0 before the tag
            // enters the token.
            modelVersionBuild[2] = (byte) 0xA0;
            System.arraycopy(modelVersionBuild, 0, token, 0, modelVersionBuild.length);
            // With length 16, the 8 hex characters repeat twice across bytes 0 to 15 and are
            // applied forward and then reversed.
            xorMix(rndHex.getBytes(), token, 16);
            System.arraycopy(rndBuf, 0, token, 16, rndBuf.length);
            // The random bytes at 16 to 19 were placed after the first mix, so only this final mix
            // over all 20 bytes covers them.
            xorMix("Oly5D62FaE94W7".getBytes(), token, 20);

            // A zero last byte triggers another attempt. The counter allows at most 102 attempts:
            // when it reaches 101 the loop exits, and the check below returns an empty array even
            // if that attempt produced a nonzero byte.
            if (token[token.length - 1] != 0 || 100 < failTrialCount) {
                break;
            }
            failTrialCount++;
        }
        if (100 < failTrialCount) {
            return new byte[0];
        }

        return token;
    }

    public static int getCheckedCount() {
        return prefs.getInt("checkedCount", 0);
    }

    public static void disableFingerprint(boolean disable) {
        prefs.edit().putBoolean("enable_fingerprint", false).commit();
    }

    /**
     * Scans every network interface and returns the colon-separated upper-case hardware address of
     * the one named wlan0. It returns an empty string when no interface has that name or that
     * interface has no hardware address. Other interfaces are formatted but discarded, and if
     * several are named wlan0 the last one wins.
     */
    public static String getWlanMacAddress() throws SocketException {
        Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        String result = null;
        while (networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac != null && mac.length != 0) {
                StringBuilder stringBuilder = new StringBuilder();

                for (byte aMac : mac) {
                    // %02X prints each byte as two upper-case digits, and the colon left after the
                    // last byte is removed below: bytes 0A 1B give 0A:1B.
                    stringBuilder.append(String.format("%02X:", aMac));
                }
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                String s = stringBuilder.toString();
                if (networkInterface.getName().equals("wlan0")) {
                    result = s;
                }
            }
        }
        return result == null ? "" : result;
    }

    public static boolean isFingerprintEnabled() {
        // Returns false when the key has never been written.
        return prefs.getBoolean("enable_fingerprint", false);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean setProxyApi41(WebView webview_p, String host_p, int port_p,
            boolean unset_p) {
        boolean ret = false;
        IesLogger.info("Setting proxy with 4.1 - 4.3 API.");

        try {
            Class classicClass = Class.forName("android.webkit.WebViewClassic");

            Class webViewClass = Class.forName("android.webkit.WebView");

            Method fromWebViewMethod = classicClass.getDeclaredMethod(
                "fromWebView", new Class[]{webViewClass});

            // fromWebView is static, so invoke takes a null receiver.
            Object webViewClassic = fromWebViewMethod.invoke(null, webview_p);

            Field mViewCoreField = Class.forName(
                "android.webkit.WebViewClassic").getDeclaredField("mWebViewCore");
            Object mWebViewCoreObject = readField(mViewCoreField, webViewClassic);

            Field mBroserFrameField = Class.forName("android.webkit.WebViewCore")
                .getDeclaredField("mBrowserFrame");
            Object mBroserFramObject = readField(mBroserFrameField, mWebViewCoreObject);

            Field sJavaBridgeField = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sJavaBridge");
            Object sJavaBridgeObject = readField(sJavaBridgeField, mBroserFramObject);

            Class proxyPropertiesClass = Class.forName("android.net.ProxyProperties");

            Constructor proxyPropertiesConstructor = proxyPropertiesClass.getConstructor(
                new Class[]{String.class, int.class, String.class});

            Class sJETBridgeClass = Class.forName("android.webkit.JWebCoreJavaBridge");
            Method updateProxyMethod = sJETBridgeClass.getDeclaredMethod("updateProxy",
                new Class[]{proxyPropertiesClass});

            // a null proxy clears the setting
            Object proxyPropertiesObject = unset_p ? null
                : proxyPropertiesConstructor.newInstance(host_p, port_p, null);

            updateProxyMethod.invoke(sJavaBridgeObject, proxyPropertiesObject);
        } catch (Exception ex) {
            IesLogger.error("Setting proxy with >= 4.1 API failed with error: "
                + ex.getMessage());
            IesLogger.logException(ex);
            return ret;
        }

        IesLogger.info("Setting proxy with 4.1 - 4.3 API successful!");
        ret = true;

        return ret;
    }

    /**
     * XORs the first tgt_length bytes of buff_tgt in place with buff_xor repeated end to end,
     * applying that stream twice: once front to back and once to the mirrored positions. For
     * length 20 and an 8-byte key, the stream is the key twice plus its first 4 bytes, and byte k
     * ends up XORed with stream[k] and stream[19 - k]. buff_tgt must hold at least tgt_length
     * bytes, and an empty buff_xor makes the division throw ArithmeticException.
     */
    private static void xorMix(byte[] buff_xor, byte[] buff_tgt, int tgt_length) {
        int i;
        int j;
        int temp_length;
        byte[] buff_temp = new byte[tgt_length];

        int xor_length = buff_xor.length;

        // Fills the stream with whole copies of the key; j ends as the number of full copies so
        // the remainder can be filled next.
        for (i = 0, j = 0; j < tgt_length / xor_length; j++) {
            System.arraycopy(buff_xor, 0, buff_temp, j * xor_length, xor_length);
        }

        temp_length = j * xor_length;
        // Fills the tail with the key's leading bytes; e.g. length 20 and an 8-byte key copy two
        // whole keys and then 4 more bytes. A key longer than tgt_length skips the loop and copies
        // just its first tgt_length bytes here.
        System.arraycopy(buff_xor, 0, buff_temp, temp_length, tgt_length - temp_length);

        for (i = 0; i < tgt_length; i++) {
            buff_tgt[i] ^= buff_temp[i];
        }
        // XOR is its own inverse, so a position whose stream byte equals the mirrored one is
        // restored. The middle byte of an odd length always gets the same stream byte twice and
        // ends unchanged.
        for (i = 0; i < tgt_length; i++) {
            buff_tgt[tgt_length - i - 1] ^= buff_temp[i];
        }
    }

    /**
     * KITKAT strategy: sets or clears the process-wide http and https proxy system properties. It
     * then finds each registered broadcast receiver of the application whose class name contains
     * ProxyChangeListener. It calls that receiver's onReceive directly with a PROXY_CHANGE_ACTION
     * intent whose proxy extra is a ProxyProperties object, or null when unsetting. className
     * names the class declaring mLoadedApk; setProxy passes android.app.Application.
     */
    private static boolean setProxyApi19(WebView webView, String host_p, int port_p,
            String className, boolean unset_p) {

        IesLogger.info("Setting proxy with >= 4.4 API.");
        boolean ret = false;

        Context appContext = webView.getContext().getApplicationContext();
        if (unset_p) {
            // The system properties are changed before the reflection below, so they stay changed
            // even if that reflection fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");

        } else {
            System.setProperty("http.proxyHost", host_p);
            // The port is stored as decimal text, e.g. 8080 becomes "8080".
            System.setProperty("http.proxyPort", port_p + "");
            System.setProperty("https.proxyHost", host_p);
            System.setProperty("https.proxyPort", port_p + "");
        }

        try {
            //get 'mLoadedApk' for 'android.app.Application' class
            Class applicationClass = Class.forName(className);
            // getField finds only public fields, including inherited ones; if there is none with
            // this name, NoSuchFieldException is logged and false returned.
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            // The field is read from the application context, which must therefore be an instance
            // of className.
            Object mloadedApk = mLoadedApkField.get(appContext);

            //get 'mReceivers' for 'android.app.LoadedApk' class
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversFields = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversFields.setAccessible(true);
            // mReceivers is treated as a map whose values are themselves maps keyed by receiver
            // objects; only the keys of the inner maps are visited.
            ArrayMap receivers = (ArrayMap) mReceiversFields.get(mloadedApk);

            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((ArrayMap) receiverMap).keySet()) {
                    Class clazz = receiver.getClass();
                    // The substring match can cover several classes, and every matching receiver
                    // is invoked, not just the first.
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiverMethod = clazz.getDeclaredMethod(
                            "onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);
                        Constructor declaredConstructor = Class.forName(
                            "android.net.ProxyProperties").getConstructor(
                            new Class[]{String.class, int.class, String.class});
                        declaredConstructor.setAccessible(true);
                        // The ProxyProperties object is built even when unsetting, but the extra
                        // is then set to null.
                        Object objectProxyPro = declaredConstructor.newInstance(
                            host_p, port_p, null);
                        // The Parcelable cast selects the putExtra overload for Parcelable values,
                        // which also receives the null when unset_p is true.
                        intent.putExtra("proxy", unset_p ? null
                            : (Parcelable) objectProxyPro);

                        onReceiverMethod.invoke(receiver, appContext, intent);
                    }
                }
            }

            IesLogger.info("Setting proxy with >= 4.4 API successful!");
            ret = true;

        } catch (ClassNotFoundException e) {
            IesLogger.logException(e);
        } catch (NoSuchFieldException e) {
            IesLogger.logException(e);
        } catch (IllegalAccessException e) {
            IesLogger.logException(e);
        } catch (IllegalArgumentException e) {
            IesLogger.logException(e);
        } catch (NoSuchMethodException e) {
            IesLogger.logException(e);
        } catch (InvocationTargetException e) {
            IesLogger.logException(e);
        } catch (InstantiationException e) {
            IesLogger.logException(e);
        }

        return ret;
    }

    /**
     * Returns the textual form of the first non-loopback IPv4 address found across all interfaces,
     * in enumeration order. Returns null when there is none or when the interface list cannot be
     * read.
     */
    private static String getLocalIpv4Address() {
        String ipv4Address = null;

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // InetAddressUtils tests the address text, so IPv6 addresses are skipped; the
                    // trimmed-emptiness test also rejects blank text.
                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(inetAddress
                        .getHostAddress())
                            && !TextUtils.isEmpty(inetAddress
                                .getHostAddress().toString().trim())) {
                        ipv4Address = inetAddress.getHostAddress().toString();
                        return ipv4Address;
                    }
                }
            }
        } catch (SocketException ex) {
            IesLogger.logException(ex);
        }

        return ipv4Address;
    }

    /**
     * Reports whether some point-to-point interface carries a non-loopback IPv4 address, using the
     * same address filter as getLocalIpv4Address. Returns false on no match and on a
     * SocketException.
     */
    public static boolean isPointToPointIpv4Up() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf
                    .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {

                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(inetAddress
                        .getHostAddress())
                            && !TextUtils.isEmpty(inetAddress
                                .getHostAddress().toString().trim())
                            && intf.isPointToPoint()) {
                        return true;
                    }
                }
            }
        } catch (SocketException ex) {
            IesLogger.logException(ex);
        }

        return false;
    }

    /**
     * Strategy for every level above KITKAT: sets or clears the same four proxy system properties,
     * then calls onReceive on each registered receiver whose class name contains
     * ProxyChangeListener. Unlike the KITKAT path, the PROXY_CHANGE_ACTION intent carries no proxy
     * extra. Any exception is logged and false returned.
     */
    private static boolean setProxyApi21(WebView webView, String host_p, int port_p,
            String className, boolean unset_p) {
        IesLogger.info("Setting proxy with == 5.0 API.");
        boolean ret = false;

        Context appContext = webView.getContext().getApplicationContext();
        if (unset_p) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");

        } else {
            System.setProperty("http.proxyHost", host_p);
            System.setProperty("http.proxyPort", port_p + "");
            System.setProperty("https.proxyHost", host_p);
            System.setProperty("https.proxyPort", port_p + "");
        }

        try {
            Class applicationClass = Class.forName(className);
            Field mLoadedApkField = applicationClass.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object mloadedApk = mLoadedApkField.get(appContext);
            Class loadedApkClass = Class.forName("android.app.LoadedApk");
            Field mReceiversFields = loadedApkClass.getDeclaredField("mReceivers");
            mReceiversFields.setAccessible(true);
            ArrayMap receivers = (ArrayMap) mReceiversFields.get(mloadedApk);

            for (Object receiverMap : receivers.values()) {
                for (Object receiver : ((ArrayMap) receiverMap).keySet()) {
                    Class clazz = receiver.getClass();
                    if (clazz.getName().contains("ProxyChangeListener")) {
                        Method onReceiverMethod = clazz.getDeclaredMethod(
                            "onReceive", Context.class, Intent.class);
                        Intent intent = new Intent(android.net.Proxy.PROXY_CHANGE_ACTION);
					// Method.invoke runs onReceive synchronously on the caller's thread, once per
					// matching receiver.
					onReceiverMethod.invoke(receiver, appContext, intent);
                    }
                }
            }

            IesLogger.info("Setting proxy with >= 4.4 API successful!");
            ret = true;

        } catch (Exception ex) {
            IesLogger.logException(ex);
        }
        return ret;
    }

    /**
     * DataOutputStream writes big-endian, so the result is 8 bytes with the most significant
     * first: 1L becomes 00 00 00 00 00 00 00 01.
     */
    public static byte[] longToBytes(long l) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeLong(l);
            out.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads a possibly private field by making it accessible for the read and then restoring the
     * previous flag. A static field ignores object_p; for an instance field, object_p must be an
     * instance of the declaring class. If get throws, the flag is left set, since there is no
     * finally block.
     */
    private static Object readField(final Field field_p, final Object object_p)
        throws IllegalArgumentException, IllegalAccessException {
        boolean temp = field_p.isAccessible();
        field_p.setAccessible(true);
        Object value = field_p.get(object_p);
        field_p.setAccessible(temp);
        return value;
    }

    /**
     * Produces four big-endian bytes: 258 becomes 00 00 01 02.
     */
    public static byte[] intToBytes(int i) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(i);
            dos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 将short值转换成byte数组
     *
     * @param s short值
     *
     * @return 转换成的byte数组
     */
    public static byte[] shortToBytes(short s) {
        // Produces two big-endian bytes, e.g. (short) -2 becomes FF FE.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(s);
            dos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }

    }

    /**
     * 从包数据中获取一个short值
     *
     * @param bytes 包数据
     * @param pos   位置
     *
     * @return short值
     */
    public static short readShortAt(byte[] bytes, int pos) {
        // Returns 0 for an empty array or when fewer than two bytes remain at pos, so a genuine
        // zero looks the same. For example, a 5-byte array accepts pos 0 to 3.
        if (bytes.length == 0) {
            return 0;
        }

        if (bytes.length < pos + 2) {
            return 0;
        }

        byte[] tmp = new byte[2];
        System.arraycopy(bytes, pos, tmp, 0, tmp.length);
        short result = 0;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(tmp);
            DataInputStream dis = new DataInputStream(bais);
            // The two bytes decode big-endian: {0x01, 0x02} gives 258.
            result = dis.readShort();

        } catch (IOException e) {
            result = 0;
        }

        return result;
    }

    /**
     * Reads the first four bytes big-endian and ignores any extra. Fewer than four bytes make
     * readInt hit end of stream, which is caught and gives 0.
     */
    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            result = dis.readInt();
        } catch (IOException e) {
            result = 0;
        }

        return result;
    }

    /**
     * 从包数据中获取一个int值
     *
     * @param bytes 包数据
     * @param pos   位置
     *
     * @return int值
     */
    public static int readIntAt(byte[] bytes, int pos) {
        // Uses the same bounds rule as readShortAt with a four-byte window: an 8-byte array
        // accepts pos 0 to 4, and out-of-range reads give 0.
        if (bytes.length == 0) {
            return 0;
        }

        if (bytes.length < pos + 4) {
            return 0;
        }

        byte[] tmp = new byte[4];
        System.arraycopy(bytes, pos, tmp, 0, tmp.length);
        int result = 0;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(tmp);
            DataInputStream dis = new DataInputStream(bais);
            result = dis.readInt();

        } catch (IOException e) {
            result = 0;
        }

        return result;
    }

    /**
     * 从包数据中获取一个long值
     *
     * @param bytes 包数据
     * @param pos   位置
     *
     * @return long值
     */
    public static long readLongAt(byte[] bytes, int pos) {
        // Uses an eight-byte window: a 10-byte array accepts pos 0 to 2, and out-of-range reads
        // give 0.
        if (bytes.length == 0) {
            return 0;
        }

        if (bytes.length < pos + 8) {
            return 0;
        }

        byte[] tmp = new byte[8];
        System.arraycopy(bytes, pos, tmp, 0, tmp.length);
        long result = 0L;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(tmp);
            DataInputStream dis = new DataInputStream(bais);
            result = dis.readLong();

        } catch (IOException e) {
            result = 0;
        }

        return result;
    }

    /**
     * 将byte数组转换成16进制形式的字符串，每16个字节换行。
     *
     * @param bytes 包数据
     *
     * @return 16进制形式的字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // A null array gives an empty string. Exactly 16 bytes end with a trailing newline, while
        // 17 bytes put the last pair alone on a second line.
        if (bytes == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String tmp;
        for (int i = 0; i < bytes.length; ) {
            // Masking with 0xFF keeps a negative byte to two digits: -1 gives ff.
            tmp = Integer.toHexString(0xFF & bytes[i]);
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }

            sb.append(tmp);
            i++;

            if (i % 16 == 0)
                sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * 处理字符串地址
     *
     * @param host 字符串地址
     *
     * @return byte数组
     */
    public static byte[] resolveAddress(String host) {
        byte[] ret;

        try {
            // A host name may need a DNS lookup and block; a literal address is parsed directly.
            // The result is 4 bytes for IPv4 and 16 for IPv6. An unresolvable host gives an empty
            // array, because UnknownHostException is an IOException.
            InetAddress address = InetAddress.getByName(host);
            ret = address.getAddress();
        } catch (IOException e) {
            ret = new byte[0];
        }

        return ret;
    }

    /**
     * 从包数据中获取一个char值
     *
     * @param bytes 包数据
     * @param pos   位置
     *
     * @return char值
     */
    public static char readCharAt(byte[] bytes, int pos) {
        // Decodes the two bytes at pos as a big-endian UTF-16 code unit: {0x00, 0x41} gives 'A'.
        // Out-of-range reads give char 0.
        if (bytes.length == 0) {
            return 0;
        }

        if (bytes.length < pos + 2) {
            return 0;
        }

        byte[] tmp = new byte[2];
        System.arraycopy(bytes, pos, tmp, 0, tmp.length);
        char result = 0;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(tmp);
            DataInputStream dis = new DataInputStream(bais);
            result = dis.readChar();

        } catch (IOException e) {
            result = 0;
        }

        return result;
    }

    /**
     * 将char值转换成byte数组
     *
     * @param c 要转换的char值
     *
     * @return 转换成的byte数组
     */
    public static byte[] charToBytes(char c) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Writes the char as two big-endian bytes, e.g. 'A' becomes 00 41.
            dos.writeChar(c);
            dos.close();
            return baos.toByteArray();
        } catch (IOException e) {
            return null;
        }

    }


    /**
     * Compares serviceClass_p with the class name of each running service reported by
     * ActivityManager and returns true at the first exact match. A null context or an empty class
     * name logs an error and returns false. Only up to 500 entries are requested, and the name
     * must be fully qualified, since it is compared with getClassName.
     */
    public static boolean isServiceRunning(Context context_p, String serviceClass_p) {
        boolean result = false;

        if ((null == context_p) || (TextUtils.isEmpty(serviceClass_p))) {
            IesLogger.error("IESUtil.isServiceRunning: parameter is empty");
            return result;
        }

        ActivityManager activityManager =
            (ActivityManager) context_p.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos =
            activityManager.getRunningServices(500);

        if (null == runningServiceInfos || runningServiceInfos.size() == 0) {
            return false;
        }

        int size = runningServiceInfos.size();

        for (int index = 0; index < size; index++) {
            ActivityManager.RunningServiceInfo runningServiceInfo =
                runningServiceInfos.get(index);

            if (serviceClass_p.equals(runningServiceInfo.service.getClassName())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Turns each byte into two upper-case hex digits with no separator, e.g. {0x0A, -1} gives
     * 0AFF. The initial capacity is only a hint, since the result is twice the input length.
     */
    public static String bytesToHexUpper(byte[] b_p) {
        StringBuffer sbuf = new StringBuffer(b_p.length);

        for (int index = 0; index < b_p.length; index++) {
            String tempStr = Integer.toHexString(b_p[index] & 0xff);

            if (tempStr.length() < 2) {
                sbuf.append(0);
            }

            sbuf.append(tempStr.toUpperCase(Locale.getDefault()));
        }

        return sbuf.toString();
    }

    /**
     * Converts pairs of upper-case hex digits to bytes, rounding the length down so an odd
     * trailing character is dropped. Other characters map to -1: an invalid low digit turns the
     * whole byte into 0xFF, and an invalid high digit forces the high nibble to F, so "G5" becomes
     * 0xF5.
     */
    private static byte[] hexToBytes(String motion_p) {
        int length = motion_p.length() / 2;
        byte[] bytes = new byte[length];
        char[] hex2char = motion_p.toCharArray();

        for (int p = 0; p < length; p++) {
            // pos is the index of the high digit. In "0A1B", p 0 reads 0 and A into 0x0A, and p 1
            // reads 1 and B into 0x1B.
            int pos = p << 1;
            int high = hexCharValue(hex2char[pos]) << 4;
            bytes[p] = (byte) (hexCharValue(hex2char[pos + 1]) | high);
        }

        return bytes;
    }

    private static byte hexCharValue(char motion_p) {
        // indexOf yields 0 to 15 for upper-case hex digits and -1 for anything else, including
        // lower-case letters.
        return (byte) "0123456789ABCDEF".indexOf(motion_p);
    }

    /**
     * Treats the decoded bytes as little-endian, so the last pair becomes the first octet:
     * "0100A8C0" gives 192.168.0.1. Other lengths only print a warning. Fewer than four bytes then
     * throw ArrayIndexOutOfBoundsException, and bytes past the fourth are ignored.
     */
    public static String hexToIpv4String(String hex_p) {
        byte[] bytes = hexToBytes(hex_p);

        if (bytes.length != 4) {
            System.out.println("Not an IPv4 address");
        }

        int param1 = (bytes[3] & 0xFF) << 24;
        int param2 = (bytes[2] & 0xFF) << 16;
        int param3 = (bytes[1] & 0xFF) << 8;
        int param4 = (bytes[0] & 0xFF);
        int ipAddress = param1 | param2 | param3 | param4;

        // The unsigned shift keeps the first octet positive when it exceeds 127.
        return (ipAddress >>> 24) + "." + ((ipAddress >> 16) & 0xFF) + "."
            + ((ipAddress >> 8) & 0xFF) + "." + (ipAddress & 0xFF);
    }

    /**
     * Uses the same little-endian packing without formatting, so "0100A8C0" returns 0xC0A80001.
     * That int is negative because its top bit is set.
     */
    public static int hexToIpv4Int(String hex_p) {
        byte[] bytes = hexToBytes(hex_p);

        if (bytes.length != 4) {
            System.out.println("Not a 4 byte string");
        }

        int param1 = (bytes[3] & 0xFF) << 24;
        int param2 = (bytes[2] & 0xFF) << 16;
        int param3 = (bytes[1] & 0xFF) << 8;
        int param4 = (bytes[0] & 0xFF);

        return param1 | param2 | param3 | param4;
    }

    /**
     * Estimates the physical diagonal in inches from pixel counts divided by the reported dpi on
     * each axis and treats 6.8 inches or more as a tablet. xdpi and ydpi are floats, so the
     * divisions are not truncated. For example, 1200 by 1920 pixels at 240 dpi give 5 by 8 inches
     * and a diagonal of about 9.43, so true.
     */
    public static boolean isTablet(Context context_p) {
        boolean result;
        double inches;
        DisplayMetrics dm;
        WindowManager windowManager = (WindowManager) context_p.getSystemService(Context.WINDOW_SERVICE);
        int widthPixels = windowManager.getDefaultDisplay().getWidth();
        int heightPixels = windowManager.getDefaultDisplay().getHeight();
        dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        inches = Math.sqrt(
                (Math.pow((dm.widthPixels / dm.xdpi), 2)) +
                (Math.pow((dm.heightPixels / dm.ydpi),2)));
        // A 1080 by 1920 display at 420 dpi gives about 5.25 inches, below the threshold, so
        // false.
        if (inches >= 6.8) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }
}
