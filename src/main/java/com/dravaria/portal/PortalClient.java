/*
 * Runs a client's side of a UDP portal authentication exchange. The steps are a domain request
 * that learns the portal server's address, port, login timeout and encryption flag, a login that
 * sends the account and password and stores the session values from the reply, then periodic
 * heartbeats with their handshake replies, and finally a logout. The values learned at each step
 * are kept in the static PortalConfig, and later steps read them from there, so requestDomain must
 * run before login and login before heartbeat or logout. Each request builds a PacketHeader plus
 * attributes through PacketBuilder and decodes replies with PacketParser. A separate HTTP probe
 * finds a transfer host from a redirect's Location header.
 */
package com.dravaria.portal;

import android.os.Build;
import android.text.TextUtils;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;
import com.dravaria.emo.PolicyConfig;
import com.dravaria.net2.Base64Encoder;
import com.dravaria.net2.Encryptor;
import com.dravaria.net2.UdpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

final class PortalClient {
    /**
     * Local host that each new UdpClient is bound to in openConnection; it is also used in
     * logout's failure message.
     */
    private String localHost;
    private short localPort;
    /**
     * Socket for the exchange in progress. login and requestDomain create it through
     * openConnection and always release it in a finally block. heartbeat and processHandshakeRsp
     * use it without opening it, so the caller must have called openConnection first and must
     * close it afterwards.
     */
    private UdpClient udpConnection = null;

    PortalClient(String localHost, short port) {
        this.localHost = localHost;
        this.localPort = 0;
    }

    /**
     * Creates a new UdpClient on every call and returns whether binding to localHost and localPort
     * succeeded. The third bind argument is passed through unchanged. Callers treat false as error
     * code 1.
     */
    final boolean openConnection() {
        this.udpConnection = new UdpClient();
        return this.udpConnection.bind(this.localHost, this.localPort, 1);
    }

    /**
     * Closes the current UdpClient and clears the reference, so calling it again, or calling it
     * before any open, does nothing.
     */
    final void closeConnection() {
        if (udpConnection != null) {
            this.udpConnection.close();
            this.udpConnection = null;
        }
    }

    static String getLocalIp() throws IESException {
        if (!"google_sdk".equals(Build.PRODUCT) && !"sdk".equals(Build.PRODUCT)) {
            return NetworkUtil.getDeviceIp();
        }
        return "0.0.0.0";
    }

