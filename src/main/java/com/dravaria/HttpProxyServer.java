/*
 * Runs the local proxy listener. It binds a loopback ServerSocket on the first free port at or
 * above HttpProxyHandler.startPort, publishes that port through NetworkUtil and the JVM proxy
 * system properties, then accepts connections forever and hands each one to a self-starting
 * HttpProxyHandler thread.
 */
package com.dravaria;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

final class HttpProxyServer implements Runnable
{
	public final void run()
	{
		ServerSocket serverSocket = null;
		try
		{
			int nextPort;
			// Only a BindException moves the loop on to the next port; any other IOException
			// leaves run through the outer catch before anything is accepted.
			for (nextPort = HttpProxyHandler.startPort; true; nextPort += 1)
			{
				try
				{
					serverSocket = new ServerSocket(nextPort, 50,
							InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
					NetworkUtil.setHttpProxyPort(nextPort);
					System.setProperty("proxySet", "true");
					System.setProperty("http.proxyHost", "0.0.0.0");
					System.setProperty("http.proxyPort",
							new StringBuilder(String.valueOf(NetworkUtil.getHttpProxyPort())).toString());
					System.setProperty("https.proxyHost", "0.0.0.0");
					System.setProperty("https.proxyPort",
							new StringBuilder(String.valueOf(NetworkUtil.getHttpProxyPort())).toString());
				} catch (BindException e)
				{
					continue;
				}
				break;
			}

			while (true)
			{
				Socket socket = null;
				try
				{
					// A failed accept just retries; the loop has no exit, so the finally block
					// runs only if binding fails.
					socket = serverSocket.accept();
				} catch (Exception e)
				{
					continue;
				}
				try
				{
					IesLogger.logInfo("new socket accept");
					// HttpProxyHandler starts its own thread; if construction throws, the accepted
					// socket is closed here so that it does not stay open.
					new HttpProxyHandler(socket);
				} catch (Exception e)
				{
					if (socket != null)
					{
						try
						{
							socket.close();
						} catch (Exception ex)
						{
						}
					}
				}
			}
		} catch (IOException e)
		{
			IesLogger.logException(e);
		}finally
		{
			if (serverSocket != null)
			{
				try
				{
					serverSocket.close();
				} catch (IOException ex)
				{
				}
			}
		}
	}
}
