/*
 * Serves one client connection of the local HTTP proxy on its own thread. The thread first reads
 * the request line byte by byte to get the method and target, then derives the host and port from
 * the target. For a CONNECT to a non-http target it answers the client with 200 itself; for plain
 * http it re-sends the method and target it consumed. It then opens an IESTcpSocket to the host
 * and port, starts one pump thread per direction, waits for both to finish and closes both
 * sockets. startProxyServer starts the listener that creates these handlers.
 */
package com.dravaria;

import android.util.Log;

import com.dravaria.net.IESTcpSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Locale;

final class HttpProxyHandler extends Thread
{
	/**
	 * HttpProxyServer starts binding at this port and counts upward until a bind succeeds.
	 */
	static int startPort = 8917;
	private Socket clientSocket;
	/**
	 * Timeout of 120 seconds (1000 * 120 ms), set on both sockets once the upstream connection
	 * exists; a pump read that waits longer than this fails and ends that direction.
	 */
	private static int socketTimeout = 1000 * 120;

	/**
	 * The constructor starts the thread itself, so the caller passes an already accepted socket
	 * and keeps no handle to the thread.
	 */
	public HttpProxyHandler(Socket socket)
	{
		clientSocket = socket;
		start();
	}

	public final void run()
	{
		IESTcpSocket socket = null;
		try
		{
			// The 10-second limit applies only while the request line is read, so a client that
			// sends nothing ends with a logged exception.
			clientSocket.setSoTimeout(10000);
			InputStream clientIS = clientSocket.getInputStream();
			String host = "";
			String method = "";

			boolean isHttp = false;
			// This buffer is only used for the log line after parsing.
			StringBuffer httpHead = new StringBuffer();

			// 读取请求行：先读方法，再读地址，以空白分隔
			int state = 0;
			boolean reachHeadEnd = false;
			while (!reachHeadEnd)
			{
				int readByte = clientIS.read();
				char hadRead = (char) readByte;
				httpHead.append(hadRead);
				// At end of stream, method and host keep whatever was collected so far, and either
				// may be empty.
				if (readByte == -1)
				{
					break;
				}
				switch (state)
				{
				case 0:
					if (Character.isWhitespace(hadRead))
					{
						continue;
					}
					// The first non-whitespace character falls through to case 1 so that it is
					// appended to the method rather than lost.
					state = 1;
					//$FALL-THROUGH$
				case 1:
					if (Character.isWhitespace(hadRead))
					{
						state = 2;
						continue;
					}
					method += hadRead;
					continue;
				case 2:
					if (Character.isWhitespace(hadRead))
					{
						continue;
					}
					// As in case 0, the first target character falls through to case 3 and is
					// appended there.
					state = 3;
					//$FALL-THROUGH$
				case 3:
					if (Character.isWhitespace(hadRead))
					{
						state = 4;
						reachHeadEnd = true;
						continue;
					}
					host += hadRead;
					continue;
				default:
					continue;
				}
			}
			IesLogger.logInfo("http head read complete. result is " + httpHead.toString());
			isHttp = host.toLowerCase(Locale.getDefault()).contains("http://");
			int port;
			if (isHttp)
			{
				port = 80;
			} else
			{
				port = 443;
			}
			int startIndex = host.indexOf("//");
			String subHost = null;
			if (startIndex != -1)
			{
				subHost = host.substring(startIndex + 2, host.length());
			} else
			{
				subHost = host;
			}
			int endIndex = subHost.indexOf('/');
			if (endIndex != -1)
			{
				subHost = subHost.substring(0, endIndex);
			}
			endIndex = subHost.indexOf(":");
			if (endIndex != -1)
			{
				// A non-numeric port throws NumberFormatException, which the outer catch logs
				// before the finally block closes the client.
				port = Integer.parseInt(subHost.substring(endIndex + 1,
						subHost.length()));
				subHost = subHost.substring(0, endIndex);
			}
			// For a CONNECT, a single read of up to 2048 bytes discards what follows the request
			// line, as far as that one read returns, and the 200 reply tells the client the tunnel
			// is ready for its own traffic.
			if (!isHttp && method.equals("CONNECT"))
			{
				byte[] buffer = new byte[2048];
				clientSocket.getInputStream().read(buffer);
				clientSocket.getOutputStream().write(
						"HTTP/1.0 200 OK\r\n".getBytes());
				clientSocket.getOutputStream().write(
						"Connection: keep-alive\r\n".getBytes());
				clientSocket.getOutputStream().write("\r\n".getBytes());
				clientSocket.getOutputStream().flush();
			}

			// From here on, both sockets share the 120-second timeout.
			socket = new IESTcpSocket(subHost, port);
			socket.setSoTimeout(socketTimeout);
			clientSocket.setSoTimeout(socketTimeout);
			socket.getOutputStream();

			// The method and target were already consumed from the client stream, so they are
			// written upstream with single spaces; the rest of the request line and the headers
			// follow through the output pump, which rebuilds the original request.
			if (isHttp)
			{
				OutputStream socketOS = socket.getOutputStream();
				socketOS.write(method.getBytes());
				socketOS.write((byte) ' ');
				socketOS.write(host.getBytes());
				socketOS.write((byte) ' ');
			}

			InputStream clientInputStream = clientSocket.getInputStream();
			OutputStream toSocketOutputStream = socket.getOutputStream();
			InputStream fromSocketInputStream = socket.getInputStream();
			OutputStream clientOutputStream = clientSocket
					.getOutputStream();

			// Joining both threads keeps the sockets open until each direction has ended through
			// end of stream, an error or a timeout.
			try
			{
				final Thread thread1 = new HttpSocketOutputThread(clientInputStream,
						toSocketOutputStream);
				thread1.start();

				final Thread thread2 = new HttpSocketInputThread(fromSocketInputStream,
						clientOutputStream);
				thread2.start();

				thread1.join();
				thread2.join();
			} catch (Exception e)
			{
				Log.v("httpproxy", "Pipe异常: " + e);
				IesLogger.logException(e);
			}

		} catch (Exception e)
		{
			IesLogger.logException(e);
		}finally
		{
			// The empty catches also absorb closing a socket that is still null, which happens
			// when a failure occurs before the upstream connection is made.
			try
			{
				clientSocket.close();
			} catch (Exception e1)
			{
			}
			try
			{
				socket.close();
			} catch (Exception e2)
			{
			}
		}
	}

	/**
	 * Each call starts another listener; because earlier listeners still hold their ports, a new
	 * one binds the next free port and republishes it.
	 */
	public static void startProxyServer()
	{
		new Thread(new HttpProxyServer()).start();
	}
}