    /**
     * Builds and sends a type-100 request to the portal IP and port that requestDomain stored,
     * then waits for the reply and hands it to processLoginRsp. It returns normally only when that
     * reply is accepted. Failing to bind throws code 1, a null build throws 3, and any failure
     * while sending or receiving throws 102. The IESException codes from processLoginRsp are
     * rethrown unchanged.
     */
    final void login(String userName, String password, String domain, boolean withToken, boolean taggedPassword) throws IESException {
        boolean openConnection = openConnection();
        if (!openConnection) {
            throw new IESException(1);
        }
        PacketHeader packetHeader = new PacketHeader((byte) 100);
        packetHeader.version = 2;
        // The serial number persists in PortalConfig, so later logins, logout and heartbeat reuse
        // it. Only a stored 0 triggers a new random value in the range 0 to 32766. A drawn 0 is
        // stored as it is and is replaced again on the next login.
        short serialNo = PortalConfig.getSerialNo();
        if (serialNo == 0) {
            short randomSerialNo = (short) new Random().nextInt(0x7FFF);
            PortalConfig.setSerialNo(randomSerialNo);
            serialNo = randomSerialNo;
        }
        packetHeader.serialNo = serialNo;
        // The header authenticator is set to the device IP's bytes, the same value that logout
        // uses.
        packetHeader.authenticator = NetworkUtil.getDeviceIp().getBytes();
        PacketBuilder packetBuilder = new PacketBuilder(packetHeader);
        packetBuilder.addAttribute(33, Base64Encoder.encode(NetworkUtil.generateToken()));
        packetBuilder.addAttribute(104, NetworkUtil.getDeviceIp());
        packetBuilder.addAttribute(103, NetworkUtil.getDeviceIp());
        // With withToken, the account text starts with a freshly generated Base64 token followed
        // by two spaces. This token is generated separately from the one already added as
        // attribute 33.
        String tokenPrefix = "";
        if (withToken) {
            byte[] encodedToken = Base64Encoder.encode(NetworkUtil.generateToken());
            tokenPrefix = new StringBuilder(String.valueOf(new String(encodedToken))).append("  ").toString();
        }
        StringBuilder sb = new StringBuilder(String.valueOf(tokenPrefix));
        int indexOf = userName.indexOf("@");
        // Normalizes the account. A name that contains "@" is trimmed on both sides of its first
        // "@", so "u1 @ ex" becomes "u1@ex", and any domain argument is ignored. A name without
        // "@" becomes "u1@d" when the domain is "d". It stays "u1" when the domain is null or
        // empty.
        String account = indexOf >= 0 ? new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("")).append(userName.substring(0, indexOf).trim()).append("@").toString())).append(userName.substring(indexOf + 1).trim()).toString() : (domain == null || "".equals(domain)) ? new StringBuilder(String.valueOf("")).append(userName).toString() : new StringBuilder(String.valueOf(new StringBuilder(String.valueOf("")).append(userName).append("@").toString())).append(domain).toString();
        String accountText = sb.append(account).toString();
        byte[] bytes = accountText.getBytes();
        try {
            bytes = accountText.getBytes("");
        } catch (UnsupportedEncodingException e) {
            // keeps the platform default encoding
        }
        // Only the withToken form gets the two marker bytes 6 and 7 placed in front of the account
        // bytes. For example, 10 account bytes become 12 bytes whose first two are 6 and 7.
        // Without a token the bytes are copied unchanged.
        byte[] accountBytes = new byte[bytes.length];
        if (withToken) {
            accountBytes = new byte[(bytes.length + 2)];
            accountBytes[0] = 6;
            accountBytes[1] = 7;
            System.arraycopy(bytes, 0, accountBytes, 2, bytes.length);
        } else {
            System.arraycopy(bytes, 0, accountBytes, 0, bytes.length);
        }
        packetBuilder.addAttribute(101, accountBytes);
        byte[] passwordBytes = password.getBytes();
        byte[] tag = {-95};
        // the password prefixed with the tag byte
        byte[] taggedBytes = new byte[(passwordBytes.length + 1)];
        System.arraycopy(tag, 0, taggedBytes, 0, 1);
        System.arraycopy(passwordBytes, 0, taggedBytes, 1, passwordBytes.length);
        // The encryption flag comes from the last domain response. When it is set, the password
        // goes into attribute 102 as an encrypted block, and attribute 56 carries 1 alongside it.
        // When it is clear, attribute 102 carries the password bytes directly.
        if (PortalConfig.isEncryptFlag()) {
            Encryptor encryptor = new Encryptor();
            int[] keyData = {};
            // A fixed 32-byte block, zero-padded after the password. The tagged form must fit in
            // 32 bytes, which means at most 31 password bytes, and the plain form must fit in 32
            // bytes. A longer value makes System.arraycopy throw before any packet is sent, and
            // that exception leaves login outside its try block.
            byte[] passwordBlock = new byte[32];
            if (taggedPassword) {
                System.arraycopy(taggedBytes, 0, passwordBlock, 0, taggedBytes.length);
            } else {
                System.arraycopy(password.getBytes(), 0, passwordBlock, 0, password.getBytes().length);
            }
            packetBuilder.addAttribute(102, encryptor.encrypt(passwordBlock, keyData));
            packetBuilder.addAttribute(56, new Byte((byte) 1));
        } else {
            if (taggedPassword) {
                packetBuilder.addAttribute(102, taggedBytes);
            } else {
                // Without tagging, the password is added as a String rather than as bytes. How it
                // is encoded then depends on PacketBuilder's String overload.
                packetBuilder.addAttribute(102, password);
            }
        }
        // The full millisecond time is stored, but the attribute carries only its low 32 bits
        // because of the int cast. heartbeat later sends the same truncated value.
        PortalConfig.setAuthTime(new Date().getTime());
        packetBuilder.addAttribute(113, Integer.valueOf((int) PortalConfig.getAuthTime()));
        // A null or empty share key builds the packet with no key. Otherwise the key's bytes and
        // its character count are passed. The same rule is repeated in requestDomain, logout and
        // heartbeat.
        byte[] sendData = (PortalConfig.getShareKey() == null || "".equals(PortalConfig.getShareKey())) ? packetBuilder.build(null, 0) : packetBuilder.build(PortalConfig.getShareKey().getBytes(), PortalConfig.getShareKey().length());
        if (sendData == null) {
            IesLogger.log("send portal LoginRequest failed: sendData is Empty");
            throw new IESException(3);
        }
        packetBuilder.logPacket(100);
        try {
            if (!sendCommonData(sendData, PortalConfig.getPortalIp(), PortalConfig.getPortalPort())) {
                throw new IESException(1, "sendData message udpconn failed. serverHost=" + PortalConfig.getPortalIp() + "serverPort=" + PortalConfig.getPortalPort());
            }
            IesLogger.log("sendData message udpconn success. serverHost=" + PortalConfig.getPortalIp() + "serverPort=" + PortalConfig.getPortalPort());
            // The wait is the login timeout converted from seconds to milliseconds, capped at
            // 8000. A timeout of 5 waits 5000 ms, and 12 waits 8000 ms.
            byte[] received = this.udpConnection.receive(PortalConfig.getLoginTimeout() * 1000 <= 8000 ? PortalConfig.getLoginTimeout() * 1000 : 8000);
            if (received == null || received.length == 0) {
                IesLogger.log("portal onLogin:receive CODE_PP_LOGIN_RESPONSE is null.");
                throw new IESException(102);
            } else if (!processLoginRsp(received)) {
                IesLogger.log("portal onLogin:receive CODE_PP_LOGIN_RESPONSE failed");
                throw new IESException(102);
            }
        } catch (IESException e) {
            // IESExceptions pass through untouched, so callers still see the specific rejection
            // codes from processLoginRsp. Any other exception, such as a NullPointerException
            // raised while parsing the reply, is logged and becomes 102. The finally block closes
            // the socket in every outcome.
            throw e;
        } catch (Exception e) {
            IesLogger.logException(e);
            throw new IESException(102);
        } finally {
            closeConnection();
        }
    }

    /**
     * Same as login, but the code 2003 that processLoginRsp throws for its error code 2 is
     * reported as code 101 with the same message. Every other exception is rethrown unchanged.
     */
    final void loginHandleConflict(String userName, String password, String domain, boolean withToken, boolean taggedPassword) throws IESException {
        try {
            login(userName, password, domain, withToken, taggedPassword);
        } catch (IESException e) {
            if (e.getErrorCode() == 2003) {
                throw new IESException(101, e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Returns false for a zero-length array without touching the socket. Otherwise it returns the
     * result of UdpClient.send. A null array makes the length check throw a NullPointerException.
     */
    private boolean sendCommonData(byte[] data, String host, int port) {
        if (data.length == 0) {
            IesLogger.log("portal sendCommonData sendData is empty");
            return false;
        }
        return this.udpConnection.send(data, host, port);
    }

    /**
     * Decodes a login reply and applies it. It returns true when the reply is accepted and false
     * when the packet type is wrong or a required handshake attribute is missing. Rejections are
     * thrown as IESException. On success it writes the handshake interval and timeout, agent
     * address and port, user id, device port and the values in PolicyConfig, so later heartbeats
     * depend on it.
     */
    private static boolean processLoginRsp(byte[] received) throws IESException {
        if (received == null) {
            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" recvBuf is empty").toString());
            return false;
        }
        PacketParser packetParser = new PacketParser();
        if (PortalConfig.getShareKey() == null) {
            packetParser.parse(received);
        } else {
            PortalConfig.getShareKey().getBytes();
            packetParser.parse(received);
        }
        packetParser.decodeAttributes();
        // byteValue is called on the result directly, so the reply must carry attribute 81. A
        // value other than 101 is refused with false.
        if (101 != packetParser.getByte((byte) 81).byteValue()) {
            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Must be Login Response.").toString());
            return false;
        }
        byte errorCode = packetParser.getByte((byte) 89).byteValue();
        // Error code 0 is the only path that stores session values. Codes 1, 3, 4 and 124 to 127
        // always throw. A code not listed in either switch returns true without reading or storing
        // any attribute.
        switch (errorCode) {
            case 0:
                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" ErrCode is CODE_SUCCESS").toString());
                // Both handshake attributes arrive in milliseconds and are stored in whole
                // seconds, so 30000 becomes 30 and 1500 becomes 1. If either one is missing, the
                // method returns false before any later value is stored.
                Long handshakeDelay = packetParser.getLong((byte) 109);
                if (handshakeDelay != null) {
                    PortalConfig.setHandshakeInterval((int) (handshakeDelay.longValue() / 1000));
                    Long handshakeOvertime = packetParser.getLong((byte) 119);
                    if (handshakeOvertime != null) {
                        PortalConfig.setHandshakeTimeout((int) (handshakeOvertime.longValue() / 1000));
                        Integer agentIp = packetParser.getInt((byte) 62);
                        if (agentIp != null) {
                            try {
                                // The agent address arrives as an int and is turned into four
                                // bytes and then into a dotted string. That string is stored both
                                // as the agent IP and as the EMO IP. A lookup failure is only
                                // logged and leaves both values as they were.
                                InetAddress agentAddress = InetAddress.getByAddress(NetworkUtil.intToBytes(agentIp.intValue()));
                                String hostAddress = agentAddress.getHostAddress();
                                PortalConfig.setEadAgentIp(hostAddress);
                                PolicyConfig.setEmoIp(hostAddress);
                                IesLogger.log("portal get emo ip is " + hostAddress);
                            } catch (IOException e) {
                                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" IOException: ").append(e.getMessage()).toString());
                            }
                        } else {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_IP").toString());
                            // An absent agent IP clears both stored addresses to the empty string,
                            // so a previous session's address is not kept.
                            PortalConfig.setEadAgentIp("");
                            PolicyConfig.setEmoIp("");
                        }
                        Integer agentPort = packetParser.getInt((byte) 63);
                        if (agentPort == null) {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_EAD_AGENT_PORT").toString());
                            // A missing agent port falls back to 9019. The EMO UDP and TCP ports
                            // below fall back to 9058 and 9059 in the same way.
                            PortalConfig.setEadAgentPort(9019);
                        } else {
                            PortalConfig.setEadAgentPort(agentPort.intValue());
                        }
                        Long userId = packetParser.getLong((byte) 100);
                        if (userId == null) {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" DomainRsp no EX_ATTR_USER_ID").toString());
                        } else {
                            PortalConfig.setUserId(userId.longValue());
                        }
                        // Stored without a null check. heartbeat later sends it back as attribute
                        // 114.
                        PortalConfig.setUserDevPort(packetParser.getString((byte) 114));
                        Integer deployEmo = packetParser.getInt((byte) 91);
                        if (deployEmo == null) {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_IF_DEPLOY_EMO").toString());
                        } else {
                            // The value is stored only when it is present. When it is missing,
                            // only a log line is written and the previous PolicyConfig value
                            // stays.
                            PolicyConfig.setAssembleEmo(deployEmo);
                        }
                        Integer emoUdpPort = packetParser.getInt((byte) 92);
                        if (emoUdpPort == null) {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_EMO_UDP_PORT").toString());
                            PolicyConfig.setPort(9059);
                        } else {
                            IesLogger.log("portal get emo udp port is " + emoUdpPort.intValue());
                            PolicyConfig.setPort(emoUdpPort);
                        }
                        Integer emoTcpPort = packetParser.getInt((byte) 93);
                        if (emoTcpPort == null) {
                            IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_EMO_TCP_PORT").toString());
                            PolicyConfig.setFallbackPort(9058);
                            break;
                        } else {
                            IesLogger.log("portal get emo tcp port is " + emoTcpPort.intValue());
                            PolicyConfig.setFallbackPort(emoTcpPort.intValue());
                            break;
                        }
                    } else {
                        IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_OVERTIME").toString());
                        return false;
                    }
                } else {
                    IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" CODE_PP_LOGIN_RESPONSE no EX_ATTR_HANDSHAKE_DELAY").toString());
                    return false;
                }
            // Codes 1, 3 and 4, and 124 to 127 in the inner switch, share one rule: a non-empty
            // reason string from attribute 115 is thrown with code 101, and otherwise a code
            // specific to the case is thrown. Code 1 gives 2002, code 3 gives 2004, and so on.
            case 1:
                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: CODE_REJECT").toString());
                String rejectReason = packetParser.getString((byte) 115);
                if (!TextUtils.isEmpty(rejectReason)) {
                    IesLogger.log(rejectReason);
                    throw new IESException(101, rejectReason);
                }
                throw new IESException(2002);
            // Unlike the other rejections, this case always throws 2003 with the reason as its
            // message, even when the reason is empty or null. loginHandleConflict depends on this
            // code.
            case 2:
                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: CODE_CONN_ALR_EXIST").toString());
                String existReason = packetParser.getString((byte) 115);
                IesLogger.log(existReason);
                throw new IESException(2003, existReason);
            case 3:
                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: CODE_USER_IS_AUTHING").toString());
                String authingReason = packetParser.getString((byte) 115);
                if (!TextUtils.isEmpty(authingReason)) {
                    IesLogger.log(authingReason);
                    throw new IESException(101, authingReason);
                }
                throw new IESException(2004);
            case 4:
                IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: CODE_FAIL").toString());
                String failReason = packetParser.getString((byte) 115);
                if (!TextUtils.isEmpty(failReason)) {
                    IesLogger.log(failReason);
                    throw new IESException(101, failReason);
                }
                throw new IESException(2005);
            default:
                // A byte cannot exceed 127, so the four inner cases cover the top of the range.
                // Any other unlisted value reaches the inner default and counts as accepted.
                switch (errorCode) {
                    case 124:
                        IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: PKT_ERR_CODE_NETWORK_ERROR").toString());
                        String networkReason = packetParser.getString((byte) 115);
                        if (!TextUtils.isEmpty(networkReason)) {
                            IesLogger.log(networkReason);
                            throw new IESException(101, networkReason);
                        }
                        throw new IESException(2007);
                    case 125:
                        IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: PKT_ERR_CODE_USERINFO_ERROR").toString());
                        String userInfoReason = packetParser.getString((byte) 115);
                        if (!TextUtils.isEmpty(userInfoReason)) {
                            IesLogger.log(userInfoReason);
                            throw new IESException(101, userInfoReason);
                        }
                        throw new IESException(2008);
                    case 126:
                        IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: PKT_ERR_CODE_DOMAIN_FAILURE").toString());
                        String domainReason = packetParser.getString((byte) 115);
                        if (!TextUtils.isEmpty(domainReason)) {
                            IesLogger.log(domainReason);
                            throw new IESException(101, domainReason);
                        }
                        throw new IESException(2009);
                    case 127:
                        IesLogger.log(new StringBuilder(String.valueOf("portal processLoginRsp:")).append(" Error code: PKT_ERR_CODE_SYSTEM_READY_STOP").toString());
                        String stopReason = packetParser.getString((byte) 115);
                        if (!TextUtils.isEmpty(stopReason)) {
                            IesLogger.log(stopReason);
                            throw new IESException(101, stopReason);
                        }
                        throw new IESException(2010);
                    default:
                        return true;
                }
        }
        return true;
    }

    /**
     * Asks serverHost, at the configured transfer port, for domain settings and waits up to 5
     * seconds. From a valid type-111 reply with error code 0, it stores the encryption flag, login
     * timeout, portal IP and portal port in PortalConfig, which login needs. It returns the
     * service type lists, or null when a non-IES exception occurs.
     */
    final PortalServiceInfo requestDomain(String serverHost) throws IESException {
        boolean openConnection = openConnection();
        if (!openConnection) {
            throw new IESException(1);
        }
        PacketHeader packetHeader = new PacketHeader((byte) 110);
        packetHeader.version = 2;
        IesLogger.logDebug("PacketHeader set up");
        PacketBuilder packetBuilder = new PacketBuilder(packetHeader);
        packetBuilder.addAttribute(104, NetworkUtil.getDeviceIp());
        packetBuilder.addAttribute(103, NetworkUtil.getDeviceIp());
        byte[] sendData = (PortalConfig.getShareKey() == null || "".equals(PortalConfig.getShareKey())) ? packetBuilder.build(null, 0) : packetBuilder.build(PortalConfig.getShareKey().getBytes(), PortalConfig.getShareKey().length());
        if (sendData == null) {
            IesLogger.log("portal sendDomainRequest failed: sendData is Empty");
            throw new IESException(3);
        }
        packetBuilder.logPacket(110);
        try {
            if (!sendCommonData(sendData, serverHost, PortalConfig.getPortalTransferPort())) {
                throw new IESException(1, "sendData message udpconn failed. serverHost=" + serverHost + "serverPort=" + PortalConfig.getPortalTransferPort());
            }
            IesLogger.log("portal sendData message udpconn success. serverHost=" + serverHost + "serverPort=" + PortalConfig.getPortalTransferPort());
            byte[] received = this.udpConnection.receive(5000);
            if (received == null || received.length == 0) {
                IesLogger.log("portal domain:receive CODE_PP_DOMAIN_RESPONSE is null.");
                throw new IESException(102);
            } else if (received == null) {
                IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(":received data is empty.").toString());
                throw new IESException(102);
            } else {
                PortalServiceInfo portalServiceInfo = new PortalServiceInfo();
                PacketParser packetParser = new PacketParser();
                if (PortalConfig.getShareKey() != null && !"".equals(PortalConfig.getShareKey())) {
                    PortalConfig.getShareKey().getBytes();
                }
                if (!packetParser.parse(received)) {
                    IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" Failed to analyse response.").toString());
                    throw new IESException(102);
                }
                packetParser.decodeAttributes();
                // Each of these conditions throws 102: a reply that fails to parse, a type other
                // than 111, or a non-zero code in attribute 89.
                if (111 != packetParser.getByte((byte) 81).byteValue()) {
                    IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" Must be Domain Response.").toString());
                    throw new IESException(102);
                } else if (packetParser.getByte((byte) 89).byteValue() != 0) {
                    IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" Get domain info failed.").toString());
                    throw new IESException(102);
                } else {
                    // A missing flag means no encryption. Only the value 1 turns it on, and login
                    // reads this flag to choose how it sends the password.
                    Byte encryptFlag = packetParser.getByte((byte) 55);
                    if (encryptFlag == null) {
                        PortalConfig.setEncryptFlag(false);
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_ENCRYPT_FLAG").toString());
                    } else {
                        PortalConfig.setEncryptFlag(encryptFlag.byteValue() == 1);
                    }
                    // The login timeout is required. It is received in milliseconds and stored in
                    // seconds, which login converts back to milliseconds and caps at 8 seconds.
                    Long loginTimeout = packetParser.getLong((byte) 116);
                    if (loginTimeout == null) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_LOGIN_TIMEOUT").toString());
                        throw new IESException(102);
                    }
                    PortalConfig.setLoginTimeout((int) (loginTimeout.longValue() / 1000));
                    // Missing service ids or descriptions are only logged. splitComma turns null
                    // or empty into an empty list, so the validity check below can still pass with
                    // both lists empty.
                    String serviceIds = packetParser.getString((byte) 60);
                    if (serviceIds == null || "".equals(serviceIds)) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_ID").toString());
                    }
                    portalServiceInfo.setServiceIdList(splitComma(serviceIds));
                    String serviceDescs = packetParser.getString((byte) 61);
                    if (serviceDescs == null || "".equals(serviceDescs)) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DESC").toString());
                    }
                    portalServiceInfo.setServiceDescList(splitComma(serviceDescs));
                    String defaultServiceId = packetParser.getString((byte) 71);
                    if (defaultServiceId == null || "".equals(defaultServiceId)) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_SERVER_TYPE_DEFAULT").toString());
                        defaultServiceId = "";
                    }
                    portalServiceInfo.setDefaultServiceId(defaultServiceId);
                    // The ids and descriptions must pair up one to one, and a non-empty default id
                    // must be one of the ids. Ids "1,2", descriptions "A,B" and default "2" pass.
                    // A default of "3", or descriptions "A", fail with 102.
                    boolean serviceTypesValid = (portalServiceInfo.getServiceDescList() == null || portalServiceInfo.getServiceIdList() == null || portalServiceInfo.getServiceDescList().size() != portalServiceInfo.getServiceIdList().size() || (portalServiceInfo.getDefaultServiceId() != null && !"".equals(portalServiceInfo.getDefaultServiceId()) && !portalServiceInfo.getServiceIdList().contains(portalServiceInfo.getDefaultServiceId()))) ? false : true;
                    if (!serviceTypesValid) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" Parse service type failed.").toString());
                        throw new IESException(102);
                    }
                    // The portal address and port are both required and are stored for login,
                    // logout and heartbeat. Both missing cases log the same port attribute name.
                    String portalIp = packetParser.getString((byte) 97);
                    if (portalIp == null || "".equals(portalIp)) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT").toString());
                        throw new IESException(102);
                    }
                    PortalConfig.setPortalIp(portalIp);
                    Integer portalPort = packetParser.getInt((byte) 98);
                    if (portalPort == null) {
                        IesLogger.log(new StringBuilder(String.valueOf("portal parseDomainRsp")).append(" CODE_PP_DOMAIN_RESPONSE no EX_ATTR_PORTAL_SERVER_PORT").toString());
                        throw new IESException(102);
                    }
                    PortalConfig.setPortalPort(portalPort.intValue());
                    return portalServiceInfo;
                }
            }
        } catch (IESException e) {
            throw e;
        } catch (Exception e) {
            IesLogger.logException(e);
            return null;
        } finally {
            closeConnection();
        }
    }

    /**
     * Splits on every comma and keeps empty fields. "a,b" gives [a, b]. ",a" gives ["", a]. "a,b,"
     * gives [a, b, ""], because the last comma at index 3 is the final character. Null or empty
     * input gives an empty list, and text without commas gives a one-element list.
     */
    private static List splitComma(String text) {
        if (text == null || "".equals(text)) {
            return new ArrayList();
        }
        ArrayList list = new ArrayList();
        int commaCount = 0;
        int lastComma = 0;
        for (int index = 0; index < text.length(); index++) {
            if (',' == text.charAt(index)) {
                commaCount++;
                if (commaCount == 1) {
                    list.add(text.substring(0, index));
                } else {
                    list.add(text.substring(lastComma + 1, index));
                }
                lastComma = index;
            }
        }
        // After the loop, everything after the last comma is added. When the text ends with a
        // comma, an empty string is added instead, so the field count is always the comma count
        // plus one.
        if (commaCount == 0) {
            list.add(text);
        } else if (lastComma == -1 || lastComma != text.length() - 1) {
            list.add(text.substring(lastComma + 1));
        } else {
            list.add("");
        }
        return list;
    }

    /**
     * Tries each probe host in order and returns the first result that is not blank after
     * trimming. It returns the empty string when every probe fails. An IESException thrown by a
     * probe ends the search at once.
     */
    final String getTransferIp() throws IESException {
        for (String probeHost : new String[]{PortalConfig.getTransferProbeHost(), "", ""}) {
            String transferIp = probeTransferIp(probeHost);
            if (transferIp != null && !"".equals(transferIp.trim())) {
                String message = "getTransferIp:Retransfer result,transfer address is:" + transferIp;
                IesLogger.log(message);
                IesLogger.logDebug(message);
                return transferIp;
            }
        }
        IesLogger.log("getTransferIp:Retransfer address failed");
        return "";
    }

    // Sends an HTTP probe and takes the host from the Location header of the redirect.
    private String probeTransferIp(String host) throws IESException {
        Socket socket = null;
        Scanner scanner = null;
        try {
            socket = new Socket();
            int colon = host.indexOf(':');
            // A host written as "name:port" connects to that port, and a bare name uses port 80.
            // The connect waits at most 6000 ms. A non-numeric port fails in Integer.parseInt, and
            // the generic catch turns that into null.
            socket.connect(colon < 0 ? new InetSocketAddress(host, 80)
                    : new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1))), 6000);
            scanner = new Scanner(socket.getInputStream());
            boolean isHttp = true;
            PrintWriter printWriter = new PrintWriter(socket.getOutputStream(), true);
            String request = "GET HTTP/1.1\r\nAccept-Language: zh-cn\r\nAccept-Encoding: gzip, deflate\r\nHost: " + host + "";
            printWriter.println(request);
            IesLogger.log("httpReq=" + request);
            int lineCount = 0;
            while (scanner.hasNextLine()) {
                String nextLine = scanner.nextLine();
                lineCount++;
                // The first response line must contain "HTTP" and one of 302, 301, 307 or 200 as a
                // substring. Otherwise reading stops and the method returns null.
                if (lineCount == 1) {
                    if (-1 == nextLine.indexOf("HTTP")) {
                        break;
                    }
                    if (-1 == nextLine.indexOf("302") && -1 == nextLine.indexOf("301") && -1 == nextLine.indexOf("307") && -1 == nextLine.indexOf("200")) {
                        break;
                    }
                } else if (nextLine.toLowerCase().contains("location")) {
                    int indexOf = nextLine.indexOf("http://");
                    if (indexOf == -1) {
                        indexOf = nextLine.indexOf("https://");
                        if (indexOf == -1) {
                            throw new IOException("Get transfer ip from Location failed.");
                        }
                        isHttp = false;
                    }
                    String location = nextLine.substring(indexOf + (isHttp ? 7 : 8));
                    // A URL with no "/" after the host makes substring throw. The generic catch
                    // turns that into a null result as well.
                    String address = location.substring(0, location.indexOf("/"));
                    int portIndex = address.indexOf(":");
                    if (portIndex > 0) {
                        address = address.substring(0, portIndex);
                    }
                    return address;
                }
            }
            // Reached when the stream ends with no Location line, or when the status line check
            // breaks out of the loop.
            return null;
        } catch (BindException e) {
            IesLogger.log("Local address and port can not be binded");
            return null;
        } catch (UnknownHostException e) {
            IesLogger.log("Unknown Host");
            return null;
        } catch (ConnectException e) {
            IesLogger.log("Connection refused");
            return null;
        } catch (SocketTimeoutException e) {
            if ("".equals(host)) {
                throw new IESException(2);
            }
            return null;
        } catch (IOException e) {
            IesLogger.logException(e);
            return null;
        } catch (Exception e) {
            IesLogger.logException(e);
            return null;
        } finally {
            // The socket is closed first and the Scanner afterwards, on every exit path. A close
            // failure is logged and does not replace the method's result.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    IesLogger.log("IOException: " + e.getMessage());
                }
            }
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Sends a type-102 request carrying the stored user id to the portal server and does not wait
     * for a reply. Every exception is logged and swallowed, so this method never throws. The
     * finally block clears PortalConfig in every case, so the serial number, user id and server
     * values from earlier steps are gone afterwards.
     */
    final void logout(String host, int port) {
        try {
            boolean openConnection = openConnection();
            if (!openConnection) {
                throw new IESException(1, "create connect failed. localHost=" + localHost + "localPort=" + localPort);
            }
            PacketHeader packetHeader = new PacketHeader((byte) 102);
            packetHeader.version = 2;
            packetHeader.serialNo = PortalConfig.getSerialNo();
            packetHeader.authenticator = NetworkUtil.getDeviceIp().getBytes();
            PacketBuilder packetBuilder = new PacketBuilder(packetHeader);
            packetBuilder.addAttribute(104, NetworkUtil.getDeviceIp());
            packetBuilder.addAttribute(103, NetworkUtil.getDeviceIp());
            packetBuilder.addAttribute(100, Long.valueOf(PortalConfig.getUserId()));
            byte[] sendData = (PortalConfig.getShareKey() == null || "".equals(PortalConfig.getShareKey())) ? packetBuilder.build(null, 0) : packetBuilder.build(PortalConfig.getShareKey().getBytes(), PortalConfig.getShareKey().length());
            if (sendData == null) {
                IesLogger.log("send portal LogoutReq failed: data is empty");
            }
            packetBuilder.logPacket(102);
            // The same datagram is sent twice in a row because no reply is read, and the two send
            // results are ignored.
            sendCommonData(sendData, PortalConfig.getPortalIp(), PortalConfig.getPortalPort());
            sendCommonData(sendData, PortalConfig.getPortalIp(), PortalConfig.getPortalPort());
        } catch (Exception e) {
            IesLogger.logException(e);
        } finally {
            PortalConfig.clearConfig(IESSDK.getContext());
        }
    }

    /**
     * Sends one type-104 heartbeat built from values stored by login: serial number, user device
     * port, user id and the truncated auth time. It returns only whether the send succeeded. The
     * reply is read separately by processHandshakeRsp on the same open socket.
     */
    final boolean heartbeat() {
        String localIp = "";
        try {
            localIp = NetworkUtil.getDeviceIp();
        } catch (IESException e) {
            // A failed IP lookup is logged, and localIp keeps its initial value for all four
            // address attributes and the authenticator.
            IesLogger.log(new StringBuilder("SDK not init. localIp is").append("0.0.0.0").toString());
        }
        PacketHeader packetHeader = new PacketHeader((byte) 104);
        packetHeader.version = 2;
        packetHeader.serialNo = PortalConfig.getSerialNo();
        packetHeader.authenticator = localIp.getBytes();
        PacketBuilder packetBuilder = new PacketBuilder(packetHeader);
        packetBuilder.addAttribute(127, localIp);
        packetBuilder.addAttribute(126, localIp);
        packetBuilder.addAttribute(104, localIp);
        packetBuilder.addAttribute(103, localIp);
        packetBuilder.addAttribute(114, PortalConfig.getUserDevPort());
        packetBuilder.addAttribute(100, new Long(PortalConfig.getUserId()));
        packetBuilder.addAttribute(113, new Integer((int) PortalConfig.getAuthTime()));
        packetBuilder.addAttribute(125, new Byte((byte) 99));
        packetBuilder.addAttribute(96, new Byte((byte) 1));
        byte[] sendData = (PortalConfig.getShareKey() == null || PortalConfig.getShareKey().length() == 0) ? packetBuilder.build(null, 0) : packetBuilder.build(PortalConfig.getShareKey().getBytes(), PortalConfig.getShareKey().length());
        if (sendData == null) {
            return false;
        }
        packetBuilder.logPacket(104);
        return sendCommonData(sendData, PortalConfig.getPortalIp(), PortalConfig.getPortalPort());
    }

    /**
     * Waits up to 20 seconds on the already open socket for one handshake reply. An empty or
     * timed-out receive returns false. A type-118 notification throws 2011, and a type-105 reply
     * with a non-zero beat state throws 2012. A healthy type-105 reply refreshes the handshake
     * interval and timeout when present and returns true. Any other packet type is logged and
     * gives false.
     */
    final boolean processHandshakeRsp() throws IESException {
        byte[] received = this.udpConnection.receive(20000);
        if (received == null || received.length <= 0) {
            return false;
        }
        StringBuilder message;
        String detail;
        if (received == null) {
            message = new StringBuilder(String.valueOf("portal processHandShakeRsp: "));
            detail = "";
        } else {
            PacketParser packetParser = new PacketParser();
            if (PortalConfig.getShareKey() != null) {
                PortalConfig.getShareKey().getBytes();
            }
            packetParser.parse(received);
            packetParser.decodeAttributes();
            Byte packetType = packetParser.getByte((byte) 81);
            // The packet type is unboxed directly, so the reply must carry attribute 81 for either
            // check to run.
            if (118 == packetType.byteValue()) {
                IesLogger.log(new StringBuilder(String.valueOf("portal processHandShakeRsp: ")).append("process CODE_PP_PORTAL_NTF").toString());
                throw new IESException(2011);
            }
            if (105 == packetType.byteValue()) {
                IesLogger.log(new StringBuilder(String.valueOf("portal processHandShakeRsp: ")).append("process CODE_PP_HANDSHAKE_RESPONSE").toString());
                Byte beatState = packetParser.getByte((byte) 111);
                if (beatState.byteValue() != 0) {
                    IesLogger.log(new StringBuilder(String.valueOf("portal processHandShakeRsp: ")).append("Beat State is ").append(beatState).toString());
                    throw new IESException(2012);
                }
                // Both values are optional here, unlike in processLoginRsp. When present they are
                // converted from milliseconds to seconds, and when absent the values stored
                // earlier remain.
                Long handshakeDelay = packetParser.getLong((byte) 109);
                if (handshakeDelay != null) {
                    PortalConfig.setHandshakeInterval((int) (handshakeDelay.longValue() / 1000));
                }
                Long handshakeOvertime = packetParser.getLong((byte) 119);
                if (handshakeOvertime != null) {
                    PortalConfig.setHandshakeTimeout((int) (handshakeOvertime.longValue() / 1000));
                }
                return true;
            }
            message = new StringBuilder(String.valueOf("portal processHandShakeRsp: "));
            detail = "";
        }
        IesLogger.log(message.append(detail).toString());
        return false;
    }
}
