/*
 * Wraps one platform TLS socket factory behind a lazily created shared instance, and every
 * createSocket overload and cipher-suite query goes to it. Overloads that take a host and port
 * first create an unconnected socket, optionally bind it to the client address, then connect with
 * a 30-second timeout. When the target is given as an IPv4 string, or when layering over an
 * existing socket, the InetAddress has its hostName field set to that string by reflection before
 * use.
 */
package com.dravaria.net;

import com.dravaria.IesLogger;
import com.dravaria.NetworkUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public final class SingletonSslSocketFactory extends SSLSocketFactory {
  private static SingletonSslSocketFactory instance;

  /**
   * 设置创建socket的超时时间 默认超时为30秒
   */
  private static int connectTimeout = 30 * 1000;
  /**
   * Every socket comes from this factory, fixed at construction.
   */
  private final SSLSocketFactory delegate;

  private SingletonSslSocketFactory() {
    // 设置SSL协议
    SSLContext sslContextOld = null;
    try {
      sslContextOld = SSLContext.getInstance("TLS");
      // An empty KeyManager array offers no client certificate; null trust managers and random
      // source fall back to platform defaults.
      sslContextOld.init(new KeyManager[0], null, null);
    } catch (NoSuchAlgorithmException exception) {
      IesLogger.logError(exception);
    } catch (KeyManagementException exception) {
      IesLogger.logError(exception);
    } catch (Exception exception) {
      IesLogger.logError(exception);
    }
    this.delegate = sslContextOld.getSocketFactory();
  }

  /**
   * Creates the instance on the first call and returns the same one afterwards.
   */
  public static SingletonSslSocketFactory getInstance() {
    if (instance == null) {
      instance = new SingletonSslSocketFactory();
    }
    return instance;
  }

  @Override
  public final Socket createSocket() throws IOException {
    return this.delegate.createSocket();
  }

  @Override
  public final Socket createSocket(final String address, final int port) throws IOException, UnknownHostException {
    final InetAddress inetAddress = InetAddress.getByName(address);
    // Only IPv4 literal strings get the host-name override; names resolved through DNS keep the
    // name InetAddress already holds.
    if (NetworkUtil.isIpv4Address(address)) {
      overrideHostName(inetAddress, address);
    }
    final Socket socket = this.delegate.createSocket();
    // Connect fails if it takes longer than connectTimeout milliseconds, 30000 unless changed.
    socket.connect(new InetSocketAddress(inetAddress, port), connectTimeout);
    return socket;
  }

  @Override
  public final Socket createSocket(final InetAddress address, final int port) throws IOException {
    final Socket socket = this.delegate.createSocket();
    socket.connect(new InetSocketAddress(address, port), connectTimeout);
    return socket;
  }

  @Override
  public final Socket createSocket(final String address, final int port, final InetAddress clientAddress, final int clientPort) throws IOException,
      UnknownHostException {
    final InetAddress inetAddress = InetAddress.getByName(address);
    if (NetworkUtil.isIpv4Address(address)) {
      overrideHostName(inetAddress, address);
    }
    final Socket socket = this.delegate.createSocket();
    // Binding before connect fixes the local address and port; a clientPort of 0 lets the system
    // choose.
    socket.bind(new InetSocketAddress(clientAddress, clientPort));
    socket.connect(new InetSocketAddress(inetAddress, port), connectTimeout);
    return socket;
  }

  @Override
  public final Socket createSocket(final InetAddress address, final int port, final InetAddress clientAddress, final int clientPort) throws IOException {
    final Socket socket = this.delegate.createSocket();
    socket.bind(new InetSocketAddress(clientAddress, clientPort));
    socket.connect(new InetSocketAddress(address, port), connectTimeout);
    return socket;
  }

  /**
   * 
   * use reflect java inetaddress 's property object,then update its property
   * hostname.
   * 
   * @param inetAddress
   *          the inetaddress which need change it`s hostname.
   * @param address
   *          the new address.
   */
  private static void overrideHostName(final InetAddress inetAddress, final String address) {
    try {
      // Looks the field up by name among InetAddress's own declared fields; if none is named
      // hostName nothing changes, and any reflection failure is swallowed so socket creation
      // continues.
      final Field[] fields = InetAddress.class.getDeclaredFields();
      for (final Field f : fields) {
        final String fieldName = f.getName();
        if ("hostName".equals(fieldName)) { // set the field hostname
          f.setAccessible(true);
          f.set(inetAddress, address);
          break;
        }
      }
    } catch (final Exception e) {
    }
  }

  @Override
  public final Socket createSocket(final Socket socket, final String address, final int port, final boolean autoClose) throws IOException {
    // Unlike the other overloads, the override here applies whatever form address takes.
    overrideHostName(socket.getInetAddress(), address);
    return this.delegate.createSocket(socket, address, port, autoClose);
  }

  @Override
  public final String[] getDefaultCipherSuites() {
    return this.delegate.getDefaultCipherSuites();
  }

  @Override
  public final String[] getSupportedCipherSuites() {
    return this.delegate.getSupportedCipherSuites();
  }
}
