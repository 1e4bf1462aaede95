/*
 * Supplies TLS sockets to Apache HttpClient from one SSLContext that is created on first use and
 * then reused. connectSocket takes a socket from createSocket() or the one passed in, optionally
 * binds it locally, connects with the connection timeout and sets the read timeout. It then checks
 * the server certificate against the host name. createSocket(Socket, ...) wraps an already
 * connected socket in TLS instead.
 */
package com.dravaria.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Signals APACHE that a socket factory is layered. It takes a plain
 * socket and if needed wraps it back to a TLS socket
 */
class LayeredTlsSocketFactory implements LayeredSocketFactory, SocketFactory {
  private SSLContext sslContext = null; // created lazily on first use

  private LayeredTlsSocketFactory(IESHttpClient mContext) {
  }

  LayeredTlsSocketFactory(IESHttpClient mContext, byte unused) {
    this(mContext);
  }

  private static SSLContext createSslContext() throws IOException {
    SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
      // Null key managers, trust managers and random source make init use the platform defaults.
      sslContext.init(null, null, null);
    } catch (Exception e) {
      // Any failure in lookup or init becomes an IOException carrying only the message, so callers
      // see the same exception type as for socket errors.
      throw new IOException(e.getMessage());
    }
    return sslContext;
  }

  private SSLContext getSslContext() throws IOException {
    if (sslContext == null) {
      sslContext = createSslContext();
    }

    return sslContext;
  }

  @Override
  public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
      throws IOException, UnknownHostException, ConnectTimeoutException {

    int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
    int soTimeout = HttpConnectionParams.getSoTimeout(params);

    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
    // The cast holds for sockets from createSocket(), which come from an SSLSocketFactory; a
    // caller-supplied sock must also be an SSLSocket.
    SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());

    // Binding happens only when a local address or a positive port is given: a null address with
    // port -1 skips binding, while an address with port -1 binds to port 0.
    if ((localAddress != null) || (localPort > 0)) {
      // we need to bind explicitly
      if (localPort < 0) {
        localPort = 0; // indicates "any"
      }
      InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
      sslSocket.bind(isa);
    }
    sslSocket.connect(remoteAddress, connTimeout);
    sslSocket.setSoTimeout(soTimeout);
    try {
      // The verifier throws when the server certificate does not match host; the socket is closed
      // first so a rejected connection is not left open.
      SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
    } catch (IOException e) {
      try {
        sslSocket.close();
      } catch (IOException ignored) {
      }
      throw e;
    }
    return sslSocket;
  }

  @Override
  public Socket createSocket() throws IOException {
    return getSslContext().getSocketFactory().createSocket();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
    return getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
  }

  @Override
  public boolean equals(Object obj) {
    // Every instance equals every other, and hashCode returns the class hash to match.
    return ((obj != null) && obj.getClass().equals(LayeredTlsSocketFactory.class));
  }

  @Override
  public int hashCode() {
    return LayeredTlsSocketFactory.class.hashCode();
  }

  @Override
  public boolean isSecure(Socket sock) throws IllegalArgumentException {
    return true;
  }

}
